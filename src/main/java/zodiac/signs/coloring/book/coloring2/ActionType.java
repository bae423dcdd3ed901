package zodiac.signs.coloring.book.coloring2;

/**
 * Kinds of recorded painting steps. Stored by ordinal, so the order must not change.
 */
public enum ActionType {
    PAINT, UNDO;

    /**
     * These aliases are the same constants: an empty step is an undo, which paints nothing.
     */
    public static final ActionType paint = ActionType.PAINT;
    public static final ActionType empty = ActionType.UNDO;
}
