/*
 * Holds the brightness component, which a bound hue slider reads as progress divided by 100.
 */
package zodiac.signs.coloring.book.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Value (brightness) slider, 0 to 100 percent.
 */
public class ColorValueSlider extends SeekBar {

    public ColorValueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setProgressByColor(int color) {
        // For example, a colour with value 0.5 sets progress 50.
        setProgress(Math.round(ColorHueSlider.toHsv(color)[2] * 100));
    }
}
