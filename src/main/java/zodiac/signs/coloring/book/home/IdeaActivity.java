/*
 * Shows a two-column grid of inspiration images listed in a bundled JSON asset, with a toolbar
 * that offers going back and a rate prompt. loadIdeas parses the asset once into a list cached on
 * the application object, then hands that list to IdeaAdapter. The adapter copies the list and
 * binds each entry as a square, center-cropped tile through the application's Picasso instance.
 * Tapping a tile passes its image string to IdeaDetailActivity. The progress view and the empty
 * view are toggled around loading.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.GridSpacingDecoration;
import zodiac.signs.coloring.book.util.IdeaImgItem;
import zodiac.signs.coloring.book.util.MarketLauncher;

public class IdeaActivity extends BaseActivity {

    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private IdeaAdapter adapter;

    private ProgressBar progressBar;
    private RelativeLayout emptyView;

    private void refreshView() {
    }

    /**
     * Uses the same layout as the home screen's exit prompt, but cancel here only dismisses. The
     * comment button sets the same show-comment flag that the home screen reads on back.
     */
    private void showRateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.exit_app_comment);
        dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MarketLauncher.openMarket(IdeaActivity.this, getPackageName());
                ColoringApplication.getInstance().setShowComment(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout. The up
     * arrow is shown and the home logo hidden.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_inspiration);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        int spanCount = 2;
        int spacing = DensityUtil.dpToPx(this, 16.0f);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
        // The grid uses the same span count as the spacing decoration, so the decoration's column
        // math matches the layout.
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no list and reports zero items until setItems is called.
        adapter = new IdeaAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rate_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to super's result.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            case R.id.rateButton:
                showRateDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Does nothing when called before initViews has found the progress bar.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews expects toolbar, progress_bar, empty_view and recyclerView ids in this shared
        // layout.
        setContentView(R.layout.activity_detial);

        initViews();

        // Progress is shown before loading. loadIdeas hides it only when it completes without an
        // exception.
        setProgressVisible(true);

        loadIdeas();

        OptManager.getInstance().attach(this);
        OptManager.getInstance().setup(this, null);

        refreshView();
    }

    @Override
    public void onDestroy() {

        OptManager.getInstance().detach(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeScreen();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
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

        refreshView();
    }

    public void loadIdeas() {

        // If reading or parsing throws, the empty catch leaves the progress bar visible and the
        // grid empty.
        try {
            String ideaData = null;

            List<IdeaImgItem> dataItems = null;

            // The parsed list is cached on the application, so later openings of this screen skip
            // reading the asset and parsing it.
            if (ColoringApplication.getInstance().getIdeaImgItems() == null) {
                ideaData = DensityUtil.readStream(getAssets().open("idealist.json"));

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type
                // List<IdeaImgItem> at runtime for Gson.
                dataItems = gson.fromJson(ideaData, new TypeToken<List<IdeaImgItem>>() {}.getType());
                ColoringApplication.getInstance().setIdeaImgItems(dataItems);
            }

            // Reads the list back from the application, covering both the freshly parsed case and
            // the cached case.
            adapter.setItems(ColoringApplication.getInstance().getIdeaImgItems());
            setProgressVisible(false);
            setEmptyVisible(false);

        } catch (java.lang.Exception ex) {
        }
    }

    class IdeaViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public IdeaViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    class IdeaAdapter extends RecyclerView.Adapter {

        List<IdeaImgItem> items;

        @Override
        public int getItemCount() {
            // Returns 0 before the first setItems call.
            return items != null ? items.size() : 0;
        }

        public IdeaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Each tile is half the screen width minus 24 dp. At 1080 px and a density of 3 this
            // gives 540 - 72 = 468 px square.
            final int size = DensityUtil.getScreenWidth(IdeaActivity.this) / 2 - DensityUtil.dpToPx(IdeaActivity.this, 24.0f);
            ImageView imageView = new ImageView(IdeaActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new IdeaViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((IdeaViewHolder) holder, position);
        }

        /**
         * Copies the elements into the adapter's own list, so the cached list is not mutated by
         * clear(). A null argument makes addAll throw.
         */
        public void setItems(List<IdeaImgItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void bindItem(IdeaViewHolder viewHolder, int position) {

            final IdeaImgItem item = items.get(position);

            final int size = DensityUtil.getScreenWidth(IdeaActivity.this) / 2 - DensityUtil.dpToPx(IdeaActivity.this, 24.0f);

            // Resized to the same square as the tile and center-cropped, so the bitmap fills the
            // tile, matching its CENTER_CROP scale type.
            ColoringApplication.getInstance().getPicasso()
                    .load(item.idea_image)
                    .placeholder(R.drawable.ic_idea_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(size, size)
                    .centerCrop()
                    .into(viewHolder.imageView);

            // The listener is replaced on each bind because holders are recycled. It captures this
            // position's item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(IdeaActivity.this, IdeaDetailActivity.class);
                    intent.putExtra(IdeaDetailActivity.EXTRA_IDEA_DATA, item.idea_image);
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
