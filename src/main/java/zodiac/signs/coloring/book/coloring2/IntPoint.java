/*
 * Mutable integer point whose set returns itself so calls can chain.
 */
package zodiac.signs.coloring.book.coloring2;

class IntPoint {
    public int x = 0;
    public int y = 0;
    
    public IntPoint set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
