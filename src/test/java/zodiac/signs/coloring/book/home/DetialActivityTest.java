/*
 * Tests that the book detail screen, opened with a book name extra, lists the Zodiac pages and
 * that tapping the first page starts an editor carrying that page. The editor depends on the
 * configuration. The default gets EditActivity with a purely numeric work key, and 600 by 960 dp
 * gets SmoothEditActivity with a "v2"-prefixed key.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.coloring2.SmoothEditActivity;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetialActivityTest {

    private Intent openFirstPage() {
        Robo.awaitLibrary();
        DetialActivity detail = Robolectric.buildActivity(DetialActivity.class,
                new Intent().putExtra(BookLibrary.EXTRA_BOOK_NAME, "Zodiac")).setup().get();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The Zodiac book is expected to hold two pages, and the action bar title comes from the
        // book name extra.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Zodiac", detail.getSupportActionBar().getTitle());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity hands it back so its target and extras can be checked.
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void aNewPageOpensThePhoneEditor() {
        Intent edit = openFirstPage();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        TemplateItem page = (TemplateItem) edit.getSerializableExtra(BookLibrary.EXTRA_PAGE);
        // The page extra carries the book id "zodiac" alongside the generated work key.
        assertEquals("zodiac", page.bookId);
        assertTrue(page.workKey.matches("\\d+"));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void aNewPageOpensTheWideScreenEditor() {
        Intent edit = openFirstPage();
        assertEquals(SmoothEditActivity.class.getName(), edit.getComponent().getClassName());
        TemplateItem page = (TemplateItem) edit.getSerializableExtra(BookLibrary.EXTRA_PAGE);
        assertTrue(page.workKey.matches("v2\\d+"));
    }
}
