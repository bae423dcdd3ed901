/*
 * Draws a disc of the main colour inside the view. When the view is selected, a larger dark-grey
 * disc is drawn behind it and shows as a ring.
 */
package zodiac.signs.coloring.book.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ball filled with its main colour. The selected ball is drawn with a dark ring around it.
 */
public class ColorBallView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mainColor = Color.WHITE;

    public ColorBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int color) {
        mainColor = color;
        invalidate();
    }

    /**
     * Overridden to redraw, because the ring depends on the selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring takes the outer fifth of the radius: a 100 by 80 view has radius 40 and a
        // colour disc of radius 32, leaving an 8 px ring.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isSelected()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // One Paint serves both discs, so its colour is reset before each draw.
        paint.setColor(mainColor);
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
    }
}
