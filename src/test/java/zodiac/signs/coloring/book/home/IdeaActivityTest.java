/*
 * Tests the ideas screens. With bundled ideas, the list holds three items, tapping one opens a
 * detail screen with its picture's asset path, and the rate menu item shows a dialog that opens
 * the store. IdeaPictureActivity takes a list URL from its extra. A MockWebServer rule serves a
 * JSON array of idea_image names, a 404 or an empty array, to check the list, the derived picture
 * URLs and the empty view.
 */
package zodiac.signs.coloring.book.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.Robo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdeaActivityTest {

    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void bundledIdeasOpenInTheDetailAndTheRateDialogRates() {
        Robo.awaitLibrary();
        IdeaActivity ideas = Robolectric.buildActivity(IdeaActivity.class).setup().get();
        RecyclerView list = ideas.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Bundled ideas need no download, so the progress bar is already hidden.
        assertEquals(View.GONE, ideas.findViewById(R.id.progress_bar).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(ideas).getNextStartedActivity();
        // Position 1 maps to the second bundled picture.
        assertEquals("file:///android_asset/idea/idea2.png", intent.getStringExtra(IdeaDetailActivity.EXTRA_IDEA_DATA));
        IdeaDetailActivity detail = Robolectric.buildActivity(IdeaDetailActivity.class, intent).setup().get();
        ImageView picture = detail.findViewById(R.id.ideaImageView);
        // the 240 px picture, no longer the placeholder
        Robo.await(() -> picture.getDrawable().getIntrinsicWidth() == 240);

        ideas.onOptionsItemSelected(new RoboMenuItem(R.id.rateButton));
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.commentButton).performClick();
        assertEquals("market://details?id=zodiac.signs.coloring.book", shadowOf(ideas).getNextStartedActivity().getDataString());
        assertTrue(ColoringApplication.getInstance().isShowComment());
    }

    private static IdeaPictureActivity openList(String url) {
        Robo.awaitLibrary();
        return Robolectric.buildActivity(IdeaPictureActivity.class,
                new Intent().putExtra(IdeaPictureActivity.ideaUriKey, url)).setup().get();
    }

    @Test
    public void ideaListFromAServerListsItsPictures() throws Exception {
        // Each entry carries only the image file name, not a full URL.
        server.enqueue(new MockResponse().setBody("[{\"idea_image\":\"a.png\"},{\"idea_image\":\"b.png\"}]"));
        String url = server.url("/ideas/spring.json").toString();
        IdeaPictureActivity activity = openList(url);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Robo.await(() -> list.getAdapter().getItemCount() == 2);
        // takeRequest confirms the list was fetched from the path given in the extra.
        assertEquals("/ideas/spring.json", server.takeRequest().getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The picture URL comes from the list URL with ".json" dropped, used as a folder:
        // /ideas/spring.json and b.png give /ideas/spring/b.png.
        assertEquals(server.url("/ideas/spring/b.png").toString(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(IdeaDetailActivity.EXTRA_IDEA_DATA));
    }

    @Test
    public void ideaListThatIsNotThereShowsTheEmptyView() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        IdeaPictureActivity activity = openList(server.url("/ideas/none.json").toString());
        // A 404 ends loading with the empty view shown, the progress bar hidden and the empty
        // title text set.
        Robo.await(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.empty_idea_title),
                ((TextView) activity.findViewById(R.id.emptyTextView)).getText().toString());

        // an empty list shows it too
        server.enqueue(new MockResponse().setBody("[]"));
        IdeaPictureActivity none = openList(server.url("/ideas/empty.json").toString());
        Robo.await(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.progress_bar).getVisibility());
    }
}
