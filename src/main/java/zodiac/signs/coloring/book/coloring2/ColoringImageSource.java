package zodiac.signs.coloring.book.coloring2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.util.TemplateItem;

/**
 * The line art of a book page, read from the app's assets or, for a custom book, from its file.
 */
public class ColoringImageSource extends PageSource {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private TemplateItem template;

    public ColoringImageSource(TemplateItem template) {
        this.template = template;
        this.context = ColoringApplication.getInstance();
        this.name = template.bookId + "_" + template.templateName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(template.getTemplateUrl());
    }

    @Override
    public Bitmap getBitmap() {
        String url = template.getTemplateUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // the file's own pixel size, as the label mask is built from it
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            InputStream in = url.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(Uri.parse(url).getPath());
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
