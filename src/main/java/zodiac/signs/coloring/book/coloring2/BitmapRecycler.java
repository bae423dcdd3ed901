package zodiac.signs.coloring.book.coloring2;

import android.graphics.Bitmap;

/**
 * Recycles a bitmap unless it is null or already recycled.
 */
class BitmapRecycler {

    static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
