/*
 * Keeps one coloring session as a JSON-serializable record and builds the file paths for its PNG,
 * JSON, share and preview images. addItem and removeLastItem grow and shrink the step list. save
 * writes the current bitmap and this object's JSON, then registers the page in BookLibrary.
 * loadWork reads the JSON back with Gson. The async savers run on the one shared single-thread
 * executor and report on the caller's Handler thread. Every path hangs off the static directories,
 * so those must be set before anything here is used.
 */
package zodiac.signs.coloring.book.work;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;

/**
 * Gson serializes the public instance fields bookId, tplUrl, tplName, workId and workItems. It
 * skips the static fields by default, so the directories and executor are never written to JSON.
 */
public class ColoringWork implements Serializable
{
    /**
     * Base directory for every path here except the preview path. It must be assigned before any
     * path is built, because while it is null the string concatenation puts the text null into the
     * path.
     */
    public static String WORK_SAVE_DIR;
    /**
     * Only one thread, so queued saves and loads run one at a time in the order they were
     * submitted. FilterPreviewView.loadWork queues its image loads here too, so a load waits
     * behind pending saves.
     */
    public static final ExecutorService exec = Executors.newSingleThreadExecutor();
    public String bookId;
    public String tplUrl;
    public String tplName;
    public String workId;
    /**
     * This list is null in a fresh instance, and after loading JSON that holds no list. addItem
     * creates it on first use.
     */
    public List<WorkItem> workItems;
    /**
     * Used only by getRecordPreviewPath.
     */
    public static String SAVE_PNG_DIR;

    public interface SimpleCallback
    {
        void onDone();
    }
    public interface ResultCallback
    {
        void onResult(boolean bSuccess);
    }

    public ColoringWork()
    {
        // The id is the creation time in milliseconds as decimal text. It becomes part of the
        // names of this work's PNG and JSON files.
        workId = "" +System.currentTimeMillis();
    }

    public static String getPngUrl(String bookKey)
    {
        return "file://" +WORK_SAVE_DIR +"/" +bookKey +".png";
    }

    /**
     * The path joins its parts with underscores, e.g. dir "/d", book "b1", work "42", template
     * "aries" gives "/d/b1_42_aries.json". getJsonPath and getRecordJsonPath build the same form.
     */
    public static String buildJsonPath(String bookId, String workId, String tplName)
    {
        return WORK_SAVE_DIR +"/" +bookId +"_" +workId +"_" + tplName +".json";
    }

    /**
     * This is the buildJsonPath layout with record.workKey as the work id. Once save has set
     * workKey to workId, it names the same file as getJsonPath.
     */
    public static String getRecordJsonPath(TemplateItem record)
    {
        return WORK_SAVE_DIR +"/" +record.bookId +"_" +record.workKey +"_" +record.templateName +".json";
    }

