/*
 * Hosts the region painter: onCreate builds the painting item and view from the page extra and
 * starts the mask build. A loading layout covers the screen until the renderer reports ready, and
 * the bottom-bar tools pass the chosen colour through setSelectedColor to the view. Up, back and
 * share all go through save, which writes the history, a CPU render and a snapshot on a worker
 * thread. It then runs the next step on the UI thread, and the loading layout is shown again while
 * this happens.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.home.EditActivity;
import zodiac.signs.coloring.book.home.IEdit;
import zodiac.signs.coloring.book.home.ShareActivity;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.paint.PaletteFragment;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

/**
 * Coloring screen for wide screens and "v2" works: the page is painted region by region in a
 * PaintingView, with the same bottom-bar tools and undo as EditActivity. Leaving saves the history
 * and the painted image into My Works.
 */
public class SmoothEditActivity extends BaseActivity implements IEdit, PaintingListener {

    private TemplateItem page;
    private PaintingItem paintingItem;
    private PaintingView paintingView;
    private View loadingLayout;
    private boolean colorPickerActive;
    private int selectedColor = 0xFFFF0000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smooth_edit);
        page = (TemplateItem) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Coloring");

        // Set up before the painting item is made; save later calls SnapshotManager.getInstance().
        SnapshotManager.init(this);
        paintingItem = page.createPaintingItem(this);
        paintingView = new PaintingView(this, paintingItem, new Settings());
        paintingView.setListener(this);
        // The mask is built off the UI thread, and onPaintingReady hides the loading layout when
        // it is done.
        PaintingView.getRenderer(paintingView).load();
        ((ViewGroup) findViewById(R.id.paintingLayout)).addView(paintingView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingLayout = findViewById(R.id.loadingLayout);
        findViewById(R.id.undoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaintingView.getRenderer(paintingView).undo();
            }
        });
        // Opens the colour tool first, which also turns the colour picker off.
        setSelection(EditActivity.COLOR_MODE);
        OptManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate and unregistered here, before the activity is destroyed.
        OptManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paintingView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paintingView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // The edit menu is shared with other screens; its ide button is hidden on this one.
        menu.findItem(R.id.ideButton).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitWithSave();
                break;
            case R.id.shareButton:
                MobclickAgent.onEvent(this, "share_btn");
                // The share screen opens only after the save has finished.
                save(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SmoothEditActivity.this, ShareActivity.class);
                        intent.putExtra(BookLibrary.EXTRA_PAGE, page);
                        startActivity(intent);
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while saving
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            exitWithSave();
        }
    }

    private void exitWithSave() {
        save(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Saves on ColoringWork.exec and then runs next on the UI thread. A page never painted is not
     * saved.
     */
    private void save(final Runnable next) {
        final PaintingRenderer renderer = PaintingView.getRenderer(paintingView);
        // Nothing is saved before the mask is ready, when renderBitmap would return null, or when
        // the history is empty; in those cases next runs at once.
        if (!renderer.isReady() || paintingItem.getHistory().isEmpty()) {
            next.run();
            return;
        }
        // Stays visible for the whole save, which also makes onBackPressed ignore back.
        loadingLayout.setVisibility(View.VISIBLE);
        // Created on the UI thread, so the post below runs back on it.
        final Handler handler = new Handler();
        ColoringWork.exec.execute(new Runnable() {
            @Override
            public void run() {
                // The history is written first; then the page is rendered on the worker, and the
                // same bitmap goes to the work and to the default snapshot before it is recycled.
                paintingItem.getHistory().save(SmoothEditActivity.this);
                Bitmap bitmap = renderer.renderBitmap();
                paintingItem.persist(bitmap);
                SnapshotManager.getInstance().saveAsDefault(paintingItem.getKey(), bitmap);
                bitmap.recycle();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        next.run();
                    }
                });
            }
        });
    }

    public boolean isColorPickerActive() {
        return colorPickerActive;
    }

    /**
     * Hands a colour picked from the page to the palette, the only tool that takes one.
     */
    public void setPickedColor(int color) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bottomToolbar);
        if (fragment instanceof PaletteFragment) {
            ((PaletteFragment) fragment).applyColor(color);
            ((PaletteFragment) fragment).refreshSliders();
        }
    }

    public void closeColorPicker() {
        setChecked(false);
    }

    @Override
    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read back through isColorPickerActive; closeColorPicker and setSelection clear it.
        colorPickerActive = checked;
    }

    @Override
    public void setSelection(int position) {
        setChecked(false);
        EditActivity.showTool(getSupportFragmentManager(), position);
    }

    @Override
    public void setSelectedColor(int color) {
        // Kept here for getSelectedColor and passed on to the painting view.
        selectedColor = color;
        paintingView.setSelectedColor(color);
    }

    @Override
    public void onStrokeAdded(Stroke stroke) {
    }

    @Override
    public void onPaintingCleared() {
    }

    @Override
    public void onPaintingReady() {
        // onPaintingReady comes from the mask-building thread, so the view change is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
