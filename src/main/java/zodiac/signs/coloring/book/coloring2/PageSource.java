package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A page image a painting is made on. The name keys its cached label mask.
 */
public abstract class PageSource {
    protected String name;
    protected Context context;
    protected boolean hidden;
    protected boolean scaled;

    public abstract String getName();

    public abstract Uri getUri();

    /**
     * A new bitmap on each call, or null when the image cannot be read.
     */
    public abstract Bitmap getBitmap();

    public static Uri getResourceUri(Context context, int resourceId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }

    public boolean exists() {
        return true;
    }

    public boolean isEmpty() {
        return !exists();
    }

    public boolean hasExpectedSize() {
        return true;
    }

    public void delete() {
    }

    public void recycle() {
    }
}
