/*
 * Builds a grid of tappable colour swatches, seven per row, from an int array of colours.
 * setColors replaces the whole grid, and each swatch reports its own index to whichever listener
 * is set when it is tapped.
 */
package zodiac.signs.coloring.book.home.view;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import zodiac.signs.coloring.book.util.DensityUtil;

/**
 * A page of colour swatches, seven to a row. A tap reports the swatch and its position.
 */
public class ColorPaletteView extends GridLayout {

    public interface OnColorClickListener {
        void onColorClick(View view, int position);
    }

    private OnColorClickListener listener;

    public ColorPaletteView(Context context) {
        super(context);
        setColumnCount(7);
    }

    public void setColors(int[] colors) {
        removeAllViews();
        // Each swatch is a square an eighth of the screen width wide, so a row of seven fills
        // seven eighths: a 1080 px wide screen gives 135 px swatches and 945 px rows.
        int size = DensityUtil.getScreenWidth(getContext()) / 8;
        for (int i = 0; i < colors.length; i++) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(colors[i]);
            // Copied for each swatch so every click reports its own index.
            final int position = i;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so the listener may be set before or after
                    // setColors.
                    if (listener != null) {
                        listener.onColorClick(v, position);
                    }
                }
            });
            addView(swatch, new LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        }
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }
}
