/*
 * Checks the more-apps list on three entries. An app the package manager reports as installed
 * shows an open view instead of a download button. Tapping the installed entry launches it, and
 * tapping another opens its store page.
 */
package zodiac.signs.coloring.book.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void installedAppOpensAndAnotherGoesToTheStore() {
        Robo.awaitLibrary();
        String installed = "com.colorfeel.mandalas.coloring";
        // The probe is built without setup only to reach the package manager, so the fake app is
        // installed before the real screen reads it.
        MoreActivity probe = Robolectric.buildActivity(MoreActivity.class).get();
        ShadowPackageManager packages = shadowOf(probe.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = installed;
        packages.installPackage(info);
        ComponentName main = new ComponentName(installed, installed + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter lets a launch intent for the package resolve to the
        // registered component.
        packages.addIntentFilterForActivity(main, filter);

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        RecyclerView list = more.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Coloring Games", ((TextView) first.findViewById(R.id.patchTextView)).getText().toString());
        // The first entry is not installed, so it shows the download button; the second is the
        // installed one.
        assertEquals(View.VISIBLE, first.findViewById(R.id.patchDownloadBtn).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.openView).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.patchDownloadBtn).getVisibility());

        second.performClick();
        // Only the package of the launched component is checked, not its class.
        assertEquals(installed, shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
        first.performClick();
        assertEquals("market://details?id=com.mygoodpp.coloring", shadowOf(more).getNextStartedActivity().getDataString());
    }
}
