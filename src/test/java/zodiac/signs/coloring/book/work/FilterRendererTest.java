/*
 * Robolectric tests, with native graphics, of FilterRenderer's static helpers. One covers the
 * three line styles that merge a work bitmap with its line art. The other covers createFilter,
 * which builds a GPUImage filter chain from a filter name, a texture and a vignette flag. The
 * bitmaps are small enough to check single pixels on each side of a one-column line.
 */
package zodiac.signs.coloring.book.work;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterRendererTest {

    @Test
    public void lineStylesRecolourOrHideTheLinesOverTheFills() {
        // work: red left half, blue right half; line art: a line in column 5, half the size
        Bitmap work = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            work.setPixel(x, 0, x < 5 ? Color.RED : Color.BLUE);
            work.setPixel(x, 1, x < 5 ? Color.RED : Color.BLUE);
        }
        Bitmap lines = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        lines.setPixel(5, 0, Color.BLACK);
        lines.setPixel(5, 1, Color.BLACK);

        // The first argument is null in all three calls.
        Bitmap black = FilterRenderer.createBlackBorderBitmap(null, work, lines);
        Bitmap white = FilterRenderer.createWhiteBorderBitmap(null, work, lines);
        Bitmap none = FilterRenderer.createNoBorderBitmap(null, work, lines);
        // Black and white styles paint the line pixel in their colour. With no border, the line
        // pixel at column 5 comes out red, the left half's colour, though the work there is blue.
        assertEquals(Color.BLACK, black.getPixel(5, 1));
        assertEquals(Color.WHITE, white.getPixel(5, 1));
        assertEquals(Color.RED, none.getPixel(5, 1));
        // Pixels beside the line keep the work's own colours in all three outputs.
        for (Bitmap bitmap : new Bitmap[] {black, white, none}) {
            assertEquals(Color.RED, bitmap.getPixel(4, 0));
            assertEquals(Color.BLUE, bitmap.getPixel(6, 0));
        }
    }

    @Test
    public void filtersAreComposedFromTheNameTextureAndVignette() {
        // With no name, no texture and no vignette the result is a bare GPUImageFilter, not a
        // group, even with a border style given.
        GPUImageFilter plain = FilterRenderer.createFilter(null, null, FilterPreviewView.BORDER_BLACK, false);
        assertEquals(GPUImageFilter.class, plain.getClass());
        GPUImageFilterGroup all = (GPUImageFilterGroup) FilterRenderer.createFilter("Sepia",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), FilterPreviewView.BORDER_WHITE, true);
        // With all three inputs the group holds exactly three filters in this order: the named
        // filter, a multiply blend for the texture, and the vignette.
        assertEquals(3, all.getFilters().size());
        assertTrue(all.getFilters().get(0) instanceof GPUImageSepiaFilter);
        assertTrue(all.getFilters().get(1) instanceof GPUImageMultiplyBlendFilter);
        assertTrue(all.getFilters().get(2) instanceof GPUImageVignetteFilter);
    }
}
