/*
 * Tests the my-works screen with two saved works. Tapping a card opens a popup window, and its
 * delete item asks for confirmation through a MaterialDialog. Confirming removes the card, the
 * work's PNG and JSON files, and the work key on the book's page. The carry-on item starts the
 * phone editor with the chosen work.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest {

    private static PopupWindow openPopup(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The popup is not part of the activity's views; Robolectric's shadow of the application
        // records the latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void deleteAfterConfirmAndContinueTheOther() throws Exception {
        Robo.awaitLibrary();
        TemplateItem first = Works.save("zodiac", "aries", 0xFF43A047);
        // The second save is the newer work and so is expected at position 0.
        TemplateItem second = Works.save("floral", "rose", 0xFF8E24AA);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Loading the works has ended, so the progress bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // the newest work comes first
        openPopup(list, 0).getContentView().findViewById(R.id.item_DelWork).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(ColoringWork.WORK_SAVE_DIR + "/" + second.workKey + ".png").exists());
        // The record JSON is named from the book id, work key and page name joined by underscores.
        assertFalse(new File(ColoringWork.WORK_SAVE_DIR + "/floral_" + second.workKey + "_rose.json").exists());
        // the book shows the bare page again
        assertNull(BookLibrary.getInstance().findBookById("floral").findItem("floral", "rose").workKey);

        list.measure(0, 0);
        // The list is laid out again after the removal so position 0 gets a holder bound to the
        // remaining work.
        list.layout(0, 0, 1000, 1000);
        openPopup(list, 0).getContentView().findViewById(R.id.item_CarryOn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The remaining work, now at position 0, is the first one saved.
        assertEquals(first.workKey, ((TemplateItem) edit.getSerializableExtra(BookLibrary.EXTRA_PAGE)).workKey);
    }
}
