/*
 * Checks the two fill routines of FillUtil on small grids written as strings of 1 (fillable) and 0
 * (wall), read row by row. Each fill starts at a point, writes colour 7 into an int array for
 * every reachable pixel, and painted prints 7 as '7' and any other value as '.'. This lets the
 * scanline and flood results be compared as strings.
 */
package zodiac.signs.coloring.book.fill;

import org.junit.Test;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FillUtilTest {

    // 5 x 4: a wall in column 2 splits the grid, except for a gap in the last row
    private static final String GRID = "11011" + "11011" + "11011" + "11111";

    private static byte[] fillable(String grid) {
        byte[] mask = new byte[grid.length()];
        for (int i = 0; i < mask.length; i++) {
            // Subtracting '0' turns '1' into byte 1 and '0' into byte 0; any other character would
            // give a different byte.
            mask[i] = (byte) (grid.charAt(i) - '0');
        }
        return mask;
    }

    private static String painted(int[] pixels) {
        StringBuilder sb = new StringBuilder();
        for (int p : pixels) {
            sb.append(p == 7 ? '7' : '.');
        }
        return sb.toString();
    }

    @Test
    public void bothFillsReachEveryConnectedPixelAndStopAtWalls() {
        int[] scan = new int[20];
        // From (0, 0) the left two columns reach the right two only through the gap in the last
        // row. All 17 fillable cells become 7 and the three wall cells stay 0.
        FillUtil.scanlineFill(new Point(0, 0), fillable(GRID), scan, 5, 4, 7);
        int[] flood = new int[20];
        FillUtil.floodFill(new Point(0, 0), fillable(GRID), flood, 5, 4, 7);
        assertEquals("77.77" + "77.77" + "77.77" + "77777", painted(scan));
        // Flood fill must paint exactly the same cells as scanline fill from the same start.
        assertEquals(painted(scan), painted(flood));

        // closed wall: only the left side
        String closed = "11011" + "11011";
        int[] left = new int[10];
        FillUtil.scanlineFill(new Point(1, 1), fillable(closed), left, 5, 2, 7);
        assertEquals("77..." + "77...", painted(left));

        // a start on the wall paints nothing
        int[] none = new int[10];
        FillUtil.scanlineFill(new Point(2, 0), fillable(closed), none, 5, 2, 7);
        // Starting on a wall cell must leave the array identical to a freshly zeroed one.
        assertArrayEquals(new int[10], none);
    }
}
