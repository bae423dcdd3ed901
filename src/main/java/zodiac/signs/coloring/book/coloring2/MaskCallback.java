package zodiac.signs.coloring.book.coloring2;

/**
 * Receives the label mask built off the UI thread, or null when building it failed.
 */
public interface MaskCallback {
    void onMaskReady(CachedMask mask);
}
