/*
 * Lists recommended apps from a JSON array read from the online config parameter "recommend_app",
 * with a built-in list of three apps when that value is empty. loadPatches parses the text with
 * Gson into Patch objects on the UI thread and hands them to PatchAdapter. Each row shows an icon,
 * a name and a description, plus either an open label or a download button, depending on whether
 * the package is installed. A tap launches the installed app or opens its market details page.
 */
package zodiac.signs.coloring.book.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.Patch;
import zodiac.signs.coloring.book.util.TopSpaceDecoration;

public class MoreActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PatchAdapter adapter;
    private LinearLayout emptyView;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_more);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical list; TopSpaceDecoration is given the activity_vertical_margin dimension in
        // pixels as its spacing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new TopSpaceDecoration(paddingSize));

        adapter = new PatchAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null checks let these helpers be called before initViews has run.
     */
    public void setEmptyVisible(boolean visible) {
        if(emptyView != null){
            emptyView.setVisibility(visible? View.VISIBLE:View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        if(progressBar != null) {
            progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();
        setProgressVisible(true);
        loadPatches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gift_menu, menu);
        return true;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            // The Up arrow closes the screen; other items fall through to the superclass.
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
        MobclickAgent.onResume(this);
    }

    public void loadPatches() {
        // TextUtils.isEmpty is true for null as well as "", so a missing parameter also selects
        // the built-in list.
        String savedValue = OnlineConfigAgent.getInstance().getConfigParams(this, "recommend_app");
        String json;
        if(TextUtils.isEmpty(savedValue)) {
                 // Built-in entries carry the same fields bindPatch reads: name, imageUrl (an
                 // asset file URL), packageName and descript.
                 json = "[{\"name\":\"Coloring Games\",\"imageUrl\":\"file:///android_asset/icon/icon_cfp.png\",\"packageName\":\"com.mygoodpp.coloring\",\"descript\":\"Including garden, seaworld and other 12 albums.\"},\n" +
                    "{\"name\":\"Mandala Coloring\",\"imageUrl\":\"file:///android_asset/icon/mandala.png\",\"packageName\":\"com.colorfeel.mandalas.coloring\",\"descript\":\"The best app for coloring book therapy!\"},\n" +
                    "{\"name\":\"Coloring Book\",\"imageUrl\":\"file:///android_asset/icon/icon_cf2.png\",\"packageName\":\"com.colorfeel.coloring\",\"descript\":\"100+ beautiful illustrations and it is ALL FREE!\"}\n" +
                    "]";
        } else {
            json = savedValue;
        }

        Gson gson = new Gson();
        Type resultType = new TypeToken<List<Patch>>() {}.getType();

        // Parsed synchronously on the UI thread, so the progress bar shown in onCreate only lasts
        // until here. A value that is not a list of apps shows the empty view.
        List<Patch> patches = null;
        try {
            // Gson signals malformed text with JsonSyntaxException, a subclass of
            // JsonParseException, so it is caught here; a valid "[]" parses to an empty list,
            // which leaves the list blank without showing the empty view.
            patches = gson.fromJson(json, resultType);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Never passes null to setPatches, whose addAll needs a list.
        adapter.setPatches(patches != null ? patches : new ArrayList<Patch>());
        setProgressVisible(false);
        setEmptyVisible(patches == null);
    }

    class PatchAdapter extends RecyclerView.Adapter {

        /**
         * Owned by the adapter; setPatches copies into it.
         */
        List<Patch> patches = new ArrayList<Patch>();

        @Override
        public int getItemCount() {
            return patches.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindPatch((PatchHolder)holder, position);
        }

        /**
         * Clears, copies and redraws every row; newPatches must not be null.
         */
        public void setPatches(List<Patch> newPatches) {
            patches.clear();
            patches.addAll(newPatches);
            notifyDataSetChanged();
        }

        public PatchHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params while leaving the attaching to RecyclerView.
            View view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_more, parent,false);
            return new PatchHolder(view);
        }

        public void bindPatch(final PatchHolder holder, final int position){
            final Patch patch = patches.get(position);
            // Icons are decoded as 80dp squares and centre-cropped.
            int size = DensityUtil.dpToPx(MoreActivity.this, 80.0F);
            ColoringApplication.getInstance().getPicasso().load(patch.imageUrl).resize(size, size).centerCrop().placeholder(R.drawable.ic_idea_loading).into(holder.imageView);
            holder.nameView.setText(patch.name);
            holder.descView.setText(patch.descript);
            // Exactly one of the download button and the open label is shown, based on install
            // state at bind time.
            if(DensityUtil.isAppInstalled(MoreActivity.this, patch.packageName)){
                holder.downloadButton.setVisibility(View.GONE);
                holder.openView.setVisibility(View.VISIBLE);
            }else{
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.openView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // Install state is checked again at tap time, because the app may have
                        // been installed or removed since the row was bound.
                        if(DensityUtil.isAppInstalled(MoreActivity.this,patch.packageName)){
                            Intent intent = getPackageManager()
                                    .getLaunchIntentForPackage(patch.packageName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + patch.packageName));
                            // NEW_TASK opens the market page in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }catch (ActivityNotFoundException e){

                    }
                }
            });
        }
    }

    /**
     * Caches the item_more child views so binding does no lookups.
     */
    class PatchHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameView;
        public TextView descView;
        public ImageView downloadButton;
        public TextView openView;

        public PatchHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.patchImageView);
            nameView = (TextView)itemView.findViewById(R.id.patchTextView);
            descView = (TextView)itemView.findViewById(R.id.patchDescView);
            downloadButton = (ImageView)itemView.findViewById(R.id.patchDownloadBtn);
            openView = (TextView)itemView.findViewById(R.id.openView);
        }
    }
}
