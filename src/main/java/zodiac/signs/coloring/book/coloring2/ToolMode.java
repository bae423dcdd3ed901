package zodiac.signs.coloring.book.coloring2;

/**
 * Editing modes of the colouring screen.
 */
public enum ToolMode {
    DEFAULT, FILTER, SHARING;

    /**
     * These aliases are the same constants, so == matches either name.
     */
    public static final ToolMode defaultMode = ToolMode.DEFAULT;
    public static final ToolMode filterMode = ToolMode.FILTER;
    public static final ToolMode sharingMode = ToolMode.SHARING;
}
