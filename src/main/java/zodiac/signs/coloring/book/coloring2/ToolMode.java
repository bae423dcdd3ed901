/*
 * Lists three tool modes: default, filter and sharing.
 */
package zodiac.signs.coloring.book.coloring2;

public enum ToolMode {
    DEFAULT, FILTER, SHARING
}
