/*
 * Paints a connected region of a w×h bitmap that is stored row by row, so pixel (x, y) is at index
 * x + y·w. A nonzero byte in fillable marks a pixel that can still be painted. Both fills clear
 * that byte as they paint, so the mask also works as the visited set and no pixel is painted
 * twice. floodFill walks one pixel at a time. scanlineFill walks whole horizontal runs.
 */
package zodiac.signs.coloring.book.fill;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class FillUtil {

    private FillUtil() {
    }

    /**
     * Breadth-first fill over 4-connected neighbours. For example, with w=10 the seed (3,2) sits
     * at index 23. The point must be in bounds, and both arrays must hold at least w·h entries.
     */
    public static void floodFill(Point point, byte[] fillable, int[] bmpPixels,
                                 int w, int h, int argb) {
        Queue<Point> queue = new ArrayDeque<>();
        queue.add(point);
        while (!queue.isEmpty()) {
            Point next = queue.remove();
            final int i = next.x + next.y * w;
            // A neighbour can be queued several times, so this check skips any pixel that is
            // already painted or was never fillable.
            if (fillable[i] == 0) {
                continue;
            }
            fillable[i] = 0;
            bmpPixels[i] = argb;
            if (next.y > 0) {
                queue.add(new Point(next.x, next.y - 1));
            }
            if (next.y < h - 1) {
                queue.add(new Point(next.x, next.y + 1));
            }
            if (next.x > 0) {
                queue.add(new Point(next.x - 1, next.y));
            }
            if (next.x < w - 1) {
                queue.add(new Point(next.x + 1, next.y));
            }
        }
    }

    /**
     * Sets every pixel in the half-open range [l, r) to argb, whatever its alpha was before.
     */
    private static void fillRange(int[] bmpPixels, int l, int r, int argb) {
        for (int i = l; i < r; ++i) {
            final int alpha = bmpPixels[i] >>> 24;
            if (alpha > 0 && alpha < 255) {
                bmpPixels[i] = argb;
            } else {
                bmpPixels[i] = argb;
            }
        }
    }

    /**
     * Each Span is an inclusive column range on one row. A span is searched for fillable runs,
     * each run is widened as far as the mask allows, and then the same columns on the rows above
     * and below are queued. Example: with w=8, a row mask of 0 1 1 0 1 1 1 0 and the seed span
     * (1,1), the run widens to columns 1..2, which are painted, and (1,2) is queued for both
     * neighbouring rows. The next search starts at column 3, which is past the span end, so the
     * loop stops.
     */
    public static void scanlineFill(Point point, byte[] fillable,
                                    int[] bmpPixels, int w, int h, int argb) {
        Queue<Span> queue = new ArrayDeque<>();
        queue.add(new Span(point));
        while (!queue.isEmpty()) {
            Span span = queue.remove();
            final int offset = span.row * w;
            int end = span.start;
            // Skips unfillable cells inside the span, and drops the span if none of its cells is
            // fillable.
            while (end <= span.end && fillable[offset + end] == 0) {
                end++;
            }
            if (end > span.end) {
                continue;
            }
            int start = end;
            // Only the first run can grow left past span.start, and it stops at column 0.
            while (start > 0 && fillable[offset + start - 1] != 0) {
                start--;
            }
            while (start <= span.end) {
                while (end < w - 1 && fillable[offset + end + 1] != 0) {
                    end++;
                }
                // end is inclusive, so end + 1 is used as the exclusive bound.
                Arrays.fill(fillable, offset + start, offset + end + 1, ((byte) 0));
                fillRange(bmpPixels, offset + start, offset + end + 1, argb);

                if (span.row > 0) {
                    queue.add(new Span(start, end, span.row - 1));
                }
                if (span.row < h - 1) {
                    queue.add(new Span(start, end, span.row + 1));
                }

                // Moves past the painted run and the gap after it, still inside the span, to find
                // the start of the next run.
                end++;
                while (end <= span.end && fillable[offset + end] == 0) {
                    end++;
                }
                start = end;
            }
        }
    }

    private static class Span {

        int start, end, row;

        Span(int p, int q, int r) {
            start = p;
            end = q;
            row = r;
        }

        /**
         * A one-column span at the seed pixel.
         */
        Span(Point point) {
            start = point.x;
            end = point.x;
            row = point.y;
        }

    }

}
