package zodiac.signs.coloring.book.coloring2;

/**
 * One region painted by a tap: its label and the colour it took.
 */
public class Stroke {
    public final int label;
    public final int color;

    Stroke(int label, int color) {
        this.label = label;
        this.color = color;
    }
}
