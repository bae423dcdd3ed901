/*
 * Stroke, clear and ready callbacks, registered on the renderer through PaintingView.
 */
package zodiac.signs.coloring.book.coloring2;

public interface PaintingListener {
    void onStrokeAdded(Stroke stroke);

    void onPaintingCleared();

    void onPaintingReady();
}
