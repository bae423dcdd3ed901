/*
 * Runs a bound service whose binder hands the service object directly to callers in the same
 * process. buildFacebookIntent chooses how to open a Facebook page: it uses an app URI when the
 * Facebook app is installed and a web URL when it is not. showShareNotification posts a success or
 * failure notification that opens that intent when tapped.
 */
package zodiac.signs.coloring.book;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class PublishService extends Service {

    public static final String FB_APP_ID = "YOUR_FB_APP_ID";

    public class LocalBinder extends Binder {
        public PublishService getService() {
            return PublishService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, and every binder returns this same service instance.
        return new LocalBinder();
    }


    public Intent buildFacebookIntent(Context context) {
        Intent facebookIntent;
        try {
            // getPackageInfo throws when the package is not installed, so control moves to the
            // catch and the web URL is used instead.
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // the installed Facebook app's version decides which URI scheme opens the page
            if (versionCode >= 3002850) {
                facebookIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/SamplePage-" + FB_APP_ID));
            } else {
                facebookIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + FB_APP_ID));
            }
        } catch (Exception e) { //facebook app not installed
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/SamplePage-" + FB_APP_ID));
        }
        return facebookIntent;
    }


    public void showShareNotification(boolean success) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // The success flag chooses both the title and the body text.
        String title = success ? getString(R.string.share_success) : getString(R.string.share_fail);
        String message = success ? getString(R.string.shared_to_colorfeel) : getString(R.string.share_to_colorfeel_fail);

        builder.setContentTitle(title)
                .setContentText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);


        Intent resultIntent = buildFacebookIntent(ColoringApplication.getInstance());
        // NEW_TASK is set because the activity is started from a notification and not from inside
        // an activity.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ColoringApplication.getInstance(), 0, resultIntent, 0);
        builder.setContentIntent(resultPendingIntent);
        // Auto-cancel dismisses the notification once it has been tapped.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Notification notification = builder.build();
        // Every notification uses id 0, so each new one replaces the one before it.
        notificationManager.notify(0, notification);
    }

}
