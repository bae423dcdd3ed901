/*
 * Keeps the app-wide catalogue of coloring books. The single instance, created by initialize,
 * starts a thread that builds one book per asset category, with a pinned more card last, and then
 * rebuilds My Works from saved records in the work folder. Template folders under the work
 * directory can become custom books, which addBook slots in before the card. addPageToMyWorks and
 * deletePage move pages into and out of My Works, swapping the matching item in the owning book
 * each time. Until the loader thread finishes, books is null, so lookups that walk it need loading
 * to have completed.
 */
package zodiac.signs.coloring.book.library;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.util.TemplateGroup;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

public class BookLibrary {

    /**
     * String keys for extras carrying a book name, a page index, a book and a page.
     */
    public static String EXTRA_BOOK_NAME = "BOOK_NAME";
    public static String EXTRA_PAGE_INDEX = "PAGE_INDEX";
    public static String EXTRA_BOOK = "BOOK";
    public static String EXTRA_PAGE = "PAGE";
    
    /**
     * Set once by initialize; getInstance returns null before that.
     */
    private static BookLibrary instance = null;

    /**
     * Asset folder names under library/, loaded in this order; each needs a key in
     * CATEGORY_TITLES, or its book gets a null name.
     */
    public static final String[] CATEGORIES = new String[] {"zodiac", "chinese_zodiac",
        "season", "alphabet", "zendala", "number", "floral", "mandala"};

    private static Map<String, String> CATEGORY_TITLES = new HashMap<String, String>();

    static {
        CATEGORY_TITLES.put("zodiac", "Zodiac");
        CATEGORY_TITLES.put("chinese_zodiac", "Chinese Zodiac");
        CATEGORY_TITLES.put("season", "Summer");
        CATEGORY_TITLES.put("floral", "Floral");
        CATEGORY_TITLES.put("mandala", "Mandala");
        CATEGORY_TITLES.put("zendala", "Zendala");
        CATEGORY_TITLES.put("alphabet", "Alphabet");
        CATEGORY_TITLES.put("number", "Number");
    }

    private Context context;

    /**
     * Loading runs on its own thread, so the constructor returns with books still null;
     * loadSavedPages starts only after loadAssetBooks finishes.
     */
    private BookLibrary(final Context context) {
        this.context = context;

        new Thread() {
            @Override
            public void run() {
                BookLibrary.this.loadAssetBooks();
                BookLibrary.this.loadSavedPages();
            }
        }.start();
    }

    public static Uri getBookUri(TemplateItem item, Context context) {
        // Needs initialize to have run and books to be loaded, since findBookById walks the list.
        // The path uses the book name in lower case, so Zodiac becomes zodiac; an unknown bookId
        // gives null.
        TemplateGroup book = instance.findBookById(item.bookId);
        if (book != null) {
            return Uri.parse("http://cdn.example/coloring/" + book.name.toLowerCase() + "/" + item.templateName + ".json");
        }
        return null;
    }
    
    public static Uri getPageUri(TemplateItem item, String sourceKey, Context context) {
        // Same lookup as getBookUri, with sourceKey as the last path segment instead of a json
        // file name.
        TemplateGroup book = instance.findBookById(item.bookId);
        if (book != null) {
            return Uri.parse("http://cdn.example/coloring/" + book.name.toLowerCase() + "/" + item.templateName + "/" + sourceKey);
        }
        return null;
    }

    public static void initialize(Context context) {
        if (BookLibrary.instance != null) {
            // A second call throws instead of replacing the instance and starting another loader
            // thread.
            throw new RuntimeException("Method can only be called once.");
        }
        BookLibrary.instance = new BookLibrary(context);
    }

    public static BookLibrary getInstance() {
        return BookLibrary.instance;
    }

    private List<TemplateGroup> books;
    private TemplateGroup myWorks;
    /**
     * Opaque blue as an Android ARGB int until setHighlightColor changes it.
     */
    private int highlightColor = 0xFF0000FF;

    /**
     * Only scanTemplates takes this lock, and only its read side.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock();

    public boolean loaded;
    /**
     * Set by loadTemplate right after it calls addBook.
     */
    public boolean templateAdded;

