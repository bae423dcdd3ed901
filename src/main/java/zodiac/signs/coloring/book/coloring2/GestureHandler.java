/*
 * Routes one-finger gestures on a PaintingView: scrolls go to the renderer's scrollBy, and a tap
 * either samples a color for the color picker or goes to the renderer's onTap.
 */
package zodiac.signs.coloring.book.coloring2;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    final PaintingView paintingView;

    protected GestureHandler(PaintingView paintingView) {
        this.paintingView = paintingView;
    }

    boolean hasScrolled = false;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        PaintingView.getRenderer(paintingView).scrollBy(distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The casts assume the view sits in a SmoothEditActivity; any other context throws
        // ClassCastException here.
        if (((SmoothEditActivity) paintingView.getContext()).isColorPickerActive()) {
            // Float touch coordinates are truncated to whole pixels.
            int color = paintingView.pickColor((int) e.getX(), (int) e.getY());
            ((SmoothEditActivity) paintingView.getContext()).setPickedColor(color);
            ((SmoothEditActivity) paintingView.getContext()).closeColorPicker();
        } else {
            PaintingView.getRenderer(paintingView).onTap((int) e.getX(), (int) e.getY());
        }
        return true;
    }
}
