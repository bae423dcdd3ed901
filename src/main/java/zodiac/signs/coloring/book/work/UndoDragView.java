/*
 * Lets the user drag the undo button child freely inside this layout, using a ViewDragHelper.
 * Touches are passed to the helper, and only the child found by R.id.undoBtn can be captured. Its
 * position is clamped within padding-based bounds on both axes. The child lookup order swaps the
 * loading layer's slot for the undo button.
 */
package zodiac.signs.coloring.book.work;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import zodiac.signs.coloring.book.R;

public class UndoDragView extends RelativeLayout
{

    private ViewDragHelper dragHelper;
    private View undoButton;
    private View loadingView;
    public UndoDragView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    public UndoDragView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDragHelper();
    }

    public UndoDragView(Context context)
    {
        super(context);
        initDragHelper();
    }

    private void initDragHelper()
    {
        // A sensitivity of 1.0f keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Both children exist only after inflation. Until then both fields stay null, and
        // tryCaptureView matches nothing.
        undoButton = findViewById(R.id.undoBtn);
        loadingView = findViewById(R.id.loadingLayout);
    }

    /**
     * If the helper throws, the event is not intercepted and goes to the children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            return dragHelper.shouldInterceptTouchEvent(event);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Always returns true so this layout keeps receiving the rest of the gesture. Any exception
     * from the helper is swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            dragHelper.processTouchEvent(event);
        }
        catch (Exception e)
        {

        }
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback
    {

        @Override
        public int getViewHorizontalDragRange(View child)
        {
            // A range above zero lets the helper start a horizontal drag on this child.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        /**
         * Both bounds use the left padding. For example, width 1080, child 200 and padding 20 give
         * the range 20 to 860, so a left of -50 becomes 20 and a left of 900 becomes 860.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - child.getWidth() - leftBound;
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            return newLeft;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            // Only the undo button can be dragged; every other child is ignored.
            return undoButton == child;
        }

        @Override
        public int getViewVerticalDragRange(View child)
        {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight() - topBound;
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }

        /**
         * The helper walks child indexes from the top down. Returning the undo button's index at
         * the loading layer's position makes a touch there test the undo button at that depth. All
         * other indexes are returned unchanged.
         */
        @Override
        public int getOrderedChildIndex(int index)
        {
            final int loadingIndex = indexOfChild(loadingView);
            final int undoIndex = indexOfChild(undoButton);

            // the loading layer is checked in the undo button's place
            if (index == loadingIndex)
            {
                return undoIndex;
            }
            return index;
        }
    }
}
