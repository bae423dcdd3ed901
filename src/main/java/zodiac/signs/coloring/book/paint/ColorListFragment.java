/*
 * Shows one palette as fifteen swatches whose colours come from an integer array resource. The
 * array's id is passed in through the fragment arguments. When the view is built, each swatch gets
 * its colour and this fragment as its click listener. If the host implements IEdit, the first
 * colour is also selected. A click moves the selected state to the tapped swatch and sends its
 * colour to the host. The back button asks the host for FILL_MODE.
 */
package zodiac.signs.coloring.book.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.home.EditActivity;
import zodiac.signs.coloring.book.home.IEdit;

public class ColorListFragment extends Fragment implements View.OnClickListener {

    /**
     * Swatches 01 to 15 map in order onto colors[0] to colors[14].
     */
    private View swatch01;
    private View swatch02;
    private View swatch03;
    private View swatch04;
    private View swatch05;
    private View swatch06;
    private View swatch07;
    private View swatch08;
    private View swatch09;
    private View swatch10;
    private View swatch11;
    private View swatch12;
    private View swatch13;
    private View swatch14;
    private View swatch15;

    /**
     * Stays -1 until onCreateView reads it from the arguments.
     */
    private int colorArrayRes = -1;

    /**
     * Keeping the id in the arguments bundle lets the framework restore it when it recreates the
     * fragment.
     */
    public static ColorListFragment newInstance(int colorArrayRes) {
        ColorListFragment fragment = new ColorListFragment();
        Bundle args = new Bundle();
        args.putInt("colorArrayRes", colorArrayRes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null until setupSwatches loads the array, and onClick checks for that.
     */
    int[] colors = null;

    /**
     * The layout must contain all fifteen colorItem ids, and the array needs at least fifteen
     * entries, or indexing colors throws. Entries past the fifteenth are not shown.
     */
    public void setupSwatches(View rootView, int arrayRes) {
        colors = getContext().getResources().getIntArray(arrayRes);

        swatch01 = rootView.findViewById(R.id.colorItem01);
        swatch02 = rootView.findViewById(R.id.colorItem02);
        swatch03 = rootView.findViewById(R.id.colorItem03);

        swatch04 = rootView.findViewById(R.id.colorItem04);
        swatch05 = rootView.findViewById(R.id.colorItem05);
        swatch06 = rootView.findViewById(R.id.colorItem06);

        swatch07 = rootView.findViewById(R.id.colorItem07);
        swatch08 = rootView.findViewById(R.id.colorItem08);
        swatch09 = rootView.findViewById(R.id.colorItem09);

        swatch10 = rootView.findViewById(R.id.colorItem10);
        swatch11 = rootView.findViewById(R.id.colorItem11);
        swatch12 = rootView.findViewById(R.id.colorItem12);

        swatch13 = rootView.findViewById(R.id.colorItem13);
        swatch14 = rootView.findViewById(R.id.colorItem14);
        swatch15 = rootView.findViewById(R.id.colorItem15);

        swatch01.setBackgroundColor(colors[0]);
        swatch02.setBackgroundColor(colors[1]);
        swatch03.setBackgroundColor(colors[2]);

        swatch04.setBackgroundColor(colors[3]);
        swatch05.setBackgroundColor(colors[4]);
        swatch06.setBackgroundColor(colors[5]);

        swatch07.setBackgroundColor(colors[6]);
        swatch08.setBackgroundColor(colors[7]);
        swatch09.setBackgroundColor(colors[8]);

        swatch10.setBackgroundColor(colors[9]);
        swatch11.setBackgroundColor(colors[10]);
        swatch12.setBackgroundColor(colors[11]);

        swatch13.setBackgroundColor(colors[12]);
        swatch14.setBackgroundColor(colors[13]);
        swatch15.setBackgroundColor(colors[14]);

        swatch01.setOnClickListener(this);
        swatch02.setOnClickListener(this);
        swatch03.setOnClickListener(this);

        swatch04.setOnClickListener(this);
        swatch05.setOnClickListener(this);
        swatch06.setOnClickListener(this);

        swatch07.setOnClickListener(this);
        swatch08.setOnClickListener(this);
        swatch09.setOnClickListener(this);

        swatch10.setOnClickListener(this);
        swatch11.setOnClickListener(this);
        swatch12.setOnClickListener(this);

        swatch13.setOnClickListener(this);
        swatch14.setOnClickListener(this);
        swatch15.setOnClickListener(this);

        // Opening a palette changes the host's active colour to its first entry straight away, but
        // only when the host implements IEdit.
        if (getActivity() instanceof IEdit) {
            ((IEdit) getActivity()).setSelectedColor(colors[0]);
            swatch01.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {

        // Clearing every swatch before marking the clicked one leaves just one swatch selected.
        swatch01.setSelected(false);
        swatch02.setSelected(false);
        swatch03.setSelected(false);
        swatch04.setSelected(false);
        swatch05.setSelected(false);

        swatch06.setSelected(false);
        swatch07.setSelected(false);
        swatch08.setSelected(false);
        swatch09.setSelected(false);
        swatch10.setSelected(false);

        swatch11.setSelected(false);
        swatch12.setSelected(false);
        swatch13.setSelected(false);
        swatch14.setSelected(false);
        swatch15.setSelected(false);

        view.setSelected(true);

        // The checks compare by object identity to find which swatch was tapped, and the matching
        // index then picks the colour.
        if (getActivity() instanceof IEdit && colors != null) {
            IEdit editActivity = (IEdit) getActivity();
            if (swatch01.equals(view)) {
                editActivity.setSelectedColor(colors[0]);
            } else if (swatch02.equals(view)) {
                editActivity.setSelectedColor(colors[1]);
            } else if (swatch03.equals(view)) {
                editActivity.setSelectedColor(colors[2]);
            } else if (swatch04.equals(view)) {
                editActivity.setSelectedColor(colors[3]);
            } else if (swatch05.equals(view)) {
                editActivity.setSelectedColor(colors[4]);
            } else if (swatch06.equals(view)) {
                editActivity.setSelectedColor(colors[5]);
            } else if (swatch07.equals(view)) {
                editActivity.setSelectedColor(colors[6]);
            } else if (swatch08.equals(view)) {
                editActivity.setSelectedColor(colors[7]);
            } else if (swatch09.equals(view)) {
                editActivity.setSelectedColor(colors[8]);
            } else if (swatch10.equals(view)) {
                editActivity.setSelectedColor(colors[9]);
            } else if (swatch11.equals(view)) {
                editActivity.setSelectedColor(colors[10]);
            } else if (swatch12.equals(view)) {
                editActivity.setSelectedColor(colors[11]);
            } else if (swatch13.equals(view)) {
                editActivity.setSelectedColor(colors[12]);
            } else if (swatch14.equals(view)) {
                editActivity.setSelectedColor(colors[13]);
            } else if (swatch15.equals(view)) {
                editActivity.setSelectedColor(colors[14]);
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent drops the root layout parameters, so they are set by hand.
        View view = inflater.inflate(R.layout.fragment_color_list, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // getArguments is not checked for null, so the fragment must be created through
        // newInstance.
        colorArrayRes = getArguments().getInt("colorArrayRes");
        setupSwatches(view, colorArrayRes);
        // Back returns the editor's bottom bar to the colour groups.
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IEdit) {
                    ((IEdit) getActivity()).setSelection(EditActivity.FILL_MODE);
                }
            }
        });

        return view;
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
