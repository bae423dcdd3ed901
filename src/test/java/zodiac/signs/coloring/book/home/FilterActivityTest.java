/*
 * Checks the filter screen on a saved aries work filled green while a share screen for the same
 * work is open. The preview starts with black outlines, and the white-line option redraws them
 * white but keeps the fill. Saving then finishes the filter screen, writes the white lines into
 * the work file and makes the share screen load its preview again.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.FilterPreviewView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    @Test
    public void whiteLinesSavedOverTheShareImageReloadTheSharePreview() throws Exception {
        Robo.awaitLibrary();
        // Works.save stores the aries page filled with 0xFF43A047 and returns its library item.
        TemplateItem work = Works.save("zodiac", "aries", 0xFF43A047);
        ShareActivity share = ShareActivityTest.openShare(work);
        ImageView sharePreview = share.findViewById(R.id.preview);

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra(BookLibrary.EXTRA_PAGE, work)).setup().get();
        FilterPreviewView preview = filter.findViewById(R.id.preview);
        // The preview bitmap is built after setup, so the test waits until getPreviewBmp is
        // non-null.
        Robo.await(preview::getPreviewBmp);
        assertEquals(Color.BLACK, preview.getPreviewBmp().getPixel(211, 120));

        filter.findViewById(R.id.whiteLineRadioButton).performClick();
        Bitmap white = preview.getPreviewBmp();
        assertEquals(Color.WHITE, white.getPixel(211, 120));
        assertEquals(0xFF43A047, white.getPixel(120, 120));

        // Clearing the share preview first means a drawable seen later can only come from a reload
        // after the save.
        sharePreview.setImageDrawable(null);
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.saveButton));
        // The filter screen finishes at once, while the share preview is reloaded afterwards,
        // hence the await.
        assertTrue(filter.isFinishing());
        Robo.await(sharePreview::getDrawable);
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(work.getWorkFile()).getPixel(211, 120));
    }
}
