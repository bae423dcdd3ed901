/*
 * Item decoration that pads each grid cell by half the spacing on every side, so neighbouring
 * cells sit about one full spacing apart. When includeEdge is set, cells in the first row, first
 * column or last column get a doubled offset on that outer side. A cell's row and column come from
 * its adapter position and the span count given to the constructor.
 */
package zodiac.signs.coloring.book.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spanCount;
    private int edgeSpacing;
    private int halfSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        // Rounds half the spacing to the nearest int: spacing 5 gives 2.5 + 0.5 = 3.0, so
        // halfSpacing 3 and edgeSpacing 6, while spacing 4 gives halfSpacing 2 and edgeSpacing 4.
        halfSpacing = (int) ((float) spacing / 2 + 0.5);
        edgeSpacing = halfSpacing * 2;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(spacing);
    }


    private Paint dividerPaint;

    /**
     * Reads the span count from a GridLayoutManager or StaggeredGridLayoutManager, and returns -1
     * for any other layout manager or none.
     */
    protected int getSpanCount(View view, RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childCount = parent.getChildCount();
        int position = parent.getChildAdapterPosition(view);
        // Column is the place within the row, e.g. position 7 with 3 spans is column 1.
        int column = position % spanCount;

        // Position -1 means the view has no adapter position yet, so it keeps the zero offsets set
        // by super.
        if (spanCount < 1 || position == -1)
            return;

        outRect.top = halfSpacing;
        outRect.bottom = halfSpacing;
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;

        if (includeEdge) {
            if (isFirstRow(position, spanCount)) {
                outRect.top = edgeSpacing;
            }
            if (isFirstColumn(column, spanCount)) {
                outRect.left = edgeSpacing;
            }
            if (isLastColumn(column, spanCount)) {
                outRect.right = edgeSpacing;
            }
            if (isLastRow(position, childCount, spanCount)) {
                outRect.bottom = edgeSpacing;
            }
        }
    }

    /**
     * 是否为第一列
     */
    protected boolean isFirstColumn(int column, int spanCount) {
        return column == 0;
    }

    /**
     * 是否为最后一行
     */
    protected boolean isLastRow(int position, int childCount, int spanCount) {
        return false;
    }

    /**
     * 是否为最后一列
     */
    protected boolean isLastColumn(int column, int spanCount) {
        return column == (spanCount - 1);
    }

    /**
     * 是否为第一行
     */
    protected boolean isFirstRow(int position, int spanCount) {
        // Positions 0 to spanCount - 1 make up the first row.
        return position < spanCount;
    }
}
