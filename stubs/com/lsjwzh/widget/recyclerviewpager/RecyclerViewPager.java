// Replacement for the card-pager library (not served): a RecyclerView that settles one card in the
// centre through the support library's PagerSnapHelper and tells its listeners the page change.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Settles pages only through PagerSnapHelper and reads none of the library's own XML attributes
 * (trigger offset, fling factor), which the library's pager reads and uses to pick the page after
 * a fling.
 */
public class RecyclerViewPager extends RecyclerView {

    /**
     * Page change listener: old and new position.
     */
    public interface a {
        void a(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<a> listeners = new ArrayList<>();
    private int currentPosition = 0;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void a(a listener) {
        listeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View centred = snapHelper.findSnapView(getLayoutManager());
            if (centred != null) {
                setCurrentPosition(getChildAdapterPosition(centred));
            }
        }
    }

    private void setCurrentPosition(int position) {
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        int oldPosition = currentPosition;
        currentPosition = position;
        for (a listener : listeners) {
            listener.a(oldPosition, position);
        }
    }
}
