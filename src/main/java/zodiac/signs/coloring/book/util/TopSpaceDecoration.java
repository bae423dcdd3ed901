/*
 * Item decoration that sets the same fixed top offset, given in the constructor, on every item and
 * leaves the other sides unset.
 */
package zodiac.signs.coloring.book.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpaceDecoration extends RecyclerView.ItemDecoration {
    private int topSpacing;

    public TopSpaceDecoration(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
    }
}
