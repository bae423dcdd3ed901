/*
 * Lets the user pick from four colour balls and tune the selected one with hue, saturation and
 * value sliders, passing each chosen colour to the hosting activity when it implements IEdit. The
 * ball colours come from a static array that hue slider changes write back into, so edits are
 * shared across instances and reapplied when the view is rebuilt. Clicking a ball selects it,
 * sends its colour and moves the sliders to it, while the hue slider's callback goes through
 * applyColor. A back button switches the editor to brush mode, and an eyedropper button toggles a
 * mode flag on the activity.
 */
package zodiac.signs.coloring.book.paint;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.home.EditActivity;
import zodiac.signs.coloring.book.home.IEdit;
import zodiac.signs.coloring.book.ui.ColorBallView;
import zodiac.signs.coloring.book.ui.ColorHueSlider;
import zodiac.signs.coloring.book.ui.ColorSaturationSlider;
import zodiac.signs.coloring.book.ui.ColorValueSlider;

public class PaletteFragment extends Fragment {

    private static int noSelection = -1;

    private ColorBallView[] colorBalls = new ColorBallView[4];
    ColorHueSlider hueSlider;
    ColorSaturationSlider saturationSlider;
    ColorValueSlider valueSlider;

    private View backButton;
    private View eyedropperButton;
    /**
     * Default colours for the four balls, indexed by ball position; applyColor overwrites entries,
     * so a default lasts only until its ball is edited.
     */
    private static int[] paletteColors = {
            Color.parseColor("#ffe256"),
            Color.parseColor("#5fbffd"),
            Color.parseColor("#ff61ea"),
            Color.parseColor("#ff6767") };

     /**
      * Turns the eyedropper off and moves all three sliders to the selected ball's colour; it
      * needs onCreateView to have run, since it uses the views found there.
      */
     public void refreshSliders() {
        eyedropperButton.setSelected(false);
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());
    }

    public void applyColor(int color) {
        ColorBallView selectedBall = getSelectedBall();
        if (selectedBall != null) {
            // Ball tags are 1-based palette slots
            paletteColors[Integer.parseInt(selectedBall.getTag().toString()) - 1] = color;
            selectedBall.setMainColor(color);
            selectedBall.invalidate();
            if (getActivity() instanceof IEdit) {
                ((IEdit) getActivity()).setSelectedColor(color);
            }
        }
    }

    /**
     * Returns the first selected ball, falling back to the first ball when none is selected.
     */
    public ColorBallView getSelectedBall() {
        for (int i = 0; i < colorBalls.length; i++) {
            if (colorBalls[i].isSelected()) {
                return colorBalls[i];
            }
        }
        return colorBalls[0];
    }

    /**
     * Every ball is cleared before one is selected, so at most one stays selected; idx must be 0
     * to 3.
     */
    public void selectBall(int idx) {
        for (int i = 0; i < colorBalls.length; i++) {
            colorBalls[i].setSelected(false);
        }
        colorBalls[idx].setSelected(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_palette, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        colorBalls[0] = (ColorBallView)v.findViewById(R.id.radioBtn1);
        colorBalls[1] = (ColorBallView)v.findViewById(R.id.radioBtn2);
        colorBalls[2] = (ColorBallView)v.findViewById(R.id.radioBtn3);
        colorBalls[3] = (ColorBallView)v.findViewById(R.id.radioBtn4);
        for (int i = 0; i < colorBalls.length; i++) {
            // Colours come from the static array, so edits made through applyColor reappear when
            // the view is rebuilt.
            colorBalls[i].setMainColor(paletteColors[i]);
            final int k = i;
            // The listener uses slider fields that are assigned further down; this works because
            // clicks can only arrive after onCreateView returns.
            colorBalls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBall(k);
                    if (getActivity() instanceof IEdit) {
                        ((IEdit) getActivity()).setSelectedColor(colorBalls[k].getMainColor());
                    }
                    hueSlider.setProgressByColor(colorBalls[k].getMainColor());
                    saturationSlider.setProgressByColor(colorBalls[k].getMainColor());
                    valueSlider.setProgressByColor(colorBalls[k].getMainColor());
                }
            });
        }
        // The first ball is selected on every view creation, whichever ball was selected before.
        selectBall(0);

        hueSlider = (ColorHueSlider)v.findViewById(R.id.pickerBar);
        saturationSlider = (ColorSaturationSlider)v.findViewById(R.id.saturationBar);
        valueSlider = (ColorValueSlider)v.findViewById(R.id.valueBar);
        hueSlider.bindSaturationSlider(saturationSlider);
        hueSlider.bindValueSlider(valueSlider);
        // Only the hue slider gets a listener here; its colours go through applyColor to the
        // selected ball, the static array and the editor.
        hueSlider.setOnColorChangedListener(new ColorHueSlider.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }
        });

        // Gives the editor the first ball's colour at once, since selectBall above does not send
        // it.
        if (getActivity() instanceof IEdit) {
            int color =  getSelectedBall().getMainColor();
            ((IEdit) getActivity()).setSelectedColor(color);
        }
        backButton = v.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof IEdit) {
                    ((IEdit) getActivity()).setSelection(EditActivity.BRUSH_MODE);
                }
            }
        });

        eyedropperButton = v.findViewById(R.id.eyedropperBtn);
        eyedropperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles its own selected state and reports the new state;
                // refreshSliders is the other place that turns it off.
                eyedropperButton.setSelected(!eyedropperButton.isSelected());
                if (getActivity() instanceof IEdit) {
                    // Tell the activity whether eyedropper mode is on
                    ((IEdit) getActivity()).setChecked(eyedropperButton.isSelected());
                }
            }
        });

        // Moves the sliders to the selected ball's colour now that they exist, since selectBall(0)
        // ran before they were found.
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
