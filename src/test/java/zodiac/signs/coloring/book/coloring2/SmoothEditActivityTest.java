/*
 * Robolectric tests of the wide-screen editor, run at a 600 by 960 dp configuration with native
 * graphics so that fills change real pixels. Each test builds a fresh work from a bundled zodiac
 * page and starts the editor with it as the page extra. It waits until the loading layout is gone,
 * then drives the painting view through synthetic taps and the undo button. The painting status
 * row counts recorded fills, and pickColor reads the colour shown at a view point. The second test
 * also checks the PNG and record JSON written on Back, and that reopening the saved work restores
 * both.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmoothEditActivityTest {

    /**
     * A new wide-screen work of a zodiac page, as the book screen starts one.
     */
    private static TemplateItem newWork(String name) {
        // The library has to be loaded before Works.page can look the page up.
        Robo.awaitLibrary();
        TemplateItem page = Works.page("zodiac", name);
        // A "v2" prefix and a millisecond time stamp give each test its own key, so no earlier
        // save is picked up. DetialActivityTest checks the same "v2" form for wide-screen works.
        // Two calls within one millisecond would share a key.
        page.workKey = "v2" + System.currentTimeMillis();
        return page;
    }

    private static SmoothEditActivity open(TemplateItem page) {
        // setup runs the whole create, start and resume sequence before get returns the activity.
        SmoothEditActivity edit = Robolectric.buildActivity(SmoothEditActivity.class,
                new Intent().putExtra(BookLibrary.EXTRA_PAGE, page)).setup().get();
        // setup returns before the page has finished loading, and taps sent earlier would find
        // nothing to paint, so the test waits for the loading layout to become GONE.
        Robo.await(() -> edit.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return edit;
    }

    private static PaintingView paintingView(SmoothEditActivity edit) {
        // The cast expects the painting layout's first child to be the PaintingView; any other
        // child in that slot throws ClassCastException.
        return (PaintingView) ((ViewGroup) edit.findViewById(R.id.paintingLayout)).getChildAt(0);
    }

    /**
     * Down and up share one time stamp and one point, so the pair is a tap with no movement or
     * delay; the final 0 is the meta state.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void repaintingTheSameColourRecordsNothingAndUndoGivesTheOldColourBack() {
        SmoothEditActivity edit = open(newWork("taurus"));
        PaintingView view = paintingView(edit);
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        int first = edit.getSelectedColor();
        tap(view, x, y);
        // A second tap with the same colour must leave the row at 1, which shows that repainting a
        // region with the colour it already has records no step.
        tap(view, x, y);
        assertEquals(1, view.getPaintingStatus().getRow());
        edit.setSelectedColor(Color.BLUE);
        tap(view, x, y);
        assertEquals(2, view.getPaintingStatus().getRow());

        // zooming keeps the region under the fingers' focus
        PaintingView.getRenderer(view).zoom(3f, x, y);
        // Reading back at the same view point after a threefold zoom shows the painted region did
        // not move away from the focus.
        assertEquals(Color.BLUE, view.pickColor(x, y));
        edit.findViewById(R.id.undoBtn).performClick();
        // Undo goes back one step at a time. The first undo restores the first colour rather than
        // white, and the second brings back the blank page with row 0.
        assertEquals(1, view.getPaintingStatus().getRow());
        assertEquals(first, view.pickColor(x, y));
        edit.findViewById(R.id.undoBtn).performClick();
        assertEquals(Color.WHITE, view.pickColor(x, y));
        assertEquals(0, view.getPaintingStatus().getRow());
    }

    @Test
    public void tapPaintsARegionLeavingSavesItAndReopeningRestoresIt() {
        TemplateItem page = newWork("aries");
        SmoothEditActivity edit = open(page);
        PaintingView view = paintingView(edit);
        int color = edit.getSelectedColor();

        // the page fits the view's width and is centred: the view's centre is inside the circle
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, view.getPaintingStatus().getRow());
        assertEquals(color, view.pickColor(view.getWidth() / 2, view.getHeight() / 2));
        // The fill is still pending, meaning not yet saved, until the activity is left.
        assertTrue(view.hasPendingPaint());

        edit.onBackPressed();
        // Back saves and finishes asynchronously, so the test waits for isFinishing before reading
        // the file.
        Robo.await(edit::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(ColoringWork.WORK_SAVE_DIR + "/" + page.workKey + ".png");
        // The saved PNG is in page pixels of the 240 by 240 aries circle: (120, 120) lies inside,
        // (10, 10) outside and (211, 120) on the outline. Only the inside pixel takes the fill
        // colour.
        assertEquals(color, saved.getPixel(120, 120));
        assertEquals(Color.WHITE, saved.getPixel(10, 10));
        assertEquals(Color.BLACK, saved.getPixel(211, 120));
        // The saved work is expected at index 0 of My Works, which holds only when no other work
        // was saved first in this run.
        TemplateItem work = BookLibrary.getInstance().getMyWorks().getItem(0);
        assertEquals(page.workKey, work.workKey);
        assertTrue(new File(ColoringWork.getRecordJsonPath(work)).exists());

        // Reopening from the library item, not the original page object, checks that the saved
        // record alone restores both the step count and the colour.
        SmoothEditActivity again = open(work);
        PaintingView restored = paintingView(again);
        assertEquals(1, restored.getPaintingStatus().getRow());
        assertEquals(color, restored.pickColor(restored.getWidth() / 2, restored.getHeight() / 2));
    }
}
