package zodiac.signs.coloring.book.coloring2;

/**
 * Zoom limits of a painting view, as factors of the size that fits the page to the screen.
 */
public class Settings {
    public float minZoom = 1f;
    public float maxZoom = 8f;
}
