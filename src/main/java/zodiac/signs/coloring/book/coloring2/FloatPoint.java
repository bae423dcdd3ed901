/*
 * Plain mutable pair of float x and y coordinates.
 */
package zodiac.signs.coloring.book.coloring2;

class FloatPoint {
    public float y;
    public float x;
    
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
