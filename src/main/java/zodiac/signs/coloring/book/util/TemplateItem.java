/*
 * Serializable description of one coloring template in a book, plus the work key and local image
 * path of a user's coloring of it. URLs come from the owning book, found in BookLibrary by bookId,
 * and work paths come from ColoringWork once a work key is set. Identity rests on templateName,
 * bookId and workKey.
 */
package zodiac.signs.coloring.book.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import zodiac.signs.coloring.book.coloring2.ColoringImageSource;
import zodiac.signs.coloring.book.coloring2.PaintingItem;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.work.ColoringWork;

public class TemplateItem implements Serializable {
    public String templateName;
    public String fileName;
    public String bookId;
    public String extraInfo;
    public String workKey;
    public String localPath;
    public boolean hidden;

    public boolean isAvailableOn(Context context) {
        // Needs Honeycomb or later, a screen wider than 480 dp, and either no work key or one
        // starting with "v2".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && DensityUtil.getScreenWidthDp(context) > 480
                && (TextUtils.isEmpty(workKey) || workKey.startsWith("v2"));
    }

    public String getDisplayUrl() {
        // A saved local image, when present, wins over the template's own URL.
        return TextUtils.isEmpty(localPath) ? getTemplateUrl() : "file://" + localPath;
    }

    public String getTemplateUrl() {
        BookLibrary library = BookLibrary.getInstance();
        if (library.findBookById(bookId).custom) {
            return "file://" + ColoringWork.WORK_SAVE_DIR + File.separator + "templates/" + library.findBookById(bookId).folder + "/" + fileName;
        } else {
            return "file:///android_asset/library/" + library.findBookById(bookId).folder + "/" + fileName;
        }
    }

    public PaintingItem createPaintingItem(Context context) {
        return new PaintingItem(new ColoringImageSource(this), this, context);
    }

    /**
     * Copies name, file, book, work key and local path; extraInfo and hidden stay as they were.
     */
    public void copyFrom(TemplateItem srcItem) {
        templateName = srcItem.templateName;
        fileName = srcItem.fileName;
        bookId = srcItem.bookId;
        workKey = srcItem.workKey;
        localPath = srcItem.localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getWorkDir() {
        return TextUtils.isEmpty(workKey) ? null : ColoringWork.getRecordShareUrl(this);
    }

    public String getWorkFile() {
        return TextUtils.isEmpty(workKey) ? null : ColoringWork.getRecordSharePath(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TemplateItem that = (TemplateItem) o;

        if (!templateName.equals(that.templateName)) return false;
        if (!bookId.equals(that.bookId)) return false;
        return !(workKey != null ? !workKey.equals(that.workKey) : that.workKey != null);

    }

    @Override
    public int hashCode() {
        int result = templateName.hashCode();
        result = 31 * result + bookId.hashCode();
        result = 31 * result + (workKey != null ? workKey.hashCode() : 0);
        return result;
    }
}
