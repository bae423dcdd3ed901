/*
 * page names an asset page. save builds the matching work: one fill item at the centre, and a
 * bitmap made from the asset with every non-line pixel painted; both then go to ColoringWork.save.
 */
package zodiac.signs.coloring.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

/**
 * Saved works made through ColoringWork.save, as the phone editor saves them: the page's line art
 * with the inside of its shape (around the centre, 120, 120) filled.
 */
public class Works {

    public static TemplateItem page(String book, String name) {
        TemplateItem page = new TemplateItem();
        page.bookId = book;
        page.templateName = name;
        page.fileName = name + ".png";
        return page;
    }

    public static TemplateItem save(String book, String name, int color) throws IOException, InterruptedException {
        // work ids are millisecond times
        Thread.sleep(2);
        TemplateItem page = page(book, name);
        ColoringWork work = new ColoringWork();
        work.bookId = book;
        work.tplName = name;
        work.addItem(120, 120, color, Color.WHITE);
        Bitmap bitmap;
        try (InputStream in = ColoringApplication.getInstance().getAssets().open("library/" + book + "/" + name + ".png")) {
            // Decoded bitmaps are immutable, so a mutable copy is made for setPixel.
            bitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        }
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha below 51, a fifth of 255, counts as not a line, the same threshold the
                // no-border filter uses; line pixels keep their colour.
                if (Color.alpha(bitmap.getPixel(x, y)) < 51) {
                    // Pixels within 80 px of the centre get the fill colour: (150, 160) lies 50 px
                    // away and is filled, while (10, 10) lies about 156 px away and goes white.
                    bitmap.setPixel(x, y, Math.hypot(x - 120, y - 120) < 80 ? color : Color.WHITE);
                }
            }
        }
        work.save(bitmap, page);
        return page;
    }
}
