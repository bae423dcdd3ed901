/*
 * Starts view intents that open a package's store listing, or a social page whose intent comes
 * from the application's publish service.
 */
package zodiac.signs.coloring.book.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zodiac.signs.coloring.book.ColoringApplication;

/**
 * Opens an app's store page or the app's social page.
 */
public class MarketLauncher {

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Lets the call work from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFacebookPage(Context context) {
        context.startActivity(ColoringApplication.getInstance().getPublishService().buildFacebookIntent(context));
    }
}
