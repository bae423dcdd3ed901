/*
 * Checks two painting rules under Robolectric with native graphics. The first is AlphaFiller's
 * region mask, which stores a region label in each pixel's RGB bits and caches masks by key. The
 * second is PaintHistory, which drops actions that change nothing, treats an empty action as an
 * undo of the newest, saves and reloads, and rejects an unknown file layout. The last part checks
 * that SnapshotManager.clearFor deletes both a painting's default and filter snapshots.
 */
package zodiac.signs.coloring.book.coloring2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.Works;
import zodiac.signs.coloring.book.util.TemplateItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingRulesTest {

    @Test
    public void maskLabelsEachEnclosedRegionAndAbsorbsThinLines() throws Exception {
        // ring: two circle outlines give an inner disc, a ring band and the outside
        Bitmap page = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("library/number/one.png"));
        // The count is one more than the number of regions: the three regions here give 4, and the
        // two halves below give 3.
        CachedMask mask = AlphaFiller.getFilledMask("one", page.copy(Bitmap.Config.ARGB_8888, false), RuntimeEnvironment.getApplication());
        assertEquals(4, mask.labelCount);
        // Masking with 0xFFFFFF drops alpha and leaves the label.
        int centre = mask.bitmap.getPixel(120, 120) & 0xFFFFFF;
        int corner = mask.bitmap.getPixel(2, 2) & 0xFFFFFF;
        assertTrue(centre > 0 && corner > 0 && centre != corner);
        // no pixel is left unlabelled: the 4 px lines went to their neighbours
        for (int x = 0; x < 240; x++) {
            // Row 120 crosses both outlines, so each of its 240 pixels must carry a non-zero
            // label.
            assertNotEquals(0, mask.bitmap.getPixel(x, 120) & 0xFFFFFF);
        }
        // cached: a second call reads the same mask back without a bitmap
        CachedMask cached = AlphaFiller.getFilledMask("one", null, RuntimeEnvironment.getApplication());
        assertEquals(4, cached.labelCount);
        assertEquals(centre, cached.bitmap.getPixel(120, 120) & 0xFFFFFF);

        // a page wider than high: a line down the middle leaves two regions
        Bitmap wide = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            wide.setPixel(15, y, Color.BLACK);
        }
        CachedMask halves = AlphaFiller.getFilledMask("wide", wide, RuntimeEnvironment.getApplication());
        assertEquals(3, halves.labelCount);
        // Each half is probed at an opposite corner, showing that the whole side took one label:
        // left 1, right 2.
        assertEquals(1, halves.bitmap.getPixel(0, 9) & 0xFFFFFF);
        assertEquals(2, halves.bitmap.getPixel(29, 0) & 0xFFFFFF);
    }

    @Test
    public void historyDropsNoOpPaintsUndoesTheNewestAndSurvivesSaving() throws Exception {
        Robo.awaitLibrary();
        TemplateItem work = Works.page("zodiac", "aries");
        work.workKey = "v2history";
        PaintHistory history = new PaintHistory("zodiac_aries", work);
        history.load(RuntimeEnvironment.getApplication());
        history.addAction(PaintAction.create(Color.RED, Color.WHITE, 1, 255));
        // The same colour is given twice here, so this action changes nothing and is dropped;
        // three of the four are kept.
        history.addAction(PaintAction.create(Color.BLUE, Color.BLUE, 2, 255));
        history.addAction(PaintAction.create(Color.GREEN, Color.WHITE, 2, 255));
        history.addAction(PaintAction.create(Color.GREEN, Color.RED, 1, 255));
        assertEquals(3, history.size());
        // The repeated green is listed once, after red.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), history.getRecentIndices());

        // An empty action undoes the newest action, the green one of size 1, leaving the green of
        // size 2 on top.
        history.addAction(PaintAction.createEmpty());
        assertEquals(Color.GREEN, history.peekLast().getX());
        assertEquals(2, history.peekLast().getSize());
        history.save(RuntimeEnvironment.getApplication());

        PaintHistory loaded = new PaintHistory("zodiac_aries", work);
        // Reads back what save wrote: the two remaining actions.
        loaded.load(RuntimeEnvironment.getApplication());
        assertTrue(loaded.isSaved());
        assertEquals(2, loaded.size());
        assertEquals(Color.GREEN, loaded.peekLast().getX());

        // an unknown layout loads as an empty history
        try (FileOutputStream out = new FileOutputStream(loaded.getPath())) {
            // Overwrites the saved history with a layout that load does not accept.
            out.write(new byte[] {2, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0});
        }
        PaintHistory rejected = new PaintHistory("zodiac_aries", work);
        rejected.load(RuntimeEnvironment.getApplication());
        assertTrue(rejected.isEmpty());
        assertNull(rejected.peekLast());
        // A rejected file does not count as saved.
        assertFalse(rejected.isSaved());
        // Removes the file this test wrote, so later runs start without it.
        new File(loaded.getPath()).delete();

        // clearing a painting removes its saved snapshots
        SnapshotManager.init(RuntimeEnvironment.getApplication());
        PaintingItem item = work.createPaintingItem(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Both snapshots are written under the same painting key, so clearFor has two files to
        // remove.
        File config = SnapshotManager.getInstance().saveAsDefault(item.getKey(), bitmap);
        File filter = SnapshotManager.getInstance().saveAsFilter(item.getKey(), bitmap);
        assertTrue(config.exists() && filter.exists());
        SnapshotManager.getInstance().clearFor(item, RuntimeEnvironment.getApplication());
        assertFalse(config.exists() || filter.exists());
    }
}
