/*
 * Draws a page with OpenGL ES 2.0 from three textures: the line art, the label mask and a 256 by
 * 256 colours texture with one texel per label. load starts the mask build, and onMaskReady fills
 * the label array and the per-label colours from the history, then sets ready. Taps, undo, colour
 * lookups and the CPU render only act once ready is set. UI-thread colour changes are queued in
 * the Painter and copied into the colours texture by onDrawFrame on the GL thread. Pan and zoom
 * feed both the touch-to-pixel mapping and the draw matrix, so the two agree.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Paints a page by regions. The region of each page pixel comes from the label mask; each label has
 * one colour, kept here on the CPU and mirrored into a colours texture for the GL drawing. A tap
 * paints the region under it with the selected colour and records it in the page's history:
 * x is the colour painted, y the colour it replaces and size the region label.
 */
class PaintingRenderer implements GLSurfaceView.Renderer, MaskCallback {
    /**
     * Side of the square colours texture: label n sits at column n % 256 and row n / 256, so at
     * most 65536 labels fit.
     */
    private static final int COLORS_SIZE = 256;
    private static final int BLANK = Color.WHITE;

    private final Context context;
    private final PaintingView view;
    private final PaintingItem item;
    private final Settings settings;
    private final Painter painter = new Painter();
    private PaintingListener listener;

    private final Bitmap page;
    private final int pageWidth;
    private final int pageHeight;
    private Bitmap groups;
    private int[] labels;
    private int[] regionColors;
    /**
     * Written last in onMaskReady, on the mask thread; because it is volatile, a thread that reads
     * true also sees groups, labels and regionColors as assigned before it.
     */
    private volatile boolean ready;

    private int selectedColor = Color.RED;
    private boolean portrait = true;
    private float zoom = 1f;
    private float panX;
    private float panY;

    // GL thread only
    private ShaderProgram program;
    private Texture baseTexture;
    private Texture groupsTexture;
    private Texture colorsTexture;
    private FloatBuffer quad;

    PaintingRenderer(Context context, PaintingView view, PaintingItem item, Settings settings) {
        this.context = context;
        this.view = view;
        this.item = item;
        this.settings = settings;
        page = item.getSourceBitmap();
        pageWidth = page.getWidth();
        pageHeight = page.getHeight();
    }

    /**
     * Starts building the label mask; onMaskReady follows on another thread.
     */
    void load() {
        // the mask builder recycles the bitmap it is given
        AlphaFiller.getFilledMaskAsync(item.getSourceKey(), page.copy(Bitmap.Config.ARGB_8888, false), context, this);
    }

    static Painter getPainter(PaintingRenderer renderer) {
        return renderer.painter;
    }

    /**
     * Labels the page's pixels and replays the history onto the regions.
     */
    @Override
    public void onMaskReady(CachedMask mask) {
        if (mask == null) {
            return;
        }
        int[] pixels = new int[pageWidth * pageHeight];
        // Reads the mask at the page's size, so the mask must have the page's width and height.
        mask.bitmap.getPixels(pixels, 0, pageWidth, 0, 0, pageWidth, pageHeight);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        int[] colors = new int[mask.labelCount];
        Arrays.fill(colors, BLANK);
        // Replays the history in order, so a later step for the same label overrides earlier ones;
        // label 0 and labels at or past the mask's count are skipped.
        Iterator<PaintAction> actions = item.getHistory().actionIterator();
        while (actions.hasNext()) {
            PaintAction action = actions.next();
            if (action.getSize() > 0 && action.getSize() < colors.length) {
                // x is the colour a step painted; a region that was never painted keeps BLANK.
                colors[action.getSize()] = action.getX();
            }
        }
        groups = mask.bitmap;
        labels = pixels;
        regionColors = colors;
        ready = true;
        painter.paintAll();
        if (listener != null) {
            listener.onPaintingReady();
        }
    }

    boolean isReady() {
        return ready;
    }

    void setListener(PaintingListener listener) {
        this.listener = listener;
    }

    void setSelectedColor(int color) {
        selectedColor = color;
    }

    void setPortrait(boolean portrait) {
        this.portrait = portrait;
        view.requestRender();
    }

