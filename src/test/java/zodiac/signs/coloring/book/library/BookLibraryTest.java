/*
 * Robolectric tests of the shared BookLibrary after it has finished loading. They cover how saved
 * work records in the save folder are parsed from their file names and ordered, and where an added
 * template folder is placed among the books. They also cover how copying a template group inserts
 * an ad item, and which works a wide screen accepts. The saved-work test writes empty files
 * straight into ColoringWork.WORK_SAVE_DIR and must call loadSavedPages again after each batch.
 */
package zodiac.signs.coloring.book.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import zodiac.signs.coloring.book.Robo;
import zodiac.signs.coloring.book.util.AdItem;
import zodiac.signs.coloring.book.util.TemplateGroup;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookLibraryTest {

    /**
     * createNewFile returns false when the file already exists, so each name can be created only
     * once per test.
     */
    private static void touch(String name) throws Exception {
        assertTrue(new File(ColoringWork.WORK_SAVE_DIR, name).createNewFile());
    }

    @Test
    public void savedRecordsAreFoundByTheirNamesAndNeedTheirImage() throws Exception {
        Robo.awaitLibrary();
        BookLibrary library = BookLibrary.getInstance();
        touch("chinese_zodiac_k1_rat.json");
        touch("k1.png");
        touch("zodiac_k2_aries.json");
        // Record names take the form book_key_template.json, and the book id may itself contain
        // underscores, as in "chinese_zodiac". A record counts only when key.png exists, so the
        // aries record, which has no k2.png, is dropped.
        library.loadSavedPages();

        TemplateGroup works = library.getMyWorks();
        assertEquals(1, works.getCount());
        TemplateItem rat = works.getItem(0);
        assertEquals("chinese_zodiac", rat.bookId);
        assertEquals("k1", rat.workKey);
        assertEquals("rat", rat.templateName);
        // the book's page now shows the work
        assertEquals("file://" + ColoringWork.WORK_SAVE_DIR + "/k1.png",
                library.findBookById("chinese_zodiac").findItem("chinese_zodiac", "rat").getDisplayUrl());
        // The aries page keeps a null work key because its record had no image.
        assertNull(library.findBookById("zodiac").findItem("zodiac", "aries").workKey);

        // many records saved in the same few seconds load, the newest in front (after the rat,
        // saved just now)
        for (int i = 0; i < 150; i++) {
            touch("zodiac_m" + i + "_aries.json");
            touch("m" + i + ".png");
            // i % 3 gives times of 1000000, 2000000 or 3000000 ms, so the 150 records fall into
            // three groups of 50 that share a time.
            new File(ColoringWork.WORK_SAVE_DIR, "zodiac_m" + i + "_aries.json").setLastModified(1000000L * (1 + i % 3));
        }
        library.loadSavedPages();
        // 151 is the rat plus the 150 new records, so the second load does not add the rat twice.
        assertEquals(151, works.getCount());
        // Index 1, first after the rat, comes from the newest group (i % 3 == 2, time 3000000).
        // Index 150, the last, comes from the oldest group (i % 3 == 0).
        assertEquals(2, Integer.parseInt(works.getItem(1).workKey.substring(1)) % 3);
        assertEquals(0, Integer.parseInt(works.getItem(150).workKey.substring(1)) % 3);
    }

    @Test
    public void addedBooksGoBeforeThePinnedCardAndCopiesGetOneAdSlot() {
        Robo.awaitLibrary();
        BookLibrary library = BookLibrary.getInstance();
        int count = library.getBookCount();
        library.loadTemplate("mine");
        assertEquals(count + 1, library.getBookCount());
        // The new book takes index count - 1, where the pinned card was, and the pinned card moves
        // to index count.
        assertEquals("mine", library.getBook(count - 1).folder);
        assertTrue(library.getBook(count).pinned);
        // the added book has no title: title lookups pass over it
        assertNull(library.getBookByTitle("Unknown"));

        TemplateGroup group = new TemplateGroup();
        for (int i = 0; i < 9; i++) {
            group.addItem(new TemplateItem());
        }
        TemplateGroup copy = group.copy();
        // Nine items copy to ten: one AdItem is inserted at index 4, and index 9 at the end is an
        // ordinary item.
        assertEquals(10, copy.getCount());
        assertTrue(copy.getItem(4) instanceof AdItem);
        assertFalse(copy.getItem(9) instanceof AdItem);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void wideScreensTakeNewAndV2WorksOnly() {
        TemplateItem page = new TemplateItem();
        // On a w600dp screen, a page with no work key is available, and so is a key with the v2
        // prefix. A key without the prefix, such as "123", is not.
        assertTrue(page.isAvailableOn(RuntimeEnvironment.getApplication()));
        page.workKey = "v2123";
        assertTrue(page.isAvailableOn(RuntimeEnvironment.getApplication()));
        page.workKey = "123";
        assertFalse(page.isAvailableOn(RuntimeEnvironment.getApplication()));
    }
}
