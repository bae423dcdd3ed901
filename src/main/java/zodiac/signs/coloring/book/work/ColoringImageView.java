/*
 * Zoomable view that shows a colorable layer with a line-art overlay drawn on top, and flood-fills
 * regions where the user taps. Line art and work layer arrive through setTplBmp and setWorkBmp;
 * whichever comes second runs initBitmaps, which builds the pixel buffer and fill mask and replays
 * the bound work's recorded steps, so bindTemplate must come first for replay to happen. fillAt
 * maps a tap to a bitmap pixel, then fills and records the step in the ColoringWork; undoLastStep
 * refills with the recorded old color, and saveAsync saves a snapshot on the work's executor.
 */
package zodiac.signs.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.fill.FillUtil;
import zodiac.signs.coloring.book.fill.Point;
import zodiac.signs.coloring.book.util.TemplateItem;

public class ColoringImageView extends PhotoView {

    private ColoringWork work;
    private Handler handler = new Handler();
    private Bitmap tplBitmap;        //线稿图
    private Bitmap imageBitmap;      //涂鸦层
    private Bitmap spareBitmap;
    /**
     * Working layer colors in row-major order: pixel (x, y) sits at x + y * width, e.g. (3, 2) in
     * a 100-wide image is 203; fills change it before it is copied to imageBitmap.
     */
    private int[] pixels;
    /**
     * 1 marks a fillable pixel of the line art, 0 a line pixel.
     */
    private byte[] fillMask;
    private int width, height;
    /**
     * Scratch copy of fillMask handed to each fill, so fillMask itself never reaches FillUtil.
     */
    private byte[] pendingMask;

    private ColoringWork.SimpleCallback reColoringCallback;

    private boolean painted = false;

    private boolean restoring = false;
    private TemplateItem template;

    public ColoringImageView(Context context) {
        super(context);
    }

    public ColoringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoringImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void paintAndRecord(int color, int x, int y) {
        paintPixel(color, x, y, false);
    }

    private void paintPixel(int color, int x, int y, boolean pop) {
        // Fills only from a fillable pixel whose color differs, so tapping a line or a
        // same-colored area records nothing.
        if (fillMask[x + y * width] == 1 && pixels[x + y * width] != color) {
            painted = true;
            // Unless undoing (pop), the step is recorded with the old color made opaque, e.g.
            // 0x80FF0000 becomes 0xFFFF0000.
            if (!pop) {
                int preColor = pixels[x + y * width];
                int pc = Color.argb(0xff, Color.red(preColor), Color.green(preColor), Color.blue(preColor));
                work.addItem(x, y, color, pc);
            }
            System.arraycopy(fillMask, 0, pendingMask, 0, width * height);
            FillUtil.scanlineFill(new Point(x, y), pendingMask, pixels, width, height, color);

            imageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            invalidate();
        }
    }

    private void initBitmaps(Bitmap lineArt, Bitmap workLayer) {
        if (lineArt != null && workLayer != null) {
            // When the layers differ in size, the saved work layer is dropped and coloring
            // restarts from the line art.
            if (lineArt.getWidth() != workLayer.getWidth() || lineArt.getHeight() != workLayer.getHeight()) {
                workLayer = lineArt;
            }
            imageBitmap = workLayer.copy(Bitmap.Config.ARGB_8888, true);
            width = lineArt.getWidth();
            height = lineArt.getHeight();
            int size = lineArt.getWidth() * lineArt.getHeight();
            pixels = new int[size];
            lineArt.getPixels(pixels, 0, lineArt.getWidth(), 0, 0, lineArt.getWidth(), lineArt.getHeight());
            fillMask = new byte[size];
            // nearly transparent pixels of the line art are fillable
            for (int i = 0; i < pixels.length; i++) {
                // Alpha below 0xff * 0.2 = 51, so 0 to 50, is fillable and starts white; alpha 51
                // and up is line.
                if ((pixels[i] >>> 24) < 0xff * 0.2f) {
                    fillMask[i] = 1;
                    pixels[i] = Color.WHITE;
                } else {
                    fillMask[i] = 0;
                }
            }
            pendingMask = new byte[size];

            // With no separate work layer the whitened buffer becomes the image; otherwise the
            // buffer is reloaded from the work layer so saved colors show, while the mask still
            // comes from the line art.
            if (lineArt == workLayer) {
                imageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } else {
                workLayer.getPixels(pixels, 0, workLayer.getWidth(), 0, 0, workLayer.getWidth(), workLayer.getHeight());
            }
            super.setImageBitmap(imageBitmap);

            replayWorkItems();
        }
    }

    private void replayPixel(int color, int x, int y) {
        // Same test and fill as paintPixel but without recording; replayWorkItems updates the
        // bitmap once afterwards.
        if (fillMask[x + y * width] == 1 && pixels[x + y * width] != color) {
            painted = true;
            System.arraycopy(fillMask, 0, pendingMask, 0, width * height);
            FillUtil.scanlineFill(new Point(x, y), pendingMask, pixels, width, height, color);
        }
    }

    private void recycleBitmaps() {
        if (tplBitmap != null) {
            tplBitmap.recycle();
            tplBitmap = null;
        }
        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
        if (spareBitmap != null) {
            spareBitmap.recycle();
            spareBitmap = null;
        }
    }

