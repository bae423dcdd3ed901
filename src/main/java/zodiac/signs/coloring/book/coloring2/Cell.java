/*
 * Holds a row and column pair; nothing in the class changes them after construction.
 */
package zodiac.signs.coloring.book.coloring2;

// immutable
public class Cell {
    private int row;
    private int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}
