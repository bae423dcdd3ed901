/*
 * Static helpers that read display metrics for pixel and dp sizes, read a stream fully into a
 * string, check whether a package is installed, and start ACTION_SEND intents for a PNG image,
 * either aimed at one package or through the system chooser.
 */
package zodiac.signs.coloring.book.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen sizes, unit conversion, text reading and share intents used across the screens.
 */
public class DensityUtil {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        // The whole stream is held in memory before decoding, so UTF-8 characters split across
        // 4096-byte reads are decoded whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Runs even when a read throws, so callers never close the stream themselves.
            in.close();
        }
        return out.toString("UTF-8");
    }

    public static int getScreenWidth(Context context) {
        // Current display metrics, so the width follows the orientation at the time of the call.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncated to whole dp: 1080 px at density 2.625 gives 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the image straight to one app, with the text beside it.
     */
    public static void shareWithApp(Context context, Uri imageUri, String packageName, String text) {
        Intent intent = buildShareIntent(imageUri);
        // Limits delivery to that package; if it is absent, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void shareWithChooser(Context context, Uri imageUri) {
        // No chooser title and no text extra; only the image is sent.
        context.startActivity(Intent.createChooser(buildShareIntent(imageUri), null));
    }

    private static Intent buildShareIntent(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Typed image/png whatever the Uri actually holds.
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return intent;
    }
}
