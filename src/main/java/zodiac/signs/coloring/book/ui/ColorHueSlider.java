/*
 * Combines three sliders into one HSV colour. The hue slider registers itself as change listener
 * on the bound saturation and value sliders, so a user move on any of them runs onProgressChanged,
 * which rebuilds the colour from all three progresses and passes it on. The setProgressByColor
 * methods set each slider from a colour, and moves not made by the user are never reported.
 */
package zodiac.signs.coloring.book.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Hue slider, 0 to 360. Once the saturation and value sliders are bound, a move by the user on any
 * of the three reports the HSV colour they make together.
 */
public class ColorHueSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private ColorSaturationSlider saturationSlider;
    private ColorValueSlider valueSlider;
    private OnColorChangedListener listener;

    public ColorHueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Shared with the saturation and value sliders, which each take their own element of the
     * array.
     */
    static float[] toHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    public void bindSaturationSlider(ColorSaturationSlider slider) {
        saturationSlider = slider;
        // Replaces any change listener set on that slider before.
        slider.setOnSeekBarChangeListener(this);
    }

    public void bindValueSlider(ColorValueSlider slider) {
        valueSlider = slider;
        slider.setOnSeekBarChangeListener(this);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setProgressByColor(int color) {
        // Hue runs from 0 to under 360, so the rounded result stays within 0..360; a grey has hue
        // 0.
        setProgress(Math.round(toHsv(color)[0]));
    }

    /**
     * An unbound saturation or value slider counts as full.
     */
    public int getColor() {
        float saturation = saturationSlider == null ? 1f : saturationSlider.getProgress() / 100f;
        float value = valueSlider == null ? 1f : valueSlider.getProgress() / 100f;
        // For example, hue 120 with the saturation slider at 50 and no value slider gives HSV
        // {120, 0.5, 1}.
        return Color.HSVToColor(new float[] {getProgress(), saturation, value});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores which slider moved, and skips programmatic changes so setProgressByColor does
        // not echo back to the listener.
        if (fromUser && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