    void reset() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        view.requestRender();
    }

    /**
     * Shows every region blank again; the history is kept.
     */
    void clear() {
        if (regionColors != null) {
            Arrays.fill(regionColors, BLANK);
            painter.paintAll();
        }
        if (listener != null) {
            listener.onPaintingCleared();
        }
    }

    /**
     * Regions painted so far (row) out of the page's regions (column).
     */
    Cell getPaintingStatus() {
        return new Cell(item.getHistory().size(), regionColors == null ? 0 : regionColors.length - 1);
    }

    private float getScale() {
        // Fits the page's width to the view in portrait and its height in landscape, then applies
        // the zoom; for example, a 1080-wide view and a 540-wide page in portrait at zoom 2 give a
        // scale of 4.
        float fit = portrait ? (float) view.getWidth() / pageWidth : (float) view.getHeight() / pageHeight;
        return fit * zoom;
    }

    private float getLeft(float scale) {
        // Centres the scaled page, then offsets it by the pan; for example, a view 1080 wide and a
        // page 540 wide at scale 2 give a left of 0 + panX.
        return (view.getWidth() - pageWidth * scale) / 2 + panX;
    }

    private float getTop(float scale) {
        return (view.getHeight() - pageHeight * scale) / 2 + panY;
    }

    /**
     * The page pixel index under a view point, or -1 outside the page.
     */
    private int pageIndexAt(int x, int y) {
        float scale = getScale();
        float px = (x - getLeft(scale)) / scale;
        float py = (y - getTop(scale)) / scale;
        // Bounds are checked on the unrounded page coordinates, so a point just left of the page,
        // such as px = -0.5, is rejected rather than truncated to column 0.
        if (px < 0 || py < 0 || px >= pageWidth || py >= pageHeight) {
            return -1;
        }
        // Row-major index matching the getPixels layout in onMaskReady; with a page 540 wide at
        // scale 2 and offset 0, a tap at (100, 60) gives px 50, py 30 and index 30 * 540 + 50 =
        // 16250.
        return (int) py * pageWidth + (int) px;
    }

    void scrollBy(float distanceX, float distanceY) {
        panX -= distanceX;
        panY -= distanceY;
        view.requestRender();
    }

    /**
     * Keeps the page point under the focus where it is.
     */
    void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        float pageX = (focusX - getLeft(scale)) / scale;
        float pageY = (focusY - getTop(scale)) / scale;
        // The page point under the focus is taken before the zoom changes, and the new zoom is
        // clamped to the settings' limits.
        zoom = Math.max(settings.minZoom, Math.min(settings.maxZoom, zoom * factor));
        scale = getScale();
        // Solves getLeft(scale) + pageX * scale = focusX for panX, so the same page point lands
        // back under the focus; panY is solved the same way.
        panX = focusX - pageX * scale - (view.getWidth() - pageWidth * scale) / 2;
        panY = focusY - pageY * scale - (view.getHeight() - pageHeight * scale) / 2;
        view.requestRender();
    }

    /**
     * White outside the page, black on a line no region reaches.
     */
    int getColorAt(int x, int y) {
        int index = pageIndexAt(x, y);
        if (index < 0 || !ready) {
            return BLANK;
        }
        return labels[index] == 0 ? Color.BLACK : regionColors[labels[index]];
    }

    void onTap(int x, int y) {
        int index = pageIndexAt(x, y);
        // Taps off the page, before the mask is ready or on a line do nothing.
        if (index < 0 || !ready || labels[index] == 0) {
            return;
        }
        int label = labels[index];
        int previous = regionColors[label];
        if (previous == selectedColor) {
            return;
        }
        // The step stores the new colour, the replaced colour, the label and the new colour's
        // alpha; undo reads back y and size, and onMaskReady's replay reads size and x.
        item.getHistory().addAction(PaintAction.create(selectedColor, previous, label, Color.alpha(selectedColor)));
        regionColors[label] = selectedColor;
        // Only this label's texel is queued; the texture changes on the next frame.
        painter.paint(label);
        if (listener != null) {
            listener.onStrokeAdded(new Stroke(label, selectedColor));
        }
    }

    /**
     * Gives the newest painted region back its previous colour.
     */
    void undo() {
        PaintAction last = item.getHistory().peekLast();
        if (last == null || !ready) {
            return;
        }
        // Uses the replaced colour (y) and the label (size) of the newest step; the empty step
        // appended afterwards records the undo in the history.
        regionColors[last.getSize()] = last.getY();
        item.getHistory().addAction(PaintAction.createEmpty());
        painter.paint(last.getSize());
    }

    /**
     * The painted page drawn on the CPU: region colours with the line art on top, at the page's
     * size. Null until the mask is ready.
     */
    Bitmap renderBitmap() {
        if (!ready) {
            return null;
        }
        int[] pixels = new int[labels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Line pixels start as BLANK; drawing the page over the colours then adds the line art
            // with normal alpha blending.
            pixels[i] = labels[i] == 0 ? BLANK : regionColors[labels[i]];
        }
        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, pageWidth, 0, 0, pageWidth, pageHeight);
        new Canvas(bitmap).drawBitmap(page, 0, 0, null);
        return bitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = new ShaderProgram(context);
        baseTexture = new Texture(page);
        // A new surface brings a new GL context without the old textures, so the label and colour
        // textures are rebuilt on the next ready frame.
        groupsTexture = null;
        colorsTexture = null;
        // x, y, u, v of a unit square
        float[] vertices = {0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1};
        quad = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(vertices).position(0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] mvp = buildMvpMatrix();
        if (ready) {
            // The mask arrives on another thread, so its textures are created here on the GL
            // thread on the first ready frame; paintAll then makes the flush below fill the whole
            // colours texture.
            if (groupsTexture == null) {
                groupsTexture = new Texture(groups);
                colorsTexture = new Texture(Bitmap.createBitmap(COLORS_SIZE, COLORS_SIZE, Bitmap.Config.ARGB_8888));
                painter.paintAll();
            }
            painter.flush(colorsTexture);
            program.bindTextures(groupsTexture, colorsTexture);
            drawQuad(mvp);
        }
        // Labels and colours are drawn first, and the line art is then blended over them by its
        // alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        program.bindTexture(baseTexture);
        drawQuad(mvp);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private float[] buildMvpMatrix() {
        float scale = getScale();
        float[] projection = new float[16];
        float[] model = new float[16];
        float[] mvp = new float[16];
        // Orthographic projection in view pixels, with the top at 0 and the bottom at the view's
        // height, so y grows downward as touch coordinates do.
        Matrix.orthoM(projection, 0, 0, view.getWidth(), view.getHeight(), 0, -1, 1);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, getLeft(scale), getTop(scale), 0);
        // Scales the unit quad to the page's on-screen size and moves it to the page's top-left,
        // the same placement that pageIndexAt inverts.
        Matrix.scaleM(model, 0, pageWidth * scale, pageHeight * scale, 1);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        return mvp;
    }

    private void drawQuad(float[] mvp) {
        program.setMvpMatrix(mvp);
        quad.position(0);
        // A stride of 16 bytes is one vertex of four floats: the position reads the first two
        // floats, and the texture coordinates start two floats in.
        GLES20.glVertexAttribPointer(program.getPositionAttrib(), 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(program.getPositionAttrib());
        quad.position(2);
        GLES20.glVertexAttribPointer(program.getTexCoordAttrib(), 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(program.getTexCoordAttrib());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Region colours changed on the UI thread and not yet written into the colours texture.
     */
    class Painter {
        /**
         * A set, so several taps on one label before a frame cost only one texel write.
         */
        private final Set<Integer> pending = new HashSet<Integer>();
        private boolean all;

        synchronized void paint(int label) {
            pending.add(label);
            view.requestRender();
        }

        synchronized void paintAll() {
            all = true;
            view.requestRender();
        }

        synchronized boolean hasPendingPaint() {
            return all || !pending.isEmpty();
        }

        /**
         * Runs on the GL thread; the lock keeps UI-thread paint and paintAll calls from changing
         * pending or all partway through a flush.
         */
        synchronized void flush(Texture colors) {
            if (all) {
                Bitmap bitmap = Bitmap.createBitmap(COLORS_SIZE, COLORS_SIZE, Bitmap.Config.ARGB_8888);
                // Label 0 is left transparent, and labels past 65535 get no texel; for example,
                // label 300 goes to column 44, row 1.
                for (int label = 1; label < regionColors.length && label < COLORS_SIZE * COLORS_SIZE; label++) {
                    bitmap.setPixel(label % COLORS_SIZE, label / COLORS_SIZE, regionColors[label]);
                }
                colors.update(0, 0, bitmap);
                bitmap.recycle();
            } else {
                Bitmap texel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                for (int label : pending) {
                    texel.setPixel(0, 0, regionColors[label]);
                    // Each pending label gets its colour as it is now, so a label changed twice
                    // since the last frame is written once, with the latest colour.
                    colors.update(label % COLORS_SIZE, label / COLORS_SIZE, texel);
                }
                texel.recycle();
            }
            all = false;
            pending.clear();
        }
    }
}