    /**
     * Maps a view point through the inverse display matrix to a bitmap pixel and returns its color
     * as opaque RGB, or -1 when the point is outside the shown image or the matrix has no inverse.
     */
    public int getColorAt(float x, float y) {
        int xx = (int) x, yy = (int) y;
        RectF srcRect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(srcRect);
        if (srcRect.contains(xx, yy)) {
            Matrix matrix = new Matrix();
            if (getDisplayMatrix().invert(matrix)) {
                float[] coords = {xx, yy};
                matrix.mapPoints(coords);
                int color = getImageBitmap().getPixel((int) coords[0], (int) coords[1]);
                return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        return -1;
    }

    public void fillAt(int color, float x, float y) {
        int xx = (int) x, yy = (int) y;
        // The bitmap bounds are mapped to view space first, so taps beside the image are ignored.
        RectF srcRect = new RectF(0, 0, width, height);
        getDisplayMatrix().mapRect(srcRect);
        if (srcRect.contains(xx, yy)) {
            Matrix matrix = new Matrix();
            if (getDisplayMatrix().invert(matrix)) {
                float[] coords = {xx, yy};
                matrix.mapPoints(coords);
                paintAndRecord(color, (int) coords[0], (int) coords[1]);
            }
        }
    }

    public void bindTemplate(TemplateItem tpl, ColoringWork w) {
        this.template = tpl;
        // A given work is used as is and marks restoring; without a work key a fresh work starts
        // for this template; otherwise the saved work is loaded, with a fresh one if loading
        // returns null.
        if (w != null) {
            this.work = w;
            restoring = true;
        } else if (TextUtils.isEmpty(tpl.workKey)) {
            this.work = new ColoringWork();
            this.work.tplUrl = tpl.getTemplateUrl();
            this.work.bookId = tpl.bookId;
            this.work.tplName = tpl.templateName;
        } else {
            this.work = ColoringWork.loadWork(tpl.bookId, tpl.workKey, tpl.templateName);
            if (this.work == null) {
                this.work = new ColoringWork();
                this.work.tplUrl = tpl.getTemplateUrl();
                this.work.bookId = tpl.bookId;
                this.work.tplName = tpl.templateName;
            }
        }
    }

    public void saveAsync(final ColoringWork.ResultCallback callback) {
        // A copy taken here on the UI thread is saved, so painting on or recycling the view's
        // bitmap meanwhile cannot reach the save.
        final Bitmap snapshot = imageBitmap == null ? null : imageBitmap.copy(imageBitmap.getConfig(), false);
        ColoringWork.exec.execute(new Runnable() {
            @Override
            public void run() {
                final boolean res = work.save(snapshot, template);
                if (snapshot != null) snapshot.recycle();
                // After saving, Picasso's cached image for the display URL is dropped so later
                // loads show the saved image, and the result is posted through the handler, which
                // belongs to the thread that built the view.
                Picasso picasso = Picasso.with(ColoringApplication.getInstance());
                picasso.invalidate(template.getDisplayUrl());
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);
                        }
                    });
                }
            }
        });
    }

    public void undoLastStep() {
        WorkItem item = work.removeLastItem();
        if (item != null) {
            paintPixel(item.preColor, item.x, item.y, true);
        }
    }

    public boolean isPainted() {
        return painted;
    }

    public void replayWorkItems() {
        if (work != null && work.workItems != null) {
            try {
                // The item list is read while holding the work object's monitor.
                synchronized (work) {
                    for (WorkItem item : work.workItems) {
                        replayPixel(item.color, item.x, item.y);
                    }
                }
                if (imageBitmap != null) {
                    imageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                }
            } catch (Exception e) {
            } finally {
                // restoring is cleared even if replay threw, and onDone still follows; with no
                // work or item list only restoring is cleared.
                restoring = false;
            }
            invalidate();
            if (reColoringCallback != null) {
                reColoringCallback.onDone();
            }
        } else {
            restoring = false;
        }
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public Bitmap getTplBitmap() {
        return tplBitmap;
    }

    public ColoringWork getWork() {
        return work;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled and nulled on detach, so both layers must be set again before
        // reuse.
        recycleBitmaps();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Line art is drawn over the colored layer with the same padding offset and display
        // matrix, so it stays aligned while zoomed.
        if (tplBitmap != null && width != 0 && height != 0) {
            int sc = canvas.getSaveCount();
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (getDisplayMatrix() != null) {
                canvas.concat(getDisplayMatrix());
            }
            canvas.drawBitmap(tplBitmap, 0, 0, null);
            canvas.restoreToCount(sc);
        }
    }

    public void setReColoringCallback(ColoringWork.SimpleCallback reColoringCallback) {
        this.reColoringCallback = reColoringCallback;
    }

    public void setTplBmp(Bitmap bitmap) {
        if (tplBitmap != null && tplBitmap != bitmap) {
            tplBitmap.recycle();
        }
        tplBitmap = bitmap;
        // The layers are combined only once a work layer exists; setting line art again reruns
        // initBitmaps with the current colored layer.
        if (imageBitmap != null) {
            initBitmaps(tplBitmap, imageBitmap);
        }
    }

    public void setWorkBmp(Bitmap bitmap) {
        if (spareBitmap != null && spareBitmap != bitmap) {
            spareBitmap.recycle();
        }
        if (imageBitmap != null && imageBitmap != bitmap) {
            imageBitmap.recycle();
        }
        imageBitmap = bitmap;
        if (tplBitmap != null) {
            initBitmaps(tplBitmap, imageBitmap);
        }
    }
}