    /**
     * modified is set by addPageToMyWorks and deletePage and is never reset in this class.
     */
    public boolean modified, dirty;

    private void scanTemplates() {
        lock.readLock().lock();
        try {
            // Each subfolder of templates under the work directory becomes a custom book whose id
            // and folder are the folder name; mkdirs creates the templates folder when it is
            // absent.
            File templateDir = new File(ColoringWork.WORK_SAVE_DIR + File.separator + "templates");
            templateDir.mkdirs();
            if (templateDir.isDirectory()) {
                File[] templates = templateDir.listFiles();
                if (templates != null) {
                    for (File category : templates) {
                        if (category.isDirectory()) {
                            TemplateGroup book = new TemplateGroup();
                            String dirName = category.getName();
                            book.folder = dirName;
                            // A folder not listed in CATEGORY_TITLES gets a null name.
                            book.name = CATEGORY_TITLES.get(dirName);
                            book.id = dirName;
                            book.custom = true;

                            if (category.isDirectory()) {
                                File[] pages = category.listFiles();
                                if (pages != null) {
                                    for (File page : pages) {
                                        String fileName = page.getName();
                                        // Every .png except default.png becomes a page named
                                        // without its extension, with its absolute path kept in
                                        // extraInfo; default.png becomes the book's customPath
                                        // instead.
                                        if (fileName.endsWith(".png") && !fileName.equals("default.png")) {
                                            TemplateItem item = new TemplateItem();
                                            item.bookId = book.id;
                                            item.templateName = fileName.substring(0, fileName.length() - ".png".length());
                                            item.fileName = fileName;
                                            item.extraInfo = page.getAbsolutePath();

                                            book.addItem(item);
                                        }
                                        else if (fileName.endsWith(".png") && fileName.equals("default.png")) {
                                            book.customPath = page.getAbsolutePath();
                                        }
                                    }

                                    // addBook drops folders already present and does nothing until
                                    // the asset list exists.
                                    addBook(book);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            // The read lock is released even when scanning throws; the exception is discarded and
            // books added before the failure stay.
            lock.readLock().unlock();
        }
    }

    private TemplateGroup getOrCreateMyWorks() {
        if (myWorks == null) {
            // Created on first use: id -1 and local true keep it out of findBookById and
            // indexOfBook, and sortOrder is 0 against the asset books' 1.
            myWorks = new TemplateGroup();
            myWorks.id = "-1";
            myWorks.sortOrder = 0;
            myWorks.local = true;
            myWorks.name = ColoringApplication.getInstance().getString(R.string.myworks);
        }
        return myWorks;
    }

    public TemplateGroup getMyWorks() {
        // Null until a page has been added or deleted, since only getOrCreateMyWorks creates it.
        return myWorks;
    }

    public TemplateGroup getBook(int index) {
        // Out-of-range indexes give null instead of throwing; once loaded, index getBookCount() -
        // 1 is the more card.
        if (index < 0 || index >= books.size()) {
            return null;
        }
        return books.get(index);
    }

    public void loadTemplate(String dirName) {
        try {
            // Returns at once when a book with this folder is already listed, before touching the
            // disk; if books isn't loaded yet, this loop throws and the catch below ends the call
            // silently.
            for (TemplateGroup t : books) {
                if (dirName.equals(t.folder))
                    return;
            }
            File templateDir = new File(ColoringWork.WORK_SAVE_DIR + File.separator + "templates" + File.separator + dirName);
            // Creates the folder when missing, so an unknown name yields an empty custom book.
            templateDir.mkdirs();
            if (templateDir.isDirectory()) {
                TemplateGroup book = new TemplateGroup();
                String dirName2 = templateDir.getName();
                book.folder = dirName2;
                book.name = CATEGORY_TITLES.get(dirName2);
                book.id = dirName2;
                book.custom = true;

                if (templateDir.isDirectory()) {
                    File[] pages = templateDir.listFiles();
                    if (pages != null) {
                        for (File page : pages) {
                            String fileName = page.getName();
                            if (fileName.endsWith(".png") && !fileName.equals("default.png")) {
                                TemplateItem item = new TemplateItem();
                                item.bookId = book.id;
                                item.templateName = fileName.substring(0, fileName.length() - ".png".length());
                                item.fileName = fileName;
                                item.extraInfo = page.getAbsolutePath();

                                book.addItem(item);
                            }
                            else if (fileName.endsWith(".png") && fileName.equals("default.png")) {
                                book.customPath = page.getAbsolutePath();
                            }
                        }

                        addBook(book);
                        templateAdded = true;
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Inserts just before the last book, the pinned "more apps" card, so that card stays last. With
     * 8 asset books and the card the new one lands at index 8. Does nothing while fewer than two books exist or the folder is already
     * listed.
     */
    public void addBook(TemplateGroup t) {
        if (books == null || books.size() <= 1) {
            return;
        }
        for (TemplateGroup book : books) {
            if (t.folder.equals(book.folder))
                return;
        }

        books.add(books.size() - 1, t);
    }

    /**
     * Synchronized, as deletePage is, because the loader thread and UI callers can both change
     * My Works.
     */
    public synchronized void addPageToMyWorks(TemplateItem page) {
        modified = true;

        // The page goes into My Works first; then the asset book found by bookId swaps in the same
        // object through replaceItem. A bookId with no matching book only updates My Works.
        getOrCreateMyWorks().promoteItem(page);

        TemplateGroup book = findBookById(page.bookId);
        if (book != null) {
            book.replaceItem(page);
        }
    }

    public TemplateGroup getBookByTitle(String title) {
        // A null title or unloaded books give null; titles match exactly and case-sensitively, and
        // the first match wins.
        if (title == null || books == null) {
            return null;
        }

        for (TemplateGroup book : books) {
            if (title.equals(book.name)) {
                return book;
            }
        }

        return null;
    }

    public void loadAssetBooks() {
        // Replaces the whole list. A category with no asset folder still yields an empty book.
        // The list is built apart and published whole, as a copy-on-write list, so readers never
        // see it half built and additions never meet another thread's iteration.
        List<TemplateGroup> list = new LinkedList<TemplateGroup>();
        try {
            for (String category : CATEGORIES) {
                TemplateGroup book = new TemplateGroup();
                book.folder = category;
                book.name = CATEGORY_TITLES.get(category);
                book.sortOrder = 1;
                book.id = category;

                // AssetManager.list returns file names inside library/<category>, so aries.png
                // gives templateName aries.
                for (String path : context.getAssets().list("library/" + category)) {
                    if (path.endsWith(".png") && !path.equals("default.png")) {
                        TemplateItem item = new TemplateItem();
                        item.bookId = book.id;
                        item.templateName = path.substring(0, path.length() - ".png".length());
                        item.fileName = path;
                        book.addItem(item);
                    }
                }
                list.add(book);
            }
            // The "more apps" card stays last: addBook inserts before it.
            TemplateGroup more = new TemplateGroup();
            more.folder = "more";
            more.name = context.getString(R.string.title_more);
            more.id = "more";
            more.pinned = true;
            list.add(more);
            books = new CopyOnWriteArrayList<TemplateGroup>(list);
        }
        catch (IOException ex) {
            // On the loader thread this ends the thread, so loadSavedPages never runs and books
            // stays null.
            throw new RuntimeException(ex);
        }
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public synchronized void deletePage(TemplateItem t) {
        // Only pages with a saved work have files to remove; other pages leave everything
        // untouched, including modified.
        if (TextUtils.isEmpty(t.workKey)) {
            return;
        }
        modified = true;
        // Paths are taken while the item still holds its workKey and localPath, which are cleared
        // only further down.
        File image = new File(t.getLocalPath());
        if (image.exists()) {
            image.delete();
        }
        File json = new File(ColoringWork.getRecordJsonPath(t));
        if (json.exists()) {
            json.delete();
        }
        TemplateGroup myWorks = getOrCreateMyWorks();
        myWorks.removeItem(t);
        TemplateGroup book = findBookById(t.bookId);

        if (book != null) {
            // Clearing the work fields turns the item back into a plain template before it
            // replaces its entry in the owning book; the second call then passes whatever My Works
            // still holds for the same book and template name.
            t.workKey = null;
            t.localPath = null;
            book.replaceItem(t);
            book.replaceItem(myWorks.findItem(t.bookId, t.templateName));
        }
    }

    public TemplateGroup findBookById(String id) {
        // Skips local books, so My Works never matches, and returns the first book whose id equals
        // the given one; needs books loaded.
        for (TemplateGroup book : books) {
            if (!book.local && book.id.equals(id)) {
                return book;
            }
        }
        return null;
    }

    public void loadSavedPages() {
        File workDir = new File(ColoringWork.WORK_SAVE_DIR);
        File[] records = workDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // records are named <book>_<workKey>_<page>.json
                int p0 = filename.indexOf("_");
                // Requires a second underscore after the first, and p0 > 0 also rejects names that
                // start with one: zodiac_k1_aries.json has p0 6 and p1 9 and passes.
                int p1 = filename.indexOf("_", p0 + 1);
                return filename.endsWith(".json") && p0 > 0 && p1 > 0;
            }
        });
        if (records == null || records.length == 0) {
            return;
        }

        // Arrays.asList is backed by the array, so this sorts records in place, newest
        // lastModified first.
        Collections.sort(Arrays.asList(records), new Comparator() {

            public int compareFiles(File f0, File f1) {
                return Long.compare(f1.lastModified(), f0.lastModified());
            }

            @Override
            public int compare(Object object1, Object object2) {
                return compareFiles((File) object1, (File) object2);
            }
        });

        // Page image names in the work directory; a record is used only if its workKey has a .png
        // here.
        String[] pages = workDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".png");
            }
        });
        if (pages == null || pages.length == 0) {
            return;
        }
        List<String> pageList = Arrays.asList(pages);
        if (records != null) {
            // Walks from the end, so records go in oldest first and the newest is added to My
            // Works last.
            for (int ri = records.length - 1; ri >= 0; --ri) {
                String name = records[ri].getName();
                String folder = name.substring(0, name.indexOf("_"));
                // The name chinese_zodiac contains an underscore itself, so the folder is set by
                // hand and that underscore removed before the cuts below.
                // chinese_zodiac_k2_rat.json gives folder chinese_zodiac, workKey k2 and page rat.
                if (name.startsWith("chinese_zodiac")) {
                    folder = "chinese_zodiac";
                    name = name.replace("chinese_zodiac", "chinesezodiac");
                }
                name = name.substring(name.indexOf("_") + 1);

                // For zodiac_k1_aries.json, name is k1_aries.json after the first cut, so workKey
                // is k1 and pageName is aries.
                String workKey = name.substring(0, name.indexOf("_"));
                name = name.substring(name.indexOf("_") + 1);
                String pageName = name.substring(0, name.length() - ".json".length());

                if (pageList.contains(workKey + ".png")) {
                    TemplateItem item = new TemplateItem();
                    item.bookId = folder;
                    item.workKey = workKey;
                    item.templateName = pageName;
                    item.fileName = pageName + ".png";
                    // Points at the work's image, WORK_SAVE_DIR/k1.png in the example above.
                    item.localPath = ColoringWork.WORK_SAVE_DIR + "/" + workKey + ".png";

                    addPageToMyWorks(item);
                }
            }
        }
    }

    public int indexOfBook(String bookId) {
        // Starts at 0, so an unknown id returns the same index as the first book; local books
        // never match.
        int index = 0;
        for (int i = 0; i < books.size(); ++i) {
            if (!books.get(i).local && books.get(i).id.equals(bookId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int getBookCount() {
        // Counts the pinned more card too; throws if called before loading.
        return books.size();
    }

    /**
     * True unless My Works, the local book that sorts first, has items. It is kept out of the
     * books list.
     */
    public boolean isFirstBookEmpty() {
        return myWorks == null || myWorks.isEmpty();
    }

    public int getHighlightColor() {
        return highlightColor;
    }
}
