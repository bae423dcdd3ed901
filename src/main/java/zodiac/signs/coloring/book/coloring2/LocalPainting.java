/*
 * A page source backed by a PNG at filesDir/folderName/name.png, where name is the display name
 * passed in. The PNG is decoded without density scaling. delete removes both the PNG and the
 * cached region mask filed under that same name.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class LocalPainting extends PageSource {
    private String folderName;

    protected LocalPainting(String name, String displayName, Context context, boolean hidden) {
        folderName = name;
        this.name = displayName;
        this.context = context;
        this.hidden = hidden;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        String filePath = getFilePath();
        File imageFile = new File(filePath);
        return Uri.parse(imageFile.toURI().toString());
    }

    @Override
    public Bitmap getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return new File(getFilePath()).exists() ? BitmapFactory.decodeFile(getFilePath(), options) : null;
    }

    @Override
    public boolean hasExpectedSize() {
        Bitmap bitmap = getBitmap();
        // Decodes the whole image just to check that it is exactly 850 by 850 pixels; a missing
        // file counts as the wrong size.
        return bitmap != null && bitmap.getHeight() == 850 && bitmap.getWidth() == 850;
    }

    @Override
    public void delete() {
        File file = new File(getFilePath());
        if (file.exists()) {
            file.delete();
        }
        AlphaFiller.deleteCachedMask(name, context);
    }

    public String getFilePath() {
        return context.getFilesDir() + File.separator + folderName + File.separator + name + ".png";
    }
}
