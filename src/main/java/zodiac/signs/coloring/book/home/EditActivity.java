/*
 * Hosts the coloring canvas. onCreate reads the TemplateItem from the launching intent, and
 * initViews binds a ColoringImageView and loads the page's template and display bitmaps into it
 * through two Picasso targets. The bottom toolbar is swapped between mode fragments by showTool. A
 * canvas tap fills with selectedColor, or, while colorPickerActive is set, reads a pixel into the
 * PaletteFragment and clears the flag. Share and exit both run saveAsync behind the loading
 * overlay and act half a second after the result arrives, while onBackPressed works through the
 * popup, the dialog, the overlay and the fragment back stack before saving and finishing.
 */
package zodiac.signs.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import uk.co.senab.photoview.PhotoViewAttacher;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.home.view.ColorPaletteView;
import zodiac.signs.coloring.book.paint.ColorGroupFragment;
import zodiac.signs.coloring.book.paint.ColorListFragment;
import zodiac.signs.coloring.book.paint.PaintColorFragment;
import zodiac.signs.coloring.book.paint.PaletteFragment;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringImageView;
import zodiac.signs.coloring.book.work.ColoringWork;

/**
 * Coloring screen. A tap fills the tapped area with the selected color, or, while colorPickerActive
 * is set, picks the color under the finger into the palette. Home and back save the work before finishing.
 */
public class EditActivity extends BaseActivity implements IEdit {

    private ViewPager viewPager;
    /**
     * Mode ids passed to setSelection and showTool; each one selects a bottom-bar fragment and,
     * appended to FRAGMENT_TAG_PREFIX, names its back-stack entry, so FILL_MODE gives
     * "COLOR_FRAGMENT2".
     */
    public static final int BRUSH_MODE = 1, FILL_MODE = 2, COLOR_MODE = 3;
    /**
     * Written only through setChecked; setSelection and a completed pick both reset it to false,
     * so picker mode lasts for a single tap.
     */
    private boolean colorPickerActive;
    private DrawerLayout slidingPane;
    private com.flyco.pageindicator.b.a_2 pageIndicator;
    /**
     * The page being colored: taken from the intent in onCreate, replaced by the saved copy in
     * initViews when the activity is recreated, and passed on to ShareActivity by share.
     */
    private TemplateItem page;
    private Toolbar toolbar;

    /**
     * Overlay made visible by startLoading during saves; onBackPressed ignores back while it is
     * visible, and onResume hides it again.
     */
    private View loadingLayout;
    private ColoringImageView coloringImageView;
    //Bottom Panel
    private View undoButton;

    /**
     * Derived from page in onCreate before initViews runs; initViews calls handleIntentUri only
     * when it is non-null.
     */
    private Uri uri;
    /**
     * Set only from the saved instance state, so on a fresh start it is null when handed to
     * bindTemplate.
     */
    private ColoringWork work;
    /**
     * Built once by createDialog and shown by showPreview; back or a tap on its content dismisses
     * it.
     */
    private MaterialDialog dialog;
    public static final String FRAGMENT_TAG_PREFIX = "COLOR_FRAGMENT";

    public void handleIntentUri() {
    }

    private void refreshView() {
    }

    /**
     * Holds the last popup given to showPopup so that back and onDestroy can dismiss it while it
     * is showing.
     */
    private ColorTipPopup popupWindow;
    /**
     * Both targets are fields so they stay referenced for the activity's lifetime; Picasso holds a
     * Target only weakly, so a target held in a local variable could be collected before its load
     * completes.
     */
    private Target templateTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The line-art bitmap, already scaled down to screen width, becomes the canvas
            // template; a failed load leaves the template unset, since onBitmapFailed does
            // nothing.
            coloringImageView.setTplBmp(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

    };
    private Target workTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The page's display image, loaded with the same sizing, becomes the canvas's work
            // bitmap.
            coloringImageView.setWorkBmp(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

    };

