/*
 * Tests the launcher and home screens. The launcher is expected to load three idea items and hand
 * over to HomeActivity. The home gallery shows one card per book category plus a pinned last card,
 * and the my-works and ideas buttons are checked. Back first asks for a rating through a dialog;
 * its comment button opens the store page and marks the rating as shown.
 */
package zodiac.signs.coloring.book.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.library.BookLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherLoadsIdeasAndOpensHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher starts home asynchronously, so the test waits for the recorded intent.
        Intent next = Robo.await(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertEquals(3, ColoringApplication.getInstance().getIdeaImgItems().size());
    }

    private HomeActivity openHome() {
        Robo.awaitLibrary();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void galleryShowsEveryBookAndThePinnedCardLast() {
        HomeActivity home = openHome();
        android.support.v7.widget.RecyclerView pager = home.findViewById(R.id.list);
        int count = pager.getAdapter().getItemCount();
        // One card for each entry of CATEGORIES plus the pinned card.
        assertEquals(BookLibrary.CATEGORIES.length + 1, count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pager.scrollToPosition(i);
            pager.measure(0, 0);
            // A RecyclerView holds holders only for laid-out positions, so each position is
            // scrolled to, measured and laid out in 1000 by 1000 before its holder is read.
            pager.layout(0, 0, 1000, 1000);
            TextView title = pager.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView);
            titles.add(title.getText().toString());
            // the pinned card, bound to a holder that showed a cover, shows none
            ImageView cover = pager.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView);
            if (i < count - 1) {
                // Covers load asynchronously, so each book card is awaited until its drawable is
                // set.
                Robo.await(cover::getDrawable);
            } else {
                // The pinned card may reuse a holder that showed a cover; null here shows binding
                // cleared it.
                assertNull(cover.getDrawable());
            }
        }
        assertEquals("Zodiac", titles.get(0));
        assertEquals("Chinese Zodiac", titles.get(1));
        assertEquals(home.getString(R.string.title_more), titles.get(count - 1));
        // The library's last book is the pinned one, matching the last card.
        assertTrue(BookLibrary.getInstance().getBook(count - 1).pinned);

        // the last card opens the more-apps screen, a book card its book
        pager.findViewHolderForAdapterPosition(count - 1).itemView.performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After the click the list is laid out again at position 0 so that holder exists.
        pager.scrollToPosition(0);
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 1000);
        pager.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(DetialActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("Zodiac", book.getStringExtra(BookLibrary.EXTRA_BOOK_NAME));

        // cards fade as they shrink, on either side of the centre
        pager.scrollBy(100, 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            assertEquals(3 * (1 - card.getScaleX()), 1 - card.getAlpha(), 0.001f);
        }
    }

    @Test
    public void myWorksWithoutWorksToastsAndIdeasOpens() {
        HomeActivity home = openHome();
        home.findViewById(R.id.myCreationView).performClick();
        assertEquals(home.getString(R.string.work_empty_tip), ShadowToast.getTextOfLatestToast());
        // With no saved works, the tip toast is shown and no activity starts.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.ideaView).performClick();
        assertEquals(IdeaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingUntilRated() {
        HomeActivity home = openHome();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The first Back only shows the dialog and does not finish.
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.commentButton).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=zodiac.signs.coloring.book", market.getDataString());
        // After the comment button, the rating is recorded as shown, which changes what Back does
        // next.
        assertTrue(ColoringApplication.getInstance().isShowComment());
        assertFalse(home.isFinishing());

        // once rated, Back leaves at once
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
