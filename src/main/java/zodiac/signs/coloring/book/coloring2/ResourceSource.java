/*
 * Serves a coloring page from a drawable resource looked up by name on each call, giving its URI
 * and its bitmap at full pixel size.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class ResourceSource extends PageSource {

    public ResourceSource(String name, Context context, boolean scaled) {
        this.name = name;
        this.context = context;
        this.scaled = scaled;
    }

    private int getResourceId() {
        // getIdentifier returns 0 when no drawable has that name, which exists relies on.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return getResourceUri(context, getResourceId());
    }

    @Override
    public Bitmap getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decodeResource would scale the image to the screen density.
        options.inScaled = false;
        return exists() ? BitmapFactory.decodeResource(context.getResources(), getResourceId(), options) : null;
    }

    @Override
    public boolean exists() {
        return getResourceId() != 0;
    }

    @Override
    public void recycle() {}
}
