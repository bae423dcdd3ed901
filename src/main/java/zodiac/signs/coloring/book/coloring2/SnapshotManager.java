/*
 * Writes and looks up PNG snapshots of paintings, one file per key, in three subfolders: cfgg,
 * filter and temp. The singleton takes the app files directory in init, and getInstance throws
 * until init has run. Each lookup points either at that directory or at the external storage root;
 * external is chosen when useSdCard is true or baseDir is null. temp files always go to external
 * storage. clearFor wipes a painting's history together with its internal snapshots.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class SnapshotManager {
    private File baseDir;
    private static SnapshotManager instance = null;

    private SnapshotManager(File externalFilesDir) {
        baseDir = externalFilesDir;
    }

    private File writeSnapshot(String name, Bitmap bitmap, ToolMode type) {
        File file = null;
        // DEFAULT and any other mode write to internal cfgg, FILTER writes to internal filter, and
        // SHARING writes to external temp.
        switch (type) {
            case DEFAULT:
                file = getConfigFile(name, false);
                break;
            case FILTER:
                file = getFilterFile(name);
                break;
            case SHARING:
                file = getTempFile(name);
                break;
            default:
                file = getConfigFile(name, false);
                break;
        }
        // A failed write is only logged, and the File is returned either way, so the file may be
        // missing or partial.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.d("PaintingSnapshotManager", "createFileFromBitmap", e);
        }
        return file;
    }

    private File fileIn(String fileName, String whichDir, boolean useSdCard) {
        return new File(getDirectory(whichDir, useSdCard), fileName + ".png");
    }

    private void deleteFile(PaintingItem paintingItem, Context context, String target) {
        try {
            // Removes only the internal copy; a snapshot with the same key under external storage
            // stays.
            File file = fileIn(paintingItem.getKey(), target, false);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFilterFile(PaintingItem paintingItem, Context context) {
        deleteFile(paintingItem, context, "filter");
    }

    private void deleteConfigFile(PaintingItem paintingItem, Context context) {
        deleteFile(paintingItem, context, "cfgg");
    }

    private File getDirectory(String directory, boolean useSdCard) {
        // mkdir creates only the last folder, so the base directory must already exist.
        File base = baseDir == null || useSdCard ? Environment.getExternalStorageDirectory() : baseDir;
        File localBase = new File(base + File.separator + directory);
        if (!localBase.exists()) {
            localBase.mkdir();
        }
        return localBase;
    }

    /**
     * Throws until init has run.
     */
    public static SnapshotManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() first");
        }
        return instance;
    }

    public static void init(Context ctx) {
        instance = new SnapshotManager(ctx.getFilesDir());
    }

    private boolean configExists(String filePrefix, boolean useSdCard) {
        return getConfigFile(filePrefix, useSdCard).exists();
    }

    private boolean filterExists(String filePrefix, boolean useSdCard) {
        return getFilterFileIn(filePrefix, useSdCard).exists();
    }

    public File getConfigFile(String fileName, boolean useSdCard) {
        return fileIn(fileName, "cfgg", useSdCard);
    }

    public File getFilterFile(String fileName) {
        return fileIn(fileName, "filter", false);
    }

    public File getFilterFileIn(String fileName, boolean useSdCard) {
        return fileIn(fileName, "filter", useSdCard);
    }

    public File getTempFile(String fileName) {
        return fileIn(fileName, "temp", true);
    }

    public File saveAsDefault(String fileName, Bitmap bitmap) {
        return writeSnapshot(fileName, bitmap, ToolMode.DEFAULT);
    }

    public File saveAsFilter(String fileName, Bitmap bitmap) {
        return writeSnapshot(fileName, bitmap, ToolMode.FILTER);
    }

    public File saveAsExport(String fileName, Bitmap bitmap) {
        return writeSnapshot(fileName, bitmap, ToolMode.SHARING);
    }

    /**
     * Deletes each entry of the external temp folder, the folder saveAsExport writes to.
     */
    public void clearTemp() {
        File dir = getDirectory("temp", true);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    public void clearFor(PaintingItem paintingItem, Context context) {
        // getHistory loads the history first, so its lists exist before clear empties them and
        // deletes the history file.
        paintingItem.getHistory().clear(context);
        deleteConfigFile(paintingItem, context);
        deleteFilterFile(paintingItem, context);
    }

    public boolean hasConfigSaved(PaintingItem paintingItem) {
        // Needs a non-empty raw history and a cfgg snapshot in either location. hasConfig checks
        // only the internal snapshot and ignores history.
        return !paintingItem.getHistory().isEmpty() &&
                (configExists(paintingItem.getKey(), false) || configExists(paintingItem.getKey(), true));
    }

    public boolean hasConfig(String key) {
        return configExists(key, false);
    }

    public boolean hasFilterSaved(PaintingItem paintingItem) {
        // Same rule as hasConfigSaved, applied to the filter folder.
        return !paintingItem.getHistory().isEmpty() &&
                (filterExists(paintingItem.getKey(), false) || filterExists(paintingItem.getKey(), true));
    }

}
