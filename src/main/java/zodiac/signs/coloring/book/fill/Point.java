/*
 * Mutable integer pixel coordinate read directly by the fill routines.
 */
package zodiac.signs.coloring.book.fill;

public class Point {

    int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point that) {
        x = that.x;
        y = that.y;
    }

}
