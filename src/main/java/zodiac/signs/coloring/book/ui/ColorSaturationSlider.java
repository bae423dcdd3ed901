/*
 * Holds the saturation component, which a bound hue slider reads as progress divided by 100.
 */
package zodiac.signs.coloring.book.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Saturation slider, 0 to 100 percent.
 */
public class ColorSaturationSlider extends SeekBar {

    public ColorSaturationSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setProgressByColor(int color) {
        // For example, a saturation of 0.456 sets progress 46.
        setProgress(Math.round(ColorHueSlider.toHsv(color)[1] * 100));
    }
}
