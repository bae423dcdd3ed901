/*
 * Turns pinch gestures into renderer zoom calls, passing the gesture's scale factor and focus
 * point.
 */
package zodiac.signs.coloring.book.coloring2;

import android.view.ScaleGestureDetector;

/**
 * Two-finger pinches zoom the page around the fingers' focus.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final PaintingView paintingView;

    ScaleListener(PaintingView paintingView) {
        this.paintingView = paintingView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true consumes the factor, so the next factor is measured from this step.
        PaintingView.getRenderer(paintingView).zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }
}