    /**
     * Called once from onCreate; the transparent window background leaves only the inflated layout
     * visible, and PopupAnimation animates showing and hiding.
     */
    public void createDialog() {
        dialog = new MaterialDialog.Builder(this)
                .customView(LayoutInflater.from(this)
                        .inflate(R.layout.ide_dialoglayout, null), false)
                .build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The fixed 1000 by 1000 pixel size and centre gravity override the MATCH_PARENT values
        // the params were created with.
        params.width = 1000;
        params.height = 1000;
        params.gravity = Gravity.CENTER;
        dialog.getCustomView().setLayoutParams(params);
        // A tap anywhere on the preview content closes the dialog.
        dialog.getCustomView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        if (intent != null) {
            // When the activity is recreated, initViews later overwrites this with the page stored
            // in savedInstanceState.
            page = (TemplateItem) intent.getSerializableExtra(BookLibrary.EXTRA_PAGE);
        }
        // page must already be set here, because both getBookUri and initViews read from it.
        uri = BookLibrary.getBookUri(page, this);
        initViews(savedInstanceState);
        createDialog();
        // The screen opens with the PaletteFragment in the bottom toolbar.
        setSelection(COLOR_MODE);
        // Registered here and unregistered in onDestroy.
        OptManager.getInstance().register(this);
        OptManager.getInstance().load(this, null);
        refreshView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        MenuItem item = menu.findItem(R.id.ideButton);
        // The idea button follows ideaButtonVisible, which starts false; the menu reads the flag
        // only when it is inflated.
        item.setVisible(ideaButtonVisible);
        return true;
    }

