/*
 * Shows a single inspiration image at screen width. The image source string comes from the
 * launching intent under EXTRA_IDEA_DATA, which IdeaActivity fills when a tile is tapped. The
 * toolbar's up arrow finishes the screen.
 */
package zodiac.signs.coloring.book.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.util.DensityUtil;

public class IdeaDetailActivity extends BaseActivity {

    /**
     * This key is shared with IdeaActivity, which puts the tapped tile's image string under it.
     */
    public static final String EXTRA_IDEA_DATA = "idea_data";

    private static final String PUBLISH_ACTIONS = "publish_actions";

    private Toolbar toolbar;

    private ImageView ideaImageView;

    private String ideaImageUrl;

    private void refreshContent() {
    }

    private void loadImage() {
        // The image is bounded by a screen-width square. centerInside with onlyScaleDown keeps the
        // aspect ratio and never enlarges the source.
        final int size = DensityUtil.getScreenWidth(IdeaDetailActivity.this);

        // The memory policy means this bitmap is neither read from nor written to Picasso's memory
        // cache.
        ColoringApplication.getInstance().getPicasso()
                .load(ideaImageUrl)
                .resize(size, size)
                .centerInside()
                .onlyScaleDown()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.ic_idea_loading)
                .into(ideaImageView);
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_inspiration);

        ideaImageView = (ImageView) findViewById(R.id.ideaImageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_detail);

        if (getIntent() != null) {
            ideaImageUrl = getIntent().getStringExtra(EXTRA_IDEA_DATA);
        }

        // Must run before loadImage, because it looks up ideaImageView, which the load targets.
        setupToolbar();

        loadImage();

        refreshContent();

        // The attach here is paired with the detach in onDestroy.
        OptManager.getInstance().attach(this);
        OptManager.getInstance().setup(this, null);
    }

    @Override
    public void onDestroy() {

        OptManager.getInstance().detach(this);


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        refreshContent();
    }
}
