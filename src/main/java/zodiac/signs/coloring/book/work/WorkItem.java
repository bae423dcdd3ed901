/*
 * Holds the x, y, color and preColor of one step added by ColoringWork.addItem.
 */
package zodiac.signs.coloring.book.work;

import java.io.Serializable;

public class WorkItem implements Serializable
{
    public int x;
    public int y;
    public int color;
    public int preColor;
}
