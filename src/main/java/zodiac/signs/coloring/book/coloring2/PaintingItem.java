/*
 * Binds a page source to its work record and to that work's paint history. The history object is
 * created up front but read from disk lazily. getHistory and hasHistory load it whenever it has
 * been neither read nor saved, so the load repeats until a history file exists. The protected
 * constructor gives the history a parent whose file is copied in on the first load.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.BitmapWriter;
import zodiac.signs.coloring.book.work.ColoringWork;

public class PaintingItem {
    private TemplateItem workRecord;
    private PageSource source;
    private String tag;
    private PaintHistory history;
    private Context context;

    public PaintingItem(PageSource pageSource, TemplateItem workRecord, Context context) {
        this.source = pageSource;
        this.workRecord = workRecord;
        this.context = context;
        history = new PaintHistory(pageSource.getName(), workRecord);
        tag = null;
    }

    protected PaintingItem(PageSource pageSource, TemplateItem workRecord, Context context, PaintHistory paintHistory) {
        this.source = pageSource;
        this.workRecord = workRecord;
        this.context = context;
        history = new PaintHistory(pageSource.getName(), workRecord, paintHistory);
        tag = null;
    }

    public boolean isReadOnly() {
        return false;
    }

    public Uri persist(Bitmap bitmap){
        BitmapWriter.saveBitmap(bitmap, getSavePath(), Bitmap.CompressFormat.PNG);
        // localPath is set before addPageToMyWorks, so the library entry points at the PNG just
        // written.
        workRecord.localPath = getSavePath();
        BookLibrary.getInstance().addPageToMyWorks(workRecord);

        // Drops Picasso's cached image for the work's display URL, so views that show it load the
        // new file.
        com.squareup.picasso.Picasso.with(ColoringApplication.getInstance()).invalidate(workRecord.getDisplayUrl());
        return Uri.parse(getSaveUri());
    }

    public PageSource getSource() {
        return source;
    }

    public TemplateItem getWork(){
        return workRecord;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSavePath() {
        return ColoringWork.WORK_SAVE_DIR + "/" + workRecord.workKey + ".png";
    }
    public String getSaveUri() {
        return "file://" + ColoringWork.WORK_SAVE_DIR + "/" + workRecord.workKey + ".png";
    }

    public boolean isSourceEmpty() {
        return source.isEmpty();
    }

    public String getSourceKey() {
        return source.getName();
    }

    public String getKey() {
        return getSourceKey();
    }

    public Uri getSourceUri() {
        return source.getUri();
    }

    public Bitmap getSourceBitmap() {
        return source.getBitmap();
    }

    public String getTag() {
        return tag;
    }

    public PaintHistory getHistory() {
        if (!history.isSaved())
            history.load(context);
        return history;
    }

    public boolean hasHistory() {
        if (!history.isSaved())
            history.load(context);
        // True only while some paint is still in effect; a history in which every paint was undone
        // reports false.
        return history.size() > 0;
    }

    public boolean isTextify(){
        return getSourceKey().contains("textify");
    }
}
