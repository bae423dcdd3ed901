/*
 * Presents the home screen as a horizontal carousel of book cards, with a text switcher above it
 * that shows the current card's title and two entry points, one to saved works and one to the
 * inspiration grid. GalleryAdapter reads books from the manager it inherits and opens either
 * MoreActivity or DetialActivity on a tap. The scroll listener and the layout-change listener both
 * apply the same rest values: off-center cards are scaled to 0.9 and faded to 0.7 alpha. On
 * resume, one-shot flags on the BookLibrary singleton are read and cleared to move the pager or
 * rebind the cards. Back may show a rate prompt before the screen closes.
 */
package zodiac.signs.coloring.book.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;
import me.bestapp.opt.util.ScreenUtil;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.MarketLauncher;
import zodiac.signs.coloring.book.util.TemplateGroup;

public class HomeActivity extends BaseActivity {

    private int pageIndex = 0;

    private RecyclerViewPager pager;

    private GalleryAdapter adapter;

    private View creationView;

    private void refresh() {
    }

    private TextSwitcher titleSwitcher;

    private View ideaView;

    /**
     * Back shows the rate prompt only while the app-wide show-comment flag is false. Once the
     * prompt's comment button has set that flag, back finishes at once.
     */
    private void handleBackPress() {
        if (!ColoringApplication.getInstance().isShowComment()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The custom layout is set
     * after show(), because an AlertDialog installs its own content when first shown, and that
     * would replace a layout set earlier.
     */
    private void showExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.exit_app_comment);
        dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // This button opens the store listing and sets the flag so later back presses exit
        // directly. It leaves the activity open, unlike the cancel button.
        dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MarketLauncher.openMarket(HomeActivity.this, getPackageName());
                ColoringApplication.getInstance().setShowComment(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds each book from the inherited manager to a card. The context used for Picasso and
     * inflation also comes from BaseWorkAdapter.
     */
    class GalleryAdapter extends BaseWorkAdapter {

        /**
         * Each card is 90% of the screen width: a 1080 px screen gives 972.
         */
        private int itemWidth = (int) (DensityUtil.getScreenWidth(HomeActivity.this) * 0.9);

        /**
         * Keeps a 912:1172 aspect ratio, multiplying before dividing so precision survives. 972 *
         * 1172 / 912 = 1249.5, truncated to 1249. Dividing first would give 972 / 912 = 1, and a
         * height of 1172.
         */
        private int itemHeight = itemWidth * 1172 / 912;

        class GalleryViewHolder extends RecyclerView.ViewHolder {

            public GalleryViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                titleView = (TextView) itemView.findViewById(R.id.textView);
            }

            private ImageView imageView;

            private TextView titleView;
        }

        public static final int VIEW_TYPE_ITEM = 1002;

        @Override
        public int getItemCount() {
            // The count mirrors the manager's book list. Changes to that list show only after
            // notifyDataSetChanged, as onResume does.
            return manager.getBookCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
            GalleryViewHolder holder = (GalleryViewHolder) vh;

            final TemplateGroup template = manager.getBook(position);

            holder.itemView.setTag(position);

            // Listeners are reassigned on every bind because holders are recycled across
            // positions. The pinned entry opens MoreActivity; every other entry passes its own
            // book name.
            if (template.pinned) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        Intent intent = new Intent(HomeActivity.this, MoreActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, DetialActivity.class);
                        intent.putExtra(BookLibrary.EXTRA_BOOK_NAME, template.name);
                        startActivity(intent);
                    }
                });
            }

            holder.imageView.setTag("iv_" + position);
            // The cover is scaled down to fit the card bounds and never enlarged. RGB_565 uses 2
            // bytes per pixel instead of ARGB_8888's 4.
            if (!template.pinned) {
                Picasso.with(context)
                        .load(template.getCoverPath())
                        .resize(itemWidth, itemHeight)
                        .centerInside()
                        .onlyScaleDown()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.imageView);
            } else {
                // a recycled holder may still show, or be loading, another book's cover
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            holder.titleView.setText(template.name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without a parent, so the root's layout_width and layout_height
            // attributes are not applied. RecyclerView supplies its own layout params when the
            // view is attached.
            View rootView = View.inflate(context, R.layout.item_home, null);

            return new GalleryViewHolder(rootView);
        }

        public GalleryAdapter(Context context) {
            super(context);
        }
    }

    // scales and fades the cards by their distance from the centered position
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = pager.getChildCount();
            int width = pager.getChildAt(0).getWidth();
            // The side inset comes from the widths themselves: a 1080 px pager with 972 px cards
            // gives (1080 - 972) / 2 = 54.
            int padding = (pager.getWidth() - width) / 2;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                float value = 0;
                // A card whose left edge is at or left of the inset is centered or leaving to the
                // left. Its value is 0 at left == 54, which means full size. At left == -432 it is
                // (54 + 432) / 972 = 0.5, giving scale 0.95 and alpha 0.85.
                if (child.getLeft() <= padding) {
                    if (child.getLeft() >= padding - child.getWidth()) {
                        value = (padding - child.getLeft()) * 1.0f / child.getWidth();
                    } else {
                        // A card fully past the left edge of the center slot keeps the rest values
                        // of 0.9 scale and 0.7 alpha.
                        value = 1;
                    }
                    ViewCompat.setScaleX(child, 1 - value * 0.1f);
                    ViewCompat.setScaleY(child, 1 - value * 0.1f);
                    ViewCompat.setAlpha(child, 1 - value * 0.3f);
                } else {
                    // On the right branch, value is the share of the card width between its left
                    // edge and the right inset. A card at left 540 gets (1080 - 54 - 540) / 972 =
                    // 0.5, giving 0.95, 0.95 and 0.85. A card wholly past the inset keeps value 0,
                    // giving 0.9, 0.9 and 0.7.
                    if (child.getLeft() <= recyclerView.getWidth() - padding) {
                        value = (recyclerView.getWidth() - padding - child.getLeft()) * 1.0f / child.getWidth();
                    }
                    // Just right of the inset, the value is about 1, so the scale meets the left
                    // branch's 1.0 without a jump.
                    ViewCompat.setScaleX(child, value * 0.1f + 0.9f);
                    ViewCompat.setScaleY(child, value * 0.1f + 0.9f);
                    ViewCompat.setAlpha(child, value * 0.3f + 0.7f);
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // The fade pair is applied after super.finish() on every exit path, including the dialog's
        // cancel button.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout is built, so this screen fades in with the same pair that finish()
        // uses when it closes.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        pager = (RecyclerViewPager) findViewById(R.id.list);

        creationView = findViewById(R.id.myCreationView);

        ideaView = findViewById(R.id.ideaView);

        titleSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        // The factory builds the two TextViews the switcher alternates between. Each is centered,
        // single-line and white.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override public View makeView() {
                TextView textView = new TextView(HomeActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                textView.setSingleLine();

                // The text appearance must come before setTextColor, because the appearance
                // carries its own color and would otherwise override white.
                textView.setTextAppearance(HomeActivity.this, android.R.style.TextAppearance_Medium);

                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        // The side padding leaves room for neighboring cards beside the centered one. The scroll
        // listener derives its inset from widths rather than reading this dimension.
        int cardPadding= (int) getResources().getDimension(R.dimen.gallery_recycler_padding);
        pager.setPadding(cardPadding, 0, cardPadding, 0);
        pager.addOnScrollListener(scrollListener);
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        pager.setLayoutManager(cardLayoutManager);
        adapter = new GalleryAdapter(this);
        pager.setHasFixedSize(true);
        pager.setAdapter(adapter);

        // The callback receives the old and new positions. Moving back (old > new) slides the new
        // title in from the bottom; moving forward slides it in from the top. Either way the
        // switcher then shows the new book's name.
        pager.a(new RecyclerViewPager.a() {
            @Override public void a(int oldPosition, int newPosition) {
                if (oldPosition > newPosition) {
                    titleSwitcher.setInAnimation(HomeActivity.this, R.anim.slide_in_bottom);
                    titleSwitcher.setOutAnimation(HomeActivity.this, R.anim.slide_out_top);
                } else {
                    titleSwitcher.setInAnimation(HomeActivity.this, R.anim.slide_in_top);
                    titleSwitcher.setOutAnimation(HomeActivity.this, R.anim.slide_out_bottom);
                }

                String title = adapter.manager.getBook(newPosition).name;
                titleSwitcher.setText(title);
            }
        });

        // Seeds the switcher with the first book's title before any position change. This is
        // skipped when the manager is null or holds no books.
        if (adapter.manager != null && adapter.manager.getBookCount() > 0) {
            titleSwitcher.setText(adapter.manager.getBook(0).name);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            me.everything.a.a.a.c.a(pager, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The scroll listener runs only while scrolling, so after a layout this applies the
            // rest values to the neighbors of the current card. With fewer than three children,
            // the neighbor is child 1 when the current position is 0, and child 0 otherwise. With
            // three or more, children 0 and 2 flank the center child.
            pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if (pager.getChildCount() < 3) {
                        if (pager.getChildAt(1) != null) {
                            if (pager.getCurrentPosition() == 0) {
                                View v2 = pager.getChildAt(1);
                                ViewCompat.setScaleX(v2, 0.9f);
                                ViewCompat.setScaleY(v2, 0.9f);
                                ViewCompat.setAlpha(v2, 0.7f);
                            } else {
                                View v1 = pager.getChildAt(0);
                                ViewCompat.setScaleX(v1, 0.9f);
                                ViewCompat.setScaleY(v1, 0.9f);
                                ViewCompat.setAlpha(v1, 0.7f);
                            }
                        }
                    } else {
                        if (pager.getChildAt(0) != null) {
                            View v1 = pager.getChildAt(0);
                            ViewCompat.setScaleX(v1, 0.9f);
                            ViewCompat.setScaleY(v1, 0.9f);
                            ViewCompat.setAlpha(v1, 0.7f);
                        }
                        if (pager.getChildAt(2) != null) {
                            View v3 = pager.getChildAt(2);
                            ViewCompat.setScaleX(v3, 0.9f);
                            ViewCompat.setScaleY(v3, 0.9f);
                            ViewCompat.setAlpha(v3, 0.7f);
                        }
                    }
                }
            });
        }

        // With no saved works, or a null works group, only a toast is shown; otherwise
        // MyCreationActivity opens.
        creationView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TemplateGroup myWorks = BookLibrary.getInstance().getMyWorks();
                if (myWorks == null || myWorks.isEmpty()) {
                    Toast.makeText(HomeActivity.this, R.string.work_empty_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(HomeActivity.this, MyCreationActivity.class);
                    startActivity(intent);
                }
            }
        });

        ideaView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, IdeaActivity.class);
                startActivity(intent);
            }
        });

        // The attach here is paired with the detach in onDestroy.
        OptManager.getInstance().attach(this);

        refresh();
    }

    @Override
    public void onDestroy() {

        OptManager.getInstance().detach(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to handleBackPress and skips super.onKeyDown. Every other key keeps the
        // default handling and its result.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen's pause to the analytics agent, paired with the resume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Each flag is cleared right after it is acted on, so a later resume does not repeat the
        // scroll or the rebind.
        if (BookLibrary.getInstance().dirty) {
            pager.scrollToPosition(1);
            BookLibrary.getInstance().dirty = false;
        }

        if (BookLibrary.getInstance().templateAdded) {
            adapter.notifyDataSetChanged();
            BookLibrary.getInstance().templateAdded = false;
        }
        refresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While the color-tip flag is set, the pager scrolls right by a third of the screen and
        // back over 1.2 s. On a 1080 px screen the offset runs 0 → 360 → 0.
        if (ColoringApplication.getInstance().isShowColorTip() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, ScreenUtil.getScreenWidth(this) / 3, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int previousValue = 0;

                @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator yields an absolute offset, but scrollBy takes a delta, so
                    // previousValue keeps the last offset. A move from 120 to 150 scrolls 30 px,
                    // and the net movement returns to 0.
                    int value = (Integer) animation.getAnimatedValue();
                    pager.scrollBy(value - previousValue, 0);
                    previousValue = value;
                }
            });
            valueAnimator.setDuration(1200);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();

            // The flag is cleared as soon as the animation starts, so a later focus change does
            // not replay the hint.
            ColoringApplication.getInstance().setShowColorTip(false);
        }
    }
}
