/*
 * Robolectric tests of the phone editor with native graphics, run on the bundled aries page.
 * openAries waits for both the image bitmap and the template bitmap. tapPixel maps a page pixel
 * through the view's display matrix before calling the tap listener, so assertions can read
 * page-space pixels of the image bitmap. The tests cover choosing the fill colour by palette ball,
 * sliders, eyedropper and colour groups, then filling, undo, and saving on share and on Back.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.paint.PaintColorFragment;
import zodiac.signs.coloring.book.ui.ColorBallView;
import zodiac.signs.coloring.book.ui.ColorHueSlider;
import zodiac.signs.coloring.book.ui.ColorValueSlider;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringImageView;
import zodiac.signs.coloring.book.work.ColoringWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /**
     * Taps the view where the page pixel (x, y) is shown.
     */
    static void tapPixel(ColoringImageView view, float x, float y) {
        float[] point = {x, y};
        // mapPoints overwrites the array in place with view coordinates, which is what the tap
        // listener expects.
        view.getDisplayMatrix().mapPoints(point);
        view.getOnViewTapListener().onViewTap(view, point[0], point[1]);
    }

    /**
     * aries is a circle outline on 240 x 240: (120, 120) inside, (10, 10) outside, (211, 120) on the line.
     */
    private static EditActivity openAries() {
        Robo.awaitLibrary();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra(BookLibrary.EXTRA_PAGE, Works.page("zodiac", "aries"))).setup().get();
        ColoringImageView view = edit.findViewById(R.id.coloringView);
        // A fill needs both the displayed image and the template, and neither is ready when setup
        // returns.
        Robo.await(() -> view.getImageBitmap() != null && view.getTplBitmap() != null);
        return edit;
    }

    @Test
    public void paletteBallsSlidersAndTheEyedropperSetTheFillColour() {
        EditActivity edit = openAries();
        ColoringImageView view = edit.findViewById(R.id.coloringView);
        // The palette ball may not exist until the bottom fragment is attached, so the await
        // returns it once findViewById finds it.
        ColorBallView ball = Robo.await(() -> edit.findViewById(R.id.radioBtn2));
        ball.performClick();
        assertEquals(ball.getMainColor(), edit.getSelectedColor());

        ColorHueSlider hue = edit.findViewById(R.id.pickerBar);
        ColorValueSlider value = edit.findViewById(R.id.valueBar);
        value.setProgress(50);
        // The hue listener is called directly with the value bar as its source. The test expects
        // the selected colour's HSV value near 0.5 after the value bar is set to 50, and the
        // palette ball to follow.
        hue.onProgressChanged(value, 50, true);
        float[] hsv = new float[3];
        Color.colorToHSV(edit.getSelectedColor(), hsv);
        assertEquals(0.5f, hsv[2], 0.01f);
        assertEquals(edit.getSelectedColor(), ball.getMainColor());

        // the eyedropper takes the colour under the next tap, then the taps fill again
        View eyedropper = edit.findViewById(R.id.eyedropperBtn);
        eyedropper.performClick();
        // (211, 120) lies on the black outline, so the eyedropper picks black.
        tapPixel(view, 211, 120);
        assertEquals(Color.BLACK, edit.getSelectedColor());
        assertEquals(Color.BLACK, ball.getMainColor());
        // The eyedropper switches itself off after one pick, which is why the next tap fills
        // instead of picking again.
        assertFalse(eyedropper.isSelected());
        tapPixel(view, 10, 10);
        assertEquals(Color.BLACK, view.getImageBitmap().getPixel(10, 10));

        // Back from the colour groups, opened straight from the palette, goes to the brush colours
        edit.setSelection(EditActivity.FILL_MODE);
        Robo.await(() -> edit.findViewById(R.id.itemImageView));
        edit.onBackPressed();
        // Because the groups were opened straight from the palette, Back returns to the
        // PaintColorFragment in the bottom toolbar.
        Robo.await(() -> edit.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof PaintColorFragment);

        // share saves the work first, as it was then, even when the view is gone before the save runs
        CountDownLatch busy = new CountDownLatch(1);
        // The latch keeps a task busy on ColoringWork.exec while the share is requested and the
        // view is detached; countDown then lets it finish.
        ColoringWork.exec.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.shareButton));
        ((ViewGroup) view.getParent()).removeView(view);
        busy.countDown();
        Intent share = Robo.await(() -> shadowOf(edit).getNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The PNG holds black at (10, 10), the state the work had when share was chosen.
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(view.getWork().getWorkPngPath()).getPixel(10, 10));
    }

    @Test
    public void tapFillsARegionUndoRestoresItAndBackSavesTheWork() {
        EditActivity edit = openAries();
        ColoringImageView view = edit.findViewById(R.id.coloringView);

        int paletteColor = edit.getSelectedColor();
        tapPixel(view, 120, 120);
        assertEquals(paletteColor, view.getImageBitmap().getPixel(120, 120));
        // (60, 120) is also inside the circle, so the fill spread through the region rather than
        // colouring just the tapped pixel.
        assertEquals(paletteColor, view.getImageBitmap().getPixel(60, 120));
        assertEquals(Color.WHITE, view.getImageBitmap().getPixel(10, 10));
        assertEquals(Color.BLACK, view.getImageBitmap().getPixel(211, 120));

        // colour groups: the third opens a list of 15 swatches, whose third becomes the fill colour
        edit.setSelection(EditActivity.FILL_MODE);
        Robo.await(() -> edit.findViewById(R.id.itemImageView));
        RecyclerView groups = edit.findViewById(R.id.recyclerView);
        // Position 2 is the third group. Its third swatch, colorItem03, is index 2 of the
        // gudian_paint_color array.
        groups.findViewHolderForAdapterPosition(2).itemView.performClick();
        Robo.await(() -> edit.findViewById(R.id.colorItem03));
        edit.findViewById(R.id.colorItem03).performClick();
        int swatch = edit.getResources().getIntArray(R.array.gudian_paint_color)[2];
        assertEquals(swatch, edit.getSelectedColor());
        tapPixel(view, 10, 10);
        assertEquals(swatch, view.getImageBitmap().getPixel(10, 10));
        // Filling the outside leaves the earlier inside fill untouched.
        assertEquals(paletteColor, view.getImageBitmap().getPixel(120, 120));

        edit.findViewById(R.id.undoBtn).performClick();
        // Undo removes only the latest fill, the outside one.
        assertEquals(Color.WHITE, view.getImageBitmap().getPixel(10, 10));
        assertEquals(paletteColor, view.getImageBitmap().getPixel(120, 120));

        ColoringWork work = view.getWork();
        // Leaving can take several Back presses, for instance one per open panel. The loop stops
        // at five presses or as soon as the activity is finishing.
        for (int i = 0; i < 5 && !edit.isFinishing(); i++) {
            edit.onBackPressed();
            Robo.await(() -> true);
        }
        Robo.await(edit::isFinishing);
        assertTrue(new File(work.getWorkPngPath()).exists());
        assertTrue(new File(work.getJsonPath()).exists());
        TemplateItem saved = BookLibrary.getInstance().getMyWorks().getItem(0);
        assertEquals(work.workId, saved.workKey);
        // The reloaded work holds one item: the undone fill is not part of the saved record.
        assertEquals(1, ColoringWork.loadWork("zodiac", work.workId, "aries").workItems.size());
    }
}
