/*
 * Sets up app-wide state when the process starts and exposes it through a static instance.
 * onCreate picks a work directory and a picture directory, preferring external storage and falling
 * back to internal files, and copies both paths into ColoringWork. In the main process only, it
 * initializes BookLibrary and binds PublishService, whose binder is kept once the connection
 * arrives. It then builds a Picasso on a three-thread pool, opens the shared preferences and
 * initializes OptSdk. The typed preference accessors and the flag getters and setters all read or
 * write that one preferences file.
 */
package zodiac.signs.coloring.book;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.bestapp.opt.api.OptSdk;

import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.IdeaImgItem;
import zodiac.signs.coloring.book.work.ColoringWork;

public class ColoringApplication extends Application implements ServiceConnection {

    /**
     * Assigned at the very start of onCreate and null before it.
     */
    private static ColoringApplication instance;

    public static String workDir;
    public static String picDir;

    /**
     * These three threads do Picasso's image loading.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private Picasso picasso;
    /**
     * Assigned in onCreate, so the preference accessors must not be called before then.
     */
    private SharedPreferences prefs = null;

    /**
     * Stays null until onServiceConnected runs, and stays null in any non-main process, which
     * never binds.
     */
    private PublishService publishService;
    /**
     * Held only in memory for the life of the process and replaced as a whole by setIdeaImgItems.
     */
    private List<IdeaImgItem> ideaImgItems;

    /**
     * Scans the running processes for the one with this pid and returns null if the list is null
     * or nothing matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static ColoringApplication getInstance() {
        return instance;
    }

    private void initWorkDir() {
        workDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "zodiac_coloring";
        File dirFile = new File(workDir);
        dirFile.mkdirs();
        // Checks isDirectory instead of the mkdirs result because mkdirs also returns false when
        // the directory already exists.
        if (!dirFile.isDirectory()) {
            workDir = getFilesDir().getPath() + File.separator + "zodiac_coloring";
            new File(workDir).mkdirs();
        }
        new File(workDir).mkdirs();
    }

    private void initPicDir() {
        // Built from workDir, so this must run after initWorkDir.
        picDir = workDir + File.separator + "pics";
        File dirFile = new File(picDir);
        dirFile.mkdirs();
        if (!dirFile.isDirectory()) {
            picDir = getFilesDir().getPath() + File.separator + "zodiac_coloring" + File.separator + "pics";
            new File(picDir).mkdirs();
        }
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public int getIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getStringOrNull(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean getBooleanOrFalse(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes to storage before returning, so the value is saved by the time the call
        // ends.
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public void setAccessToken(String token) {
        putString("access_token", token);
    }

    public String getAccessToken() {
        return getStringOrNull("access_token");
    }

    public void setShowColorTip(boolean showColorTip) {
        putBoolean("show_color_tip_view", showColorTip);
    }

    public void setShowComment(boolean showComment) {
        putBoolean("show_comment", showComment);
    }

    public void setShowLikeOnFb(boolean showLikeOnFb) {
        putBoolean("show_like_on_fb", showLikeOnFb);
    }

    public boolean isShowComment() {
        return getBoolean("show_comment", false);
    }

    public boolean isShowLikeOnFb() {
        return getBoolean("show_like_on_fb", false);
    }

    public boolean isShowColorTip() {
        // The colour tip defaults to shown, while the comment and like flags default to hidden.
        return getBoolean("show_color_tip_view", true);
    }

    public boolean isMainProcess() {
        String processName = getProcessName(this, android.os.Process.myPid());
        // An unknown process name counts as not the main process.
        return processName != null ? processName.equals(getPackageName()) : false;
    }

    public PublishService getPublishService() {
        return publishService;
    }

    public List<IdeaImgItem> getIdeaImgItems() {
        return this.ideaImgItems;
    }

    public void setIdeaImgItems(List<IdeaImgItem> items) {
        this.ideaImgItems = items;
    }

    @Override
    public void onCreate() {
        // Set before anything else so that getInstance already returns this object while onCreate
        // is still running.
        ColoringApplication.instance = this;
        super.onCreate();

        initWorkDir();
        initPicDir();

        // Both directories are chosen before their paths are copied into ColoringWork.
        ColoringWork.WORK_SAVE_DIR = workDir;
        ColoringWork.SAVE_PNG_DIR = picDir;

        if (isMainProcess()) {
            BookLibrary.initialize(this);

            // BIND_AUTO_CREATE starts the service if needed, but the binder arrives
            // asynchronously, so getPublishService returns null until onServiceConnected has run.
            bindService(new Intent(this, PublishService.class), this, BIND_AUTO_CREATE);
        }

        picasso = new Picasso.Builder(this).executor(executor).build();
        // The file is named after the package and opened in multi-process mode so that the app's
        // other processes read the same values.
        prefs = getSharedPreferences(getPackageName(), MODE_MULTI_PROCESS);

        OptSdk.getInstance().init(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because onBind always returns a LocalBinder in this same process.
        PublishService.LocalBinder localBinder = (PublishService.LocalBinder) service;
        publishService = localBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
