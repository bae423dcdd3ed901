package zodiac.signs.coloring.book.coloring2;

/**
 * Kinds of recorded painting steps. Stored by ordinal, so the order must not change. An empty step
 * is an undo, which paints nothing.
 */
public enum ActionType {
    PAINT, UNDO
}
