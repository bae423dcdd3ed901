/*
 * Lists the pages of the book named by the intent in a two-column grid of square cells that
 * Picasso fills. The adapter reads the copied book's items by position and leaves ad items empty.
 * A tap starts a new work for a page without a work key; otherwise it opens an EditHintPopup,
 * which this activity dismisses on back and on destroy. Each resume rebinds the grid.
 */
package zodiac.signs.coloring.book.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.AdItem;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.GridSpacingDecoration;
import zodiac.signs.coloring.book.util.TemplateGroup;
import zodiac.signs.coloring.book.util.TemplateItem;

/**
 * Pages of one book, named by the EXTRA_BOOK_NAME extra, in a two-column grid. A new page opens the
 * editor on a new work; a saved one opens EditHintPopup.
 */
public class DetialActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TemplateGroup book;
    private PageAdapter adapter;
    private EditHintPopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);

        String bookName = getIntent().getStringExtra(BookLibrary.EXTRA_BOOK_NAME);
        // The copy shares the library's items, so saved works show here once the list is rebound.
        book = BookLibrary.getInstance().getBookByTitle(bookName).copy();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(bookName);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns with 16 dp spacing, matching the two-column layout manager below.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, DensityUtil.dpToPx(this, 16.0f), true));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);

        // Paired with the detach in onDestroy.
        OptManager.getInstance().attach(this);
    }

    @Override
    public void onDestroy() {
        // A popup still showing when the activity goes away would leak its window, so it is
        // dismissed first.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        OptManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the screen only when none is showing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebinds every cell on resume, so changes to the shared items, such as a page's work key,
        // show up.
        adapter.notifyDataSetChanged();
    }

    class PageAdapter extends BaseWorkAdapter {

        // Half the screen width less 24 dp, as the idea grid sizes its cells.
        private int size = DensityUtil.getScreenWidth(DetialActivity.this) / 2 - DensityUtil.dpToPx(DetialActivity.this, 24.0f);

        PageAdapter() {
            super(DetialActivity.this);
        }

        @Override
        public int getItemCount() {
            return book.getCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(context);
            // Each cell is a plain square ImageView of the computed size, built without a layout
            // file.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final TemplateItem item = book.getItem(position);
            ImageView imageView = (ImageView) holder.itemView;
            // The ad slot shows nothing, and a tap on it does nothing.
            if (item instanceof AdItem) {
                // A recycled view may still hold a page image and a click listener, so both are
                // cleared.
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
                return;
            }
            // RGB_565 uses half the memory of ARGB_8888, and decoding at the cell's size keeps
            // each thumbnail small.
            Picasso.with(context)
                    .load(item.getDisplayUrl())
                    .config(Bitmap.Config.RGB_565)
                    .resize(size, size)
                    .centerInside()
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A page with no work key has no saved painting yet.
                    if (TextUtils.isEmpty(item.workKey)) {
                        EditHintPopup.startNewWork(DetialActivity.this, item);
                    } else {
                        // The holder's position is read at tap time, since it may have moved since
                        // binding.
                        popup = new EditHintPopup(DetialActivity.this, item, holder.getAdapterPosition(), false, adapter);
                        popup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            });
        }
    }
}
