/*
 * Turns a line-art bitmap into a region mask for tap-to-fill coloring, and caches that mask on
 * disk. Pixels with alpha below half are flood-filled into numbered regions, stored as opaque
 * colors whose RGB bits hold the label. Outline pixels are cleared, then three gap passes let
 * neighbouring labels grow into the outline, and whatever is left becomes black. createMask tries
 * the asset and private caches first, builds the mask only on a miss, and saves it;
 * getFilledMaskAsync runs the same path on a worker thread. A cache file is a 32-byte header whose
 * first int is the label count, followed by a PNG.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public class AlphaFiller {

    /**
     * Keeps only the RGB bits of color and forces alpha to 255, so label 1 is stored as
     * 0xFF000001. That value is negative, so it can never equal the Integer.MAX_VALUE marker for
     * unvisited pixels.
     */
    private static void paintRgb(int[] pixels, int x, int y, int width, int color) {
        pixels[y * width + x] = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Iterative 4-connected flood fill from (x, y). It writes label into every reachable pixel
     * that is unlabeled and passes isFillable. The stack is shared with the caller and is empty
     * again on return.
     */
    private static void labelRegion(int x, int y, Bitmap image, int[] pixels, int cols, int rows,
                                    int label, LinkedList<IntPoint> stack, PointPool pointPool) {

        // mark with the label
        stack.push(pointPool.obtain().set(x, y)); // add the seed

        // A pixel can be pushed more than once before it is painted, so each popped point is
        // tested again. Bounds are checked before a neighbour is read because Bitmap.getPixel
        // throws for coordinates off the image.
        while (stack.size() > 0) {
            IntPoint point = stack.pop();
            if (isUnlabeledFillable(point.x, point.y, image, pixels)) {
                paintRgb(pixels, point.x, point.y, cols, label);
                if (point.x - 1 >= 0 && isUnlabeledFillable(point.x - 1, point.y, image, pixels))    // West
                    stack.push(pointPool.obtain().set(point.x - 1, point.y));

                if (point.x + 1 <= cols - 1 && isUnlabeledFillable(point.x + 1, point.y, image, pixels))    // East
                    stack.push(pointPool.obtain().set(point.x + 1, point.y));

                if (point.y - 1 >= 0 && isUnlabeledFillable(point.x, point.y - 1, image, pixels))    // North
                    stack.push(pointPool.obtain().set(point.x, point.y - 1));

                if (point.y + 1 <= rows - 1 && isUnlabeledFillable(point.x, point.y + 1, image, pixels))    // South
                    stack.push(pointPool.obtain().set(point.x, point.y + 1));

            }
            // Every popped point is returned to the pool, painted or not, so points are reused
            // across the whole image.
            pointPool.recycle(point);
        }
    }

    /**
     * Scans row by row and gives each new region the next number, starting at 1. Pixels that fail
     * isFillable are set to 0. Returns one past the last label used, e.g. 4 for three regions.
     */
    private static int labelRegions(Bitmap image, int[] colors, int cols, int rows, LinkedList<IntPoint> stack) {
        // assume the image is ARGB format
        int label = 1;
        PointPool pointPool = new PointPool();

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Pixels painted by an earlier flood are skipped, so each region is seeded once,
                // at its topmost-then-leftmost pixel.
                if (isLabeled(colors, x, y, cols)) continue;

                if (isFillable(image, x, y)) { // find a seed
                    labelRegion(x, y, image, colors, cols, rows, label++, stack, pointPool);
                } else { // not fillable
                    // Outline pixels become 0 (fully transparent), which marks them visited and
                    // makes them targets for the gap passes.
                    clearPixel(colors, x, y, cols);
                }
            }
        }

        return label;
    }

    /**
     * Returns the first neighbour that is not fully transparent, checking E, W, S, N, then SE, NE,
     * SW, NW, so ties go east. Example: a cleared pixel with label 1 to its west and label 2 to
     * its east gets label 2. Returns 0 when the pixel itself is not transparent or every in-bounds
     * neighbour is.
     */
    private static int nearestOpaquePixel(int x, int y, Bitmap image, int cols, int rows) {
        int c;
        // In case of transparent pixel
        if (image.getPixel(x, y) == Color.argb(0, 0, 0, 0)) {
            // take the first non-transparent neighbour
            if (inBounds(x + 1, y, cols, rows) && image.getPixel(x + 1, y) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x + 1, y); // East
            else if (inBounds(x - 1, y, cols, rows) && image.getPixel(x - 1, y) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x - 1, y); // West
            else if (inBounds(x, y + 1, cols, rows) && image.getPixel(x, y + 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x, y + 1); // South
            else if (inBounds(x, y - 1, cols, rows) && image.getPixel(x, y - 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x, y - 1); // North
            else if (inBounds(x + 1, y + 1, cols, rows) && image.getPixel(x + 1, y + 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x + 1, y + 1); // Southeast
            else if (inBounds(x + 1, y - 1, cols, rows) && image.getPixel(x + 1, y - 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x + 1, y - 1); // Northeast
            else if (inBounds(x - 1, y + 1, cols, rows) && image.getPixel(x - 1, y + 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x - 1, y + 1); // Southwest
            else if (inBounds(x - 1, y - 1, cols, rows) && image.getPixel(x - 1, y - 1) != Color.argb(0, 0, 0, 0))
                c = image.getPixel(x - 1, y - 1); // Northwest
            else c = Color.argb(0, 0, 0, 0);
        } else
            c = Color.argb(0, 0, 0, 0);

        return c;
    }

    /**
     * Reads from image, a snapshot of colors, but writes into colors. A pixel filled in this call
     * is therefore not seen as a neighbour until the next snapshot, and labels spread one pixel
     * per call.
     */
    private static void fillEnclosedGaps(Bitmap image, int colors[], int cols, int rows) { // normal repainting
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int oldColor = image.getPixel(x, y);
                if (oldColor == Color.argb(0, 0, 0, 0)) {
                    int currColor = nearestOpaquePixel(x, y, image, cols, rows);

                    if (currColor != Color.argb(0, 0, 0, 0)) {
                        paintArgb(colors, x, y, cols, currColor);
                    }
                }
            }
        }
    }

    private static boolean inBounds(int x, int y, int cols, int rows) {
        return x >= 0 && y >= 0 && x < cols && y < rows;
    }

    /**
     * Uses the bitmap width as the row stride, which equals cols because the label array is sized
     * from the same bitmap.
     */
    private static boolean isUnlabeledFillable(int x, int y, Bitmap image, int[] pixels) {
        return !isLabeled(pixels, x, y, image.getWidth()) && isFillable(image, x, y);
    }

    private static boolean isFillable(Bitmap image, int x, int y) {
        // Alpha 0 to 127 counts as open area; 128 to 255 counts as outline.
        return Color.alpha(image.getPixel(x, y)) < 127.5f;
    }

    private static boolean isLabeled(int[] colors, int x, int y, int width) {
        // a pixel is labeled once it no longer holds the Integer.MAX_VALUE fill
        int labeled = labelAt(colors, x, y, width);
        return (labeled != Integer.MAX_VALUE);
    }

    private static void clearPixel(int[] colors, int x, int y, int width) {
        // this method clear the pixel
        colors[y * width + x] = Color.argb(0, 0, 0, 0);
    }

    private static void paintArgb(int[] colors, int x, int y, int width, int color) {
        colors[y * width + x] = color;
    }

    private static int labelAt(int[] colors, int x, int y, int width) {
        return colors[y * width + x];
    }

    /**
     * loadMask, saveMaskToPrivate and deleteCachedMask build this same fr/name.ogg path inline.
     */
    public static File getCacheFile(String name, Context context) {
        return new File(context.getDir("fr", 0), name + ".ogg");

    }

    public static void deleteCachedMask(final String name, final Context context) {
        File cacheFile = new File(context.getDir("fr", 0), name + ".ogg");
        if (cacheFile.exists()) cacheFile.delete();
    }

    static void getFilledMaskAsync(final String name, final Bitmap bitmap, final Context context,
                                   final MaskCallback callback) {
        // The callback runs on this worker thread, not on the caller's, and gets null when
        // building the mask throws.
        Thread t = new Thread(new Runnable() {
            public void run() {
                CachedMask mask = null;
                try {
                    mask = getFilledMask(name, bitmap, context);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onMaskReady(mask);
                }
            }
        });
        // One step below normal priority, so normal-priority threads are favoured while the mask
        // is built.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    static CachedMask getFilledMask(final String name, Bitmap image, Context context) {
        CachedMask mask = createMask(name, image, context);

        // The source bitmap is handed to BitmapRecycler even when the mask came from the cache, so
        // callers should treat it as consumed.
        if (image != null && !image.isRecycled()) {
            BitmapRecycler.recycle(image);
            System.gc();
        }

        return mask;

    }

    static CachedMask loadMask(String title, Context context) {
        CachedMask mask = null;

        try {
            // 32 byte header holding the label count, followed by the PNG image
            InputStream is = null;

            // A bundled asset under cfl/ wins; only a missing asset falls back to the private fr
            // directory.
            try {
                is = context.getAssets().openFd("cfl/" + title + ".ogg").createInputStream();
            } catch (FileNotFoundException e) {
                is = new FileInputStream(new File(context.getDir("fr", 0), title + ".ogg"));
            } catch (Exception e) {

            }

            // The label count is the first big-endian int, ByteBuffer's default order. Reading all
            // 32 header bytes moves the stream to the start of the PNG.
            byte[] header = new byte[32];
            is.read(header, 0, 32);
            ByteBuffer headerBuf = ByteBuffer.wrap(header);
            int labels = headerBuf.getInt();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeStream(is, null, options);

            CachedMask loaded = new CachedMask(labels, image);
            is.close();
            mask = loaded;
        } catch (Exception e) {
            // ignore
        }
        // Null covers both no cache file and any read or decode failure, and either way createMask
        // rebuilds the mask.
        return mask;
    }

    private static void saveMaskToPrivate(String title, CachedMask mask, Context context) {
        // Same layout loadMask reads: a zero-filled 32-byte header with the label count in its
        // first four bytes, then a lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File(context.getDir("fr", 0), title + ".ogg"))) {
            byte[] header = new byte[32];
            ByteBuffer headerBuf = ByteBuffer.wrap(header);
            headerBuf.putInt(mask.labelCount);
            out.write(header);
            mask.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Same file format as the private cache, written to a cfl folder at the external storage root.
     */
    private static void saveMaskToExternal(String title, CachedMask mask, Context context) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "cfl";
            File dir = new File(path);
            dir.mkdirs();

            try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".ogg"))) {
                byte[] header = new byte[32];
                ByteBuffer headerBuf = ByteBuffer.wrap(header);
                headerBuf.putInt(mask.labelCount);
                out.write(header);
                mask.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    private static CachedMask createMask(String title, Bitmap bitmap, Context context) {
        CachedMask mask = null;

        // check cache first
        mask = loadMask(title, context);
        // A cache hit skips labelling and returns the stored label count together with the stored
        // bitmap.
        if (mask != null) return mask;

        int cols = bitmap.getWidth();
        int rows = bitmap.getHeight();
        int[] colors = new int[cols * rows];
        // Integer.MAX_VALUE marks a pixel as unvisited. Labels carry full alpha and cleared pixels
        // are 0, so neither can match it, and after labelRegions no pixel still holds it.
        Arrays.fill(colors, Integer.MAX_VALUE);
        LinkedList<IntPoint> stack = new LinkedList<IntPoint>(); // use a stack instead of recursion

        // find connected regions, number labels top to bottom.
        int labels = labelRegions(bitmap, colors, cols, rows, stack);

        // three passes of filling the gaps between regions
        Bitmap filledTB = Bitmap.createBitmap(colors, cols, rows, Bitmap.Config.ARGB_8888);
        // Each pass works on a fresh snapshot of colors, so after three passes a label can reach
        // up to three pixels into the cleared outline.
        fillEnclosedGaps(filledTB, colors, cols, rows);
        filledTB.recycle();

        Bitmap filledBT = Bitmap.createBitmap(colors, cols, rows, Bitmap.Config.ARGB_8888);
        fillEnclosedGaps(filledBT, colors, cols, rows);
        filledBT.recycle();

        Bitmap filled = Bitmap.createBitmap(colors, cols, rows, Bitmap.Config.ARGB_8888);
        fillEnclosedGaps(filled, colors, cols, rows);

        // Outline pixels no label reached become opaque black, 0xFF000000, a value no label
        // produces because labels start at 1.
        clearTransparent(colors, cols, rows);

        filled.recycle();

        Bitmap filledCombined = Bitmap.createBitmap(colors, cols, rows, Bitmap.Config.ARGB_8888);

        mask = new CachedMask(labels, filledCombined);

        // Saving to the private cache lets the next createMask call for this title load the mask
        // instead of rebuilding it.
        saveMaskToPrivate(title, mask, context);

        return mask;
    }

    private static void clearTransparent(int[] pixels, int width, int height) {

        for (int i = 0; i < width * height; i++) {
            if (pixels[i] == Color.argb(0, 0, 0, 0))
                pixels[i] = Color.BLACK;
        }

    }
}