    @Override
    public void onDestroy() {
        // The tip popup is dismissed before the activity's window goes away.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        OptManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ideButton:
                MobclickAgent.onEvent(this, "ide_btn");
                startActivity(new Intent(this, IdeaActivity.class));
                break;
            case android.R.id.home:
                // The Up arrow enabled in initViews arrives as android.R.id.home and saves before
                // finishing.
                exitWithSave();
                break;
            case R.id.shareButton:
                MobclickAgent.onEvent(this, "share_btn");
                share();
                break;
        }
        // Every case, handled or not, still falls through to super, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // share() only stops the spinner animation before starting ShareActivity, so the overlay
        // stays visible until it is hidden here on return.
        loadingLayout.setVisibility(View.GONE);
        refreshView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the canvas's current work together with the page; initViews reads both back and
        // rebinds the canvas with them.
        outState.putSerializable("work", coloringImageView.getWork());
        outState.putSerializable("page", this.page);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The color tip is shown once: the application-wide flag is cleared right after the first
        // focus change that shows it.
        if (ColoringApplication.getInstance().isShowColorTip()) {
            showPopup(new ColorTipPopup(this));
            ColoringApplication.getInstance().setShowColorTip(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setSelectedColor(int rgb) {
        // The next fill in the tap listener uses this value.
        selectedColor = rgb;
    }

    /**
     * Binds the views and loads the template and work bitmaps.
     */
    private void initViews(Bundle savedInstanceState) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The Up arrow's click is routed to exitWithSave through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Coloring");

        undoButton = findViewById(R.id.undoBtn);
        loadingLayout = findViewById(R.id.loadingLayout);

        undoButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coloringImageView.undoLastStep();
            }
        });
        coloringImageView = (ColoringImageView) findViewById(R.id.coloringView);
        coloringImageView.setMaximumScale(30.0f);
        coloringImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                // Any exception thrown by the fill or the pick is caught and discarded, and the
                // tap is otherwise ignored.
                try {
                    // Fill mode uses the color from getSelectedColor(). Picker mode reads the pixel
                    // color and hands it to the palette fragment.
                    if (!colorPickerActive) {
                        int color = EditActivity.this.getSelectedColor();
                        coloringImageView.fillAt(color, x, y);
                    } else {
                        int color = coloringImageView.getColorAt(x, y);
                        Fragment fragment = getSupportFragmentManager()
                                .findFragmentById(R.id.bottomToolbar);
                        // The picker is turned off before the color is applied, so the next tap
                        // fills again.
                        setChecked(false);
                        // If the bottom bar holds any other fragment, the picked color is dropped.
                        if (fragment instanceof PaletteFragment) {
                            PaletteFragment palette = (PaletteFragment) fragment;
                            palette.applyColor(color);
                            palette.refreshSliders();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // On recreation, page and work come from onSaveInstanceState, and the recoloring callback
        // is installed again.
        if (savedInstanceState != null) {
            page = (TemplateItem) savedInstanceState.getSerializable("page");
            work = (ColoringWork) savedInstanceState.getSerializable("work");
            setupCallback();
        }
        coloringImageView.bindTemplate(page, work);
        // Both loads bypass Picasso's memory cache and are only scaled down to fit a square as
        // wide as the screen; on a 1080 px wide screen a 2000x1500 image arrives as 1080x810,
        // while an 800x800 image stays 800x800.
        Picasso.with(this).load(page.getTemplateUrl()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenWidth(this)).centerInside()
                .onlyScaleDown().into(templateTarget);
        Picasso.with(this).load(page.getDisplayUrl()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenWidth(this)).centerInside()
                .onlyScaleDown().into(workTarget);

        if (uri != null) {
            handleIntentUri();
        }
    }

    /**
     * Stops the spinner but leaves loadingLayout visible; the loadingView drawable must be
     * Animatable, or the cast throws.
     */
    public void stopLoading() {
        if (loadingLayout.findViewById(R.id.loadingView) != null) {
            ((Animatable) ((ImageView) loadingLayout.findViewById(R.id.loadingView))
                    .getDrawable()).stop();
        }
    }

    /**
     * Shows the dialog with the animated loadIv placeholder and swaps to coreIv once Picasso has
     * loaded the uri; on error the placeholder stays. Nothing happens if createDialog has not run.
     */
    public void showPreview(Uri uri) {
        if (dialog != null) {
            dialog.show();
            final ImageView iv = (ImageView) dialog.getCustomView().findViewById(R.id.coreIv);
            final ImageView iv2 = (ImageView) dialog.getCustomView().findViewById(R.id.loadIv);
            if (iv != null && iv2 != null) {
                iv.setVisibility(View.GONE);
                iv2.setVisibility(View.VISIBLE);
                ((AnimationDrawable) iv2.getDrawable()).start();
                Picasso.with(this).load(uri).into(iv, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        iv.setVisibility(View.VISIBLE);
                        iv2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    /**
     * Returns the colors shown on the given palette page.
     */
    public int[] getColorsForPage(int pageIndex) {
        // Slices allColors into pages of colorsPerPage, the last page holding the remainder; with
        // 60 colors and 28 per page, page 2 spans indices 56 to 59 and returns 4 colors.
        int start = colorsPerPage * pageIndex;
        int end = colorsPerPage * (pageIndex + 1);
        // The end is clamped to the array length, so the last page stops at the final color
        // instead of reading past it.
        if (end >= allColors.length) {
            end = allColors.length;
        }
        int[] colors = new int[end - start];
        for (int i = start, j = 0; i < end; i++, j++) {
            colors[j] = allColors[i];
        }
        return colors;
    }

    /**
     * Pages over a fixed list of prebuilt views, where each view is also its own key, so
     * isViewFromObject compares identity.
     */
    class ColorPageAdapter extends android.support.v4.view.PagerAdapter {

        private List<View> pages;

        ColorPageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The list keeps the view after it is removed, so instantiateItem can add the same
            // instance again later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are always recreated
            return POSITION_NONE;
        }
    }

    /**
     * popup must be a ColorTipPopup because of the cast; it is placed at the top-left corner of
     * R.id.main.
     */
    public void showPopup(PopupWindow popup) {
        popupWindow = (ColorTipPopup) popup;
        popup.showAtLocation((View) findViewById(R.id.main), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void setSelection(int selected) {
        // Picker mode is cancelled first, so a pending pick does not carry over to the new tool.
        setChecked(false);
        showTool(getSupportFragmentManager(), selected);
    }

    /**
     * Puts the bottom-bar fragment of a mode into R.id.bottomToolbar. SmoothEditActivity uses it
     * too.
     */
    public static void showTool(FragmentManager fragmentManager, int selected) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.addToBackStack(FRAGMENT_TAG_PREFIX + selected);
            ft.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
            switch (selected) {
                case BRUSH_MODE:
                    ft.replace(R.id.bottomToolbar, new PaintColorFragment());
                    ft.commit();
                    break;
                case FILL_MODE:
                    ft.replace(R.id.bottomToolbar, new ColorGroupFragment());
                    ft.commit();
                    break;
                case COLOR_MODE:
                    ft.replace(R.id.bottomToolbar, new PaletteFragment());
                    ft.commit();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.colorPickerActive = checked;
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost item first: the popup, then the dialog. While the overlay shows,
        // back does nothing; with more than one back-stack entry it steps back a tool; otherwise
        // it saves and exits.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (loadingLayout.getVisibility() == View.VISIBLE) {
            // back is ignored while saving
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // onCreate's COLOR_MODE entry makes the count start at 1; for example, after opening
            // FILL (count 2), back finds ColorGroupFragment, finds no COLOR_FRAGMENT1 entry and
            // shows BRUSH (count 3), and the next back, on PaintColorFragment, saves and exits.
            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment f = fm.findFragmentById(R.id.bottomToolbar);
                if (f instanceof ColorListFragment || f instanceof PaletteFragment) {
                    // From a color list or the palette, back pushes a new brush entry instead of
                    // popping the stack.
                    setSelection(BRUSH_MODE);
                } else if (f instanceof ColorGroupFragment) {
                    // Flag 0 pops down to the "COLOR_FRAGMENT1" entry but keeps that entry; without
                    // one (the screen opened in another mode) BRUSH_MODE is added as above.
                    if (!fm.popBackStackImmediate(FRAGMENT_TAG_PREFIX + BRUSH_MODE, 0)) setSelection(BRUSH_MODE);
                } else {
                    // Any other fragment, including the brush tool, ends the screen with a save.
                    exitWithSave();
                }
            } catch (Exception ignore) {
            }
        } else {
            exitWithSave();
        }
    }

    /**
     * Read only in onCreateOptionsMenu, so a change shows in the menu only once the menu is
     * created again.
     */
    private boolean ideaButtonVisible = false;

    public void setupCallback() {
        // The installed callback's onDone does nothing.
        coloringImageView.setReColoringCallback(new ColoringWork.SimpleCallback() {
            @Override
            public void onDone() {
            }
        });
    }

    /**
     * Opaque red in ARGB until setSelectedColor replaces it.
     */
    private int selectedColor = 0xFFFF0000;
    /**
     * colorCount and pageCount are filled in by populateColorPager; each pager page holds 28
     * colors.
     */
    int colorsPerPage = 28, pageCount = 0,
            colorCount = 0;


    /**
     * Returns the currently selected color.
     */
    @Override
    public int getSelectedColor() {
        return selectedColor;
    }

    public void share() {
        // Saves first so ShareActivity shows the current work; the succeed flag is not checked,
        // and the launch runs 500 ms later on a Handler created on whichever thread delivers
        // onResult.
        startLoading();
        coloringImageView.saveAsync(new ColoringWork.ResultCallback() {
            @Override
            public void onResult(boolean succeed) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        Intent intent = new Intent(EditActivity.this, ShareActivity.class);
                        intent.putExtra(BookLibrary.EXTRA_PAGE, page);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }


                }, 500);
            }
        });
    }

    public void exitWithSave() {
        // Unpainted work finishes at once. Otherwise the save runs behind the overlay, which also
        // blocks back, and the screen finishes 500 ms after the result, whether or not the save
        // succeeded.
        if (!coloringImageView.isPainted()) {
            finish();
        } else {
            startLoading();
            coloringImageView.saveAsync(new ColoringWork.ResultCallback() {
                @Override
                public void onResult(boolean succeed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            finish();
                        }

                    }, 500);
                }
            });
        }
    }

    /**
     * allColors is read by getColorsForPage and populateColorPager, so it must be set before
     * populateColorPager runs.
     */
    private int[] spareColors, allColors;

    public void populateColorPager() {
        // colorCount must be set before getPageCount, which divides it into pages.
        colorCount = allColors.length;
        pageCount = getPageCount();
        List<View> pageList = new ArrayList<>();
        for (int p = 0; p < pageCount; p++) {
            int[] colors = getColorsForPage(p);
            ColorPaletteView paletteView = new ColorPaletteView(this);
            paletteView.setColors(colors);
            // A color tap here only closes the right-hand drawer; this listener does not store the
            // color.
            paletteView.setOnColorClickListener(new ColorPaletteView.OnColorClickListener() {
                @Override
                public void onColorClick(View view, int position) {
                    slidingPane.closeDrawer(Gravity.RIGHT);
                }
            });
            pageList.add(paletteView);
        }
        ColorPageAdapter colorPageAdapter = new ColorPageAdapter(pageList);
        viewPager.setAdapter(colorPageAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    public int getPageCount() {
        // Rounds up: 56 colors give 2 pages and 57 give 3, while 0 colors give 0.
        int pc = colorCount / colorsPerPage;
        if (colorCount % colorsPerPage != 0) {
            pc += 1;
        }
        if (colorCount == 0) {
            pc = 0;
        }
        return pc;
    }

    public void startLoading() {
        // The overlay is made visible before its animation starts; that visibility is what makes
        // onBackPressed ignore back.
        loadingLayout.setVisibility(View.VISIBLE);
        if (loadingLayout.findViewById(R.id.loadingView) != null) {
            ((Animatable) ((ImageView) loadingLayout.findViewById(R.id.loadingView))
                    .getDrawable()).start();
        }
    }

}
