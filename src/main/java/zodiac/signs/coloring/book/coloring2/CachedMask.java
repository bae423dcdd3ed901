package zodiac.signs.coloring.book.coloring2;

import android.graphics.Bitmap;

/**
 * Region label mask of a page: each pixel's RGB is its region's label, 0 where no region reaches.
 * Labels run from 1 to labelCount - 1.
 */
public class CachedMask {
    public final int labelCount;
    public final Bitmap bitmap;

    public CachedMask(int labelCount, Bitmap bitmap) {
        this.labelCount = labelCount;
        this.bitmap = bitmap;
    }
}