    /**
     * Queues one BitmapWriter.saveBitmap call on the shared executor and passes recycle straight
     * through. When a callback is given, the boolean result is posted back to it.
     */
    public static void saveBitmapAsync(final Bitmap bitmap, final String path, final Bitmap.CompressFormat format, final boolean recycle,
                                       final ResultCallback callback)
    {
        // The no-argument Handler binds to the calling thread's Looper. So this must be called
        // from a thread that has one, and the callback runs on that thread.
        final Handler handler = new Handler();
        exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean bSuccess = BitmapWriter.saveBitmap(bitmap, path, format, recycle);
                if (callback != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(bSuccess);
                        }
                    });

                }
            }

        });
    }

    /**
     * Combines the drawing with its template through FilterRenderer.createBlackBorderBitmap and
     * writes the result as PNG to getRecordSharePath. It reports true only when loading, combining
     * and writing all succeed.
     */
    public static void saveCompositeToPng(final TemplateItem item, final ResultCallback callback)
    {
        final Handler handler = new Handler();
        exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Picasso's get() blocks and is refused on the main thread, which is why this
                    // whole body runs on the executor.
                    Bitmap drawBmp = Picasso.with(ColoringApplication.getInstance()).load(item.getDisplayUrl()).get();
                    // The template is loaded only after the drawing, because it is resized with
                    // centerInside to the drawing's width and height. That way both bitmaps have
                    // the same size before they are combined.
                    Bitmap tplBmp = Picasso.with(ColoringApplication.getInstance()).load(item.getTemplateUrl()).resize(drawBmp.getWidth(), drawBmp.getHeight()).centerInside().get();
                    Bitmap fixedBmp = FilterRenderer.createBlackBorderBitmap(ColoringApplication.getInstance(), drawBmp, tplBmp);
                    boolean written = BitmapWriter.saveBitmap(fixedBmp, getRecordSharePath(item), Bitmap.CompressFormat.PNG);
                    // The combined bitmap is recycled before the write result is checked, so it is
                    // freed whether or not the write worked.
                    fixedBmp.recycle();
                    if (!written)
                    {
                        throw new IOException("Could not write " + getRecordSharePath(item));
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including the IOException thrown for a failed write, posts
                    // false and returns, so the success post below is skipped.
                    if (callback != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(false);
                            }
                        });
                    }
                    return;
                }
                catch (Throwable t)
                {
                    // report the failure, then let errors propagate
                    if (callback != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(false);
                            }
                        });
                    }
                    throw t;
                }


                // Reached only when the try block finished without throwing.
                if (callback != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(true);
                        }
                    });
                }
            }

        });
    }

    public static String getRecordSharePath(TemplateItem item)
    {
        return WORK_SAVE_DIR +"/" +item.workKey +"_share.png";
    }

    /**
     * Builds the same path that getJsonPath would for these ids. It returns null when no such file
     * exists; otherwise it returns a new instance filled from the stored JSON.
     */
    public static ColoringWork loadWork(String bookId, String workId, String tplName)
    {
        String path = ColoringWork.buildJsonPath(bookId, workId, tplName);
        File jsonFile = new File(path);
        if (jsonFile.exists())
        {
            String json = BitmapWriter.readString(jsonFile);
            return new Gson().fromJson(json, ColoringWork.class);
        }
        return null;
    }

    /**
     * Follows the same steps and callback rules as saveCompositeToPng. The only difference is the
     * target: it writes to getRecordPreviewPath under SAVE_PNG_DIR.
     */
    public static void saveCompositePreview(final TemplateItem item, final ResultCallback callback)
    {
        final Handler handler = new Handler();
        ColoringWork.exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Bitmap drawBmp = Picasso.with(ColoringApplication.getInstance()).load(item.getDisplayUrl()).get();
                    Bitmap tplBmp = Picasso.with(ColoringApplication.getInstance()).load(item.getTemplateUrl()).resize(
                            drawBmp.getWidth(), drawBmp.getHeight()).centerInside().get();
                    Bitmap fixedBmp = FilterRenderer.createBlackBorderBitmap(ColoringApplication.getInstance(), drawBmp, tplBmp);
                    boolean written = BitmapWriter.saveBitmap(fixedBmp, getRecordPreviewPath(item), Bitmap.CompressFormat.PNG);
                    fixedBmp.recycle();
                    if (!written)
                    {
                        throw new IOException("Could not write " + getRecordPreviewPath(item));
                    }
                }
                catch (Exception e)
                {
                    if (callback != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(false);
                            }
                        });
                    }
                    return;
                }
                catch (Throwable t)
                {
                    // report the failure, then let errors propagate
                    if (callback != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(false);
                            }
                        });
                    }
                    throw t;
                }


                if (callback != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(true);
                        }
                    });
                }
            }
        });

    }

    public static String getRecordShareUrl(TemplateItem item)
    {
        return "file://" + WORK_SAVE_DIR +"/" +item.workKey +"_share.png";
    }

    /**
     * This is the only path under SAVE_PNG_DIR rather than WORK_SAVE_DIR.
     */
    public static String getRecordPreviewPath(TemplateItem item)
    {
        return SAVE_PNG_DIR +"/" + item.workKey +".png";
    }

    public String getWorkPngUrl()
    {
        return "file://" +WORK_SAVE_DIR +"/" +workId +".png";
    }

    /**
     * Synchronized with save and removeLastItem, so a step cannot be added while the list is being
     * serialized or trimmed.
     */
    public synchronized void addItem(int x, int y, int color, int preColor)
    {
        if (workItems == null)
        {
            workItems = new LinkedList<WorkItem>();
        }
        WorkItem item = new WorkItem();
        item.x = x;
        item.y = y;
        item.color = color;
        item.preColor = preColor;

        workItems.add(item);
    }

    /**
     * Holding the lock, it snapshots this object to JSON, writes the bitmap, then writes the JSON.
     * It returns false at the first failed write. The record is changed and added to BookLibrary
     * only after both writes succeed.
     */
    public synchronized boolean save(Bitmap bitmap, TemplateItem record)
    {
        String json = new Gson().toJson(this);
        // The PNG is written first, so if it fails no JSON is written and the record stays
        // untouched.
        boolean success =  BitmapWriter.saveBitmap(bitmap, getWorkPngPath(), Bitmap.CompressFormat.PNG);
        if (!success)
        {
            return false;
        }
        success = BitmapWriter.writeString(getJsonPath(), json);
        if (!success)
        {
            return false;
        }

        if (success)
        {
            // After this, getRecordJsonPath(record) equals getJsonPath(), and the record's local
            // path points at the PNG just written.
            record.workKey = workId;
            record.localPath = getWorkPngPath();
            BookLibrary.getInstance().addPageToMyWorks(record);
        }
        return true;
    }


    public String getWorkPngPath()
    {
        return WORK_SAVE_DIR +"/" +workId +".png";
    }


    public String getShareImagePath()
    {
        return WORK_SAVE_DIR +"/" +workId +"_share.png";
    }

    public String getJsonPath()
    {
        return WORK_SAVE_DIR +"/" +bookId +"_" +workId +"_" +tplName +".json";
    }

    /**
     * Removes and returns the newest step, so the caller gets its x, y, color and preColor. It
     * returns null when there are no steps.
     */
    public synchronized WorkItem removeLastItem()
    {
        if (workItems == null || workItems.isEmpty())
        {
            return null;
        }

        return workItems.remove(workItems.size()-1);
    }

}
