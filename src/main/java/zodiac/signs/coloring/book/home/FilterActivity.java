/*
 * Lets the user style a finished coloring before saving it. A square FilterPreviewView shows the
 * page's work, and the line-style radio group, the vignette toggle and each item in the horizontal
 * FilterRenderer list all call applyFilter, which passes the border style, the selected filter and
 * the vignette flag to the preview and refreshes it. Save hands the preview bitmap to a background
 * PNG write into the page's work file, whose callback broadcasts a refresh keyed by the page's
 * workKey. The activity returns RESULT_OK and finishes without waiting for that write.
 */
package zodiac.signs.coloring.book.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.ui.FilterRadioButton;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;
import zodiac.signs.coloring.book.work.FilterAdapter;
import zodiac.signs.coloring.book.work.FilterPreviewView;
import zodiac.signs.coloring.book.work.FilterRenderer;

public class FilterActivity extends BaseActivity {

    private RecyclerView filterList;
    private Toolbar toolbar;
    /**
     * Read from the launching intent; it supplies the preview's work, the target file and the
     * broadcast key.
     */
    private TemplateItem coloringPage;
    private FilterAdapter filterAdapter;
    private RadioGroup lineStyleGroup;
    private FilterRadioButton blackLineButton, whiteLineButton,
            normalLineButton;
    private View vignetteButton;
    private FilterPreviewView previewView;

    private void refreshState() {
    }

    /**
     * Must run after setContentView; applyFilter reads every view field bound here, and
     * filterAdapter is the last one set.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.filter_title_toolbar);
        coloringPage = (TemplateItem) getIntent().getSerializableExtra(
                BookLibrary.EXTRA_PAGE);
        previewView = (FilterPreviewView) findViewById(R.id.preview);
        View previewLayout = findViewById(R.id.previewLayout);
        // The preview is a square no larger than two thirds of the screen width or half its
        // height; a 1080x1920 screen gives min(720, 960) = 720 px.
        int byWidth = DensityUtil.getScreenWidth(this)
                * 2 / 3;
        int byHeight = DensityUtil.getScreenHeight(this) / 2;
        int size = byWidth > byHeight ? byHeight : byWidth;
        ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
        params.width = size;
        params.height = size;
        previewLayout.setLayoutParams(params);
        previewView.loadWork(coloringPage);
        lineStyleGroup = (RadioGroup) findViewById(R.id.lineStyleRadioGroup);
        blackLineButton = (FilterRadioButton) findViewById(R.id.blackLineRadioButton);
        whiteLineButton = (FilterRadioButton) findViewById(R.id.whiteLineRadioButton);
        normalLineButton = (FilterRadioButton) findViewById(R.id.normalLineRadioButton);
        vignetteButton = findViewById(R.id.vignetteBtn);

        // The default is checked before the listener is attached, so it does not trigger
        // applyFilter while filterAdapter is still null.
        lineStyleGroup.check(R.id.blackLineRadioButton);
        lineStyleGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                                                 int checkedId) {
                        applyFilter();
                    }
                });
        vignetteButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // The button's selected state doubles as the vignette flag that
                        // applyFilter reads.
                        vignetteButton.setSelected(!vignetteButton
                                .isSelected());
                        applyFilter();
                    }
                });
        filterList = (RecyclerView) findViewById(R.id.filterList);
        List<FilterRenderer> filterItemList = loadFilterItems();
        filterAdapter = new FilterAdapter(this, filterItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initViews();
        OptManager.getInstance().register(this);
        OptManager.getInstance().load(this, null);
        refreshState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it
        // is present.
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        OptManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.saveButton:
                Bitmap previewBmp = previewView.getPreviewBmp();
                // The preview's bitmap is taken and the view's reference to it cleared before the
                // bitmap is handed to the background save.
                previewView.setPreviewBmp(null);
                ColoringWork.saveBitmapAsync(previewBmp, coloringPage.getWorkFile(), Bitmap.CompressFormat.PNG, true, new ColoringWork.ResultCallback() {
					@Override
					public void onResult(boolean succeed) {
						// The action name gets "_" plus workKey appended, so only receivers
						// registered for this page are addressed; it is sent whatever the save
						// result.
						sendBroadcast(new Intent(ShareActivity.REFRESH_SHARE_ACTION + "_" + coloringPage.workKey));
					}
				});
                // The result is set and the activity finishes right away, before the save callback
                // has run.
                setResult(Activity.RESULT_OK);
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
        refreshState();
    }

    /**
     * Pairs filterNameList and filterTextureList by index, so the texture array must be at least
     * as long as the name array. A name with a texture points at an asset file under filter/, and
     * one with an empty texture gets an 80 dp size instead.
     */
    public List<FilterRenderer> loadFilterItems() {
        List<FilterRenderer> filterItems = new LinkedList<FilterRenderer>();
        String[] nameList = getResources().getStringArray(R.array.filterNameList);
        String[] textureList = getResources().getStringArray(
                R.array.filterTextureList);
        int i = 0;
        for (String filterName : nameList) {
            FilterRenderer filterItem = new FilterRenderer();
            filterItem.name = filterName;
            if (!TextUtils.isEmpty(textureList[i])) {
                filterItem.textureUri = "file:///android_asset/filter/"
                        + textureList[i];
            } else {
                filterItem.size = DensityUtil.dpToPx(this, 80.0F);
            }
            filterItem.clickListener = new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Every item click re-runs applyFilter, which takes the filter from the
                    // adapter's selected item.
                    applyFilter();
                }
            };
            filterItems.add(filterItem);
            i++;
        }
        return filterItems;
    }

    public void applyFilter() {
        // The radio group keeps only one checked.
        int style = FilterPreviewView.BORDER_BLACK;
        // Black is the default, and a checked white or none button replaces it.
        if (whiteLineButton.isChecked()) {
            style = FilterPreviewView.BORDER_WHITE;
        }
        if (normalLineButton.isChecked()) {
            style = FilterPreviewView.BORDER_NONE;
        }
        // The filter comes from the adapter's current selection.
        FilterRenderer item = filterAdapter.getSelectedItem();
        previewView.setBorderStyle(style);
        previewView.setFilterItem(item);
        // The vignette flag is the selected state toggled by vignetteButton.
        previewView.setVignette(vignetteButton.isSelected());
        previewView.refreshPreview();
    }

}
