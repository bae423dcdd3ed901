/*
 * Shows a two-column grid of inspiration images listed in a remote JSON file whose URL arrives in
 * the launching intent under ideaUriKey. onCreate builds the views, shows the progress bar and
 * calls loadIdeas, which fetches the list through HttpUtil. The callback posts every view change
 * back with runOnUiThread, then either hands the parsed items to IdeaAdapter or hides the progress
 * bar and shows the empty view. IdeaAdapter builds each image URL from jsonUrl and the item's
 * idea_image and loads it with the application's shared Picasso. A tap on a cell opens
 * IdeaDetailActivity with that URL.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.GridSpacingDecoration;
import zodiac.signs.coloring.book.util.HttpUtil;
import zodiac.signs.coloring.book.util.IdeaImgItem;
import zodiac.signs.coloring.book.util.TemplateItem;

public class IdeaPictureActivity extends BaseActivity {

    /**
     * Intent extra key for the URL of the ideas JSON file; onCreate reads it once into jsonUrl.
     */
    public static String ideaUriKey = "IDEA_URI_KEY";
    private TemplateItem selectedIdea;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private IdeaAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private TextView emptyTextView;
    /**
     * URL of the ideas list, also the base of every image URL, since bindIdea cuts off its last
     * five characters (the length of ".json") and appends a folder path.
     */
    private String jsonUrl;

    private void refresh() {
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_inspiration);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        emptyTextView.setText(R.string.empty_idea_title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The one spanCount feeds both the decoration and the GridLayoutManager, so the spacing is
        // computed for the same two columns the manager lays out.
        int spanCount = 2;
        int spacing = DensityUtil.dpToPx(this, 16.0F);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
        GridLayoutManager layoutManager = new GridLayoutManager(this,spanCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IdeaAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The null check lets this be called before initViews has found the views without throwing.
     */
    public void setProgressVisible(boolean visible) {
        if(progressBar != null) {
            progressBar.setVisibility(visible? View.VISIBLE:View.GONE);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if(emptyView != null) {
            emptyView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);

        selectedIdea = (TemplateItem) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);
        jsonUrl = getIntent().getStringExtra(ideaUriKey);
        initViews();
        // The progress bar stays up until the fetch callback hides it, on both the success and the
        // failure paths.
        setProgressVisible(true);
        loadIdeas();
        refresh();

        // attach here is paired with detach in onDestroy, before super.onDestroy runs.
        OptManager.getInstance().attach(this);
        OptManager.getInstance().start(this,null);
    }

    @Override
    public void onDestroy() {
        OptManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The Up arrow enabled in initViews closes the screen; the call still falls through to
            // the superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause () {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume pairs with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        refresh();
    }

    public void loadIdeas() {
        HttpUtil.fetch(jsonUrl, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // View changes are posted to the UI thread, and any exception they throw is
                // swallowed, so a failed fetch never propagates out of the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setProgressVisible(false);
                            setEmptyVisible(true);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Only HTTP 200 with at least one idea fills the grid. Any other status, an
                    // empty list or a body that does not parse hides the progress bar and shows
                    // the empty view.
                    if (response.code() == 200) {
                        // Reads the whole body into one string before parsing.
                        String json = response.body().string();
                        Gson gson = new Gson();
                        Type resultType = new TypeToken<List<IdeaImgItem>>() {
                        }.getType();

                        // items is final so the Runnable below can capture it.
                        final List<IdeaImgItem> items = gson.fromJson(json, resultType);
                        if (items != null && items.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setIdeas(items);
                                    setProgressVisible(false);
                                    setEmptyVisible(false);
                                }
                            });
                        } else {
                            // A null or empty list reuses onFailure, with a null exception, to
                            // show the empty view.
                            onFailure(response.request(), null);
                        }
                    } else {
                        // A non-200 body is never read, so it is closed here.
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setProgressVisible(false);
                                    setEmptyVisible(true);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Wraps any exception in an IOException so it fits onFailure's parameter type.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    class IdeaAdapter extends RecyclerView.Adapter {

        /**
         * Owned by the adapter; setIdeas copies into it instead of keeping the caller's list.
         */
        List<IdeaImgItem> ideas = new ArrayList<IdeaImgItem>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindIdea((IdeaImageHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ideas.size();
        }

        /**
         * Update ideas data
         */
        public void setIdeas(List<IdeaImgItem> data) {
            // Clear, addAll, then notify, all on the UI thread because loadIdeas calls this only
            // from runOnUiThread.
            this.ideas.clear();
            this.ideas.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Create idea's ImageHolder
         */
        public IdeaImageHolder createHolder(ViewGroup parent, int viewType) {
            // Square cell of half the screen width minus 24dp; on a 1080px screen where 24dp is
            // 72px that is 540 − 72 = 468px per side.
            int size = DensityUtil.getScreenWidth(IdeaPictureActivity.this)/2 - DensityUtil.dpToPx(IdeaPictureActivity.this,24.0F);
            ImageView imageView = new ImageView(IdeaPictureActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return new IdeaImageHolder(imageView);
        }

        public void bindIdea(IdeaImageHolder holder, int position) {
            // Bitmaps are decoded at half the screen width square, a little larger than the cell,
            // then centre-cropped; RGB_565 uses two bytes per pixel instead of four.
            final int width = DensityUtil.getScreenWidth(IdeaPictureActivity.this)/2;
            final IdeaImgItem item = ideas.get(position);
            // Images sit in a folder named like the json file without its extension
            final String imageUrl = jsonUrl.substring(0,jsonUrl.length() - ".json".length())+"/"+item.idea_image;
            ColoringApplication.getInstance().getPicasso()
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_idea_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(width, width)
                    .centerCrop()
                    .into(holder.imageView);

            // The listener is replaced on every bind, so a recycled cell opens the URL of the item
            // it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ideaIntent = new Intent(IdeaPictureActivity.this, IdeaDetailActivity.class);
                    // Only the derived image URL string is passed on, not the IdeaImgItem.
                    ideaIntent.putExtra(IdeaDetailActivity.EXTRA_IDEA_DATA, imageUrl);
                    startActivity(ideaIntent);
                }
            });
        }
    }

    /**
     * The holder's root view is the ImageView built in createHolder; the cast in the constructor
     * relies on that.
     */
    class IdeaImageHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public IdeaImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }


    }
}
