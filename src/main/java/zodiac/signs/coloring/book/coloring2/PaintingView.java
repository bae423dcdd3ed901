/*
 * Hosts the OpenGL ES 2 painting surface and feeds it touch input. The constructor configures EGL,
 * attaches a PaintingRenderer that redraws only when asked, and routes every touch to a gesture
 * detector, plus a scale detector when two or more fingers are down. Orientation is pushed to the
 * renderer at creation and on each configuration change. The public methods delegate to the
 * renderer.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PaintingView extends GLSurfaceView {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetectorCompat gestureDetector;
    private final PaintingRenderer renderer;

    public PaintingView(Context context, PaintingItem paintingItem, Settings settings) {
        super(context);
        setZOrderOnTop(false);
        // The client version and config chooser must be set before setRenderer, which
        // GLSurfaceView enforces.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new EglConfigChooser());

        // Keeps the GL context across pause only on API 11 and up, and only for items whose source
        // key is present and lacks the substring textify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && paintingItem != null
                && paintingItem.getSourceKey() != null && !paintingItem.getSourceKey().contains("textify")) {
            setPreserveEGLContextOnPause(true);
        }
        renderer = new PaintingRenderer(context, this, paintingItem, settings);
        setRenderer(renderer);
        // Must follow setRenderer; from here on, frames are drawn only after requestRender or a
        // surface change.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        gestureDetector = new GestureDetectorCompat(context, new GestureHandler(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stops a double-tap-and-drag from zooming.
            scaleDetector.setQuickScaleEnabled(false);
        }

        this.setOnTouchListener(new OnTouchListener() {
            final PaintingView paintingView = PaintingView.this;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Single-finger events skip the scale detector; every event still reaches the
                // gesture detector.
                if (event.getPointerCount() >= 2) {
                    getScaleDetector(paintingView).onTouchEvent(event);
                }
                getGestureDetector(paintingView).onTouchEvent(event);
                return true;
            }
        });

        // Anything other than landscape, including an undefined orientation, counts as portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            renderer.setPortrait(false);
        } else {
            renderer.setPortrait(true);
        }

    }

    /**
     * These static accessors let the touch listener and GestureHandler reach the private fields.
     */
    static ScaleGestureDetector getScaleDetector(PaintingView paintingView) {
        return paintingView.scaleDetector;
    }

    static GestureDetectorCompat getGestureDetector(PaintingView paintingView) {
        return paintingView.gestureDetector;
    }

    static PaintingRenderer getRenderer(PaintingView paintingView) {
        return paintingView.renderer;
    }

    public int pickColor(int x, int y) {
        return renderer.getColorAt(x, y);
    }

    public void reset() {
        renderer.reset();
    }

    public void setListener(PaintingListener listener) {
        renderer.clear();
        renderer.setListener(listener);
    }

    public void clear() {
        renderer.clear();
    }

    public boolean hasPendingPaint() {
        return PaintingRenderer.getPainter(renderer).hasPendingPaint();
    }

    public Cell getPaintingStatus() {
        return renderer.getPaintingStatus();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            renderer.setPortrait(false);
        } else {
            renderer.setPortrait(true);
        }
    }

    public void setSelectedColor(int color) {
        renderer.setSelectedColor(color);
    }
}
