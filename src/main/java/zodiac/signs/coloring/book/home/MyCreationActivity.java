/*
 * Shows the user's works from BookLibrary's getMyWorks group as a vertical list of large square
 * previews. Tapping an entry with no workKey opens EditActivity on a new copy of that template,
 * keyed by the current time. Tapping a saved work opens an EditHintPopup, which the activity keeps
 * in popup so that Back and onDestroy can dismiss it. onResume calls notifyDataSetChanged so every
 * row is rebound when the user comes back, for example from EditActivity.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.TemplateGroup;
import zodiac.signs.coloring.book.util.TemplateItem;

public class MyCreationActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate before initViews, since getItemCount reads it as soon as the adapter
     * is attached.
     */
    TemplateGroup creations;
    private CreationAdapter adapter;

    private EditHintPopup popup;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_mycreation);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);

        adapter = new CreationAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the popup so onBackPressed and onDestroy can close it; the cast requires an
     * EditHintPopup, shown at (0,0) of the window's decor view.
     */
    public void showPopup(View sourceView, final PopupWindow hintPopup) {
        popup = (EditHintPopup)hintPopup;
        hintPopup.showAtLocation(getWindow().getDecorView(),Gravity.NO_GRAVITY,0,0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and only leaves the screen when none is showing.
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);

        creations = BookLibrary.getInstance().getMyWorks();

        initViews();
        OptManager.getInstance().attach(this);
        OptManager.getInstance().start(this,null);
    }

    @Override
    public void onDestroy() {
        // Dismisses a showing popup before the activity is destroyed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        OptManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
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
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class CreationAdapter extends RecyclerView.Adapter {
        /**
         * Set in createHolder and read in bindCreation; every holder gets the same value, so it is
         * ready before any bind.
         */
        private int itemSize;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindCreation((CreationHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return creations.getCount();
        }

        /**
         * Create a creation's ImageHolder
         */
        public CreationHolder createHolder(ViewGroup parent, int viewType) {
            // Preview side is the screen width minus 72dp on each side; on a 1080px screen where
            // 72dp is 216px that is 1080 − 432 = 648px.
            int padding = DensityUtil.dpToPx(MyCreationActivity.this, 72.0F);
            itemSize = DensityUtil.getScreenWidth(MyCreationActivity.this) - padding * 2;
            // Inflated with no parent, so CreationHolder sets the layout params itself.
            View itemView = View.inflate(MyCreationActivity.this,R.layout.item_flowers,null);
            return new CreationHolder(itemView);
        }

        public void bindCreation(final CreationHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not bind time, so it still matches the
                    // item after the list changes.
                    final int pos = holder.getAdapterPosition();
                    TemplateItem item = creations.getItem(holder.getAdapterPosition());
                    if (TextUtils.isEmpty(item.workKey)) {
                        // not saved yet: start a new work from this template
                        Intent editIntent = new Intent(MyCreationActivity.this, EditActivity.class);
                        TemplateItem template = new TemplateItem();
                        template.fileName = item.fileName;
                        template.templateName = item.templateName;
                        template.bookId = item.bookId;
                        // A new millisecond workKey marks the copy as a new work; the listed item
                        // itself is not changed.
                        template.workKey = "" + System.currentTimeMillis();
                        template.extraInfo = item.extraInfo;
                        editIntent.putExtra(BookLibrary.EXTRA_PAGE, template);
                        startActivity(editIntent);
                    } else {
                        showPopup(holder.imageView, new EditHintPopup(MyCreationActivity.this,creations.getItem(pos), pos,
                                creations.local,adapter));
                    }
                }
            });
            // centerInside keeps the whole picture inside the itemSize square instead of cropping
            // it.
            Picasso.with(MyCreationActivity.this)
                    .load(creations.getItem(position).getDisplayUrl())
                    .config(Bitmap.Config.RGB_565)
                    .resize(itemSize, itemSize)
                    .centerInside()
                    .into(holder.imageView);
        }
    }

    class CreationHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        public CreationHolder (View itemView) {
            super(itemView);
            int padding = DensityUtil.dpToPx(MyCreationActivity.this, 72.0F);
            int size = DensityUtil.getScreenWidth(MyCreationActivity.this) - padding * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Margins of 72dp at the sides and 36dp above and below; the width matches itemSize,
            // so the previews fill the row.
            params.setMargins(padding,padding/2,padding,padding/2);
            itemView.setLayoutParams(params);
            imageView = (ImageView) itemView.findViewById(R.id.flowers_file);
        }
    }
}
