/*
 * Robolectric test, with native graphics, that opens the share screen on a saved coloring work and
 * drives its actions in one pass. It checks the work's image file, the gallery copy, the share
 * chooser, the gift menu item and the filter button. Last, it checks that a write to an unusable
 * path reports failure. openShare waits until the preview ImageView holds a drawable, so every
 * later step runs on a screen whose image has loaded.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    static ShareActivity openShare(TemplateItem work) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(BookLibrary.EXTRA_PAGE, work)).setup().get();
        Robo.await(() -> ((ImageView) share.findViewById(R.id.preview)).getDrawable());
        return share;
    }

    @Test
    public void shareImageSaveMoreGiftAndFilters() throws Exception {
        Robo.awaitLibrary();
        TemplateItem work = Works.save("zodiac", "aries", 0xFF43A047);
        ShareActivity share = openShare(work);

        Bitmap image = BitmapFactory.decodeFile(work.getWorkFile());
        assertEquals(240, image.getWidth());
        assertEquals(240, image.getHeight());
        // The fill colour given to Works.save is at the centre (120,120). Near the right edge of
        // the 240-pixel image, at (211,120), the test expects black rather than the fill.
        assertEquals(0xFF43A047, image.getPixel(120, 120));
        assertEquals(Color.BLACK, image.getPixel(211, 120));

        share.findViewById(R.id.shareFirstView).performClick();
        File gallery = new File(ColoringWork.SAVE_PNG_DIR, work.workKey + ".png");
        assertTrue(gallery.exists());
        // The gallery copy must have the same byte length as the work file.
        assertEquals(new File(work.getWorkFile()).length(), gallery.length());

        share.findViewById(R.id.shareMoreView).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + work.getWorkFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.onOptionsItemSelected(new RoboMenuItem(R.id.giftButton));
        // With no gift available, the screen shows the no_gift string as a toast.
        assertEquals(share.getString(R.string.no_gift), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.addFilterBtn).performClick();
        assertEquals(FilterActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // a share image that cannot be written is reported as failed
        File shareFile = new File(work.getWorkFile());
        // A directory with the work file's name makes the PNG write fail. Because of &&, mkdir
        // runs only if the delete succeeded, and the assert fails otherwise.
        assertTrue(shareFile.delete() && shareFile.mkdir());
        AtomicReference<Boolean> written = new AtomicReference<>();
        ColoringWork.saveCompositeToPng(work, written::set);
        // The callback may run later, so the test polls until it has stored a value; null means it
        // has not been called yet.
        Robo.await(() -> written.get() != null);
        assertFalse(written.get());
    }
}
