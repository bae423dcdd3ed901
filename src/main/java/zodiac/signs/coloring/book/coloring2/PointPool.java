/*
 * Recycles IntPoint objects through a stack, starting with 100 ready and allocating new ones once
 * it runs dry.
 */
package zodiac.signs.coloring.book.coloring2;

import java.util.Stack;

class PointPool {
    
    private final Stack<IntPoint> pool = new Stack<>();
    
    public PointPool() {
        for (int i = 0; i < 100; ++i) {
            pool.push(new IntPoint());
        }
    }
    
    public IntPoint obtain() {
        return pool.size()  > 0 ? pool.pop() : new IntPoint();
    }
    
    /**
     * Pushes without a cap, so the pool can grow past its first 100.
     */
    public void recycle(IntPoint value) {
        pool.push(value);
    }
}
