/*
 * Shows nine palette radio buttons above a horizontal strip of colour swatches, and reports the
 * chosen colour to the hosting activity when it implements IEdit. Checking a radio button stores
 * the palette index, has the adapter load that palette's colour array and scroll to its remembered
 * swatch, then sends that swatch's colour to the editor. Tapping a swatch records its position for
 * the current palette, rebinds the old and new swatches, and sends the colour. The palette index
 * and the per-palette swatch positions are static, so every instance shares them and they survive
 * the view being rebuilt.
 */
package zodiac.signs.coloring.book.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.bestapp.opt.util.DisplayUtils;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.home.EditActivity;
import zodiac.signs.coloring.book.home.IEdit;

public class PaintColorFragment extends Fragment {

    private RadioGroup paintRadioGroup;

    private View morePaintColorButton;
    private View morePaintColorBtnUnused;
    private RecyclerView colorRecyclerView;
    private PaintColorAdapter adapter;

    // Selected swatch position for each of the nine palettes
    private static int[] selectedSwatches = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    /**
     * Index into selectedSwatches and radioButtonIds for the checked palette, so it must stay
     * within 0 to 8; the radio listener sets it before the adapter reads it.
     */
    private static int selectedPaletteIndex = 0;
    private RadioButton firstRadioButton;
    private RadioButton secondRadioButton;
    private RadioButton thirdRadioButton;
    private RadioButton fourthRadioButton;
    private RadioButton fifthRadioButton;
    private RadioButton sixthRadioButton;
    private RadioButton seventhRadioButton;
    private RadioButton eighthRadioButton;
    private RadioButton ninthRadioButton;

    /**
     * Maps a palette index to its radio button id so onCreateView can re-check the remembered
     * palette; the order must match the cases in the radio listener.
     */
    private int[] radioButtonIds = {R.id.paintFirstRadioBtn, R.id.paintSecondRadioBtn, R.id.paintThirdRadioBtn, R.id.paintFourthRadioBtn,
            R.id.paintFifthRadioBtn, R.id.paintSixthRadioBtn, R.id.paintSeventhRadioBtn, R.id.paintEighthRadioBtn, R.id.paintNinthRadioBtn };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paint_color, null);

        paintRadioGroup = (RadioGroup)v.findViewById(R.id.paintRadioGroup);
        firstRadioButton = (RadioButton)v.findViewById(R.id.paintFirstRadioBtn);
        secondRadioButton = (RadioButton)v.findViewById(R.id.paintSecondRadioBtn);
        thirdRadioButton = (RadioButton)v.findViewById(R.id.paintThirdRadioBtn);
        fourthRadioButton = (RadioButton)v.findViewById(R.id.paintFourthRadioBtn);
        fifthRadioButton = (RadioButton)v.findViewById(R.id.paintFifthRadioBtn);
        sixthRadioButton = (RadioButton)v.findViewById(R.id.paintSixthRadioBtn);
        seventhRadioButton = (RadioButton)v.findViewById(R.id.paintSeventhRadioBtn);
        eighthRadioButton = (RadioButton)v.findViewById(R.id.paintEighthRadioBtn);
        ninthRadioButton = (RadioButton)v.findViewById(R.id.paintNinthRadioBtn);

        colorRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        morePaintColorButton = v.findViewById(R.id.morePaintColorBtn);
        // Does nothing when the host is not an editor.
        morePaintColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IEdit){
                    ((IEdit) getActivity()).setSelection(EditActivity.COLOR_MODE);
                }
            }
        });

        // The listener is registered before the adapter exists, so each branch checks for null.
        // For example, checking the third button sets the index to 2, loads paint_color_03,
        // scrolls to selectedSwatches[2] (4 by default) and sends the colour at position 4.
        paintRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.paintFirstRadioBtn:
                        // The index is set before loadPalette because loadPalette scrolls to the
                        // swatch stored for this index.
                        selectedPaletteIndex = 0;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_01);
                        }
                        break;
                    case R.id.paintSecondRadioBtn:
                        selectedPaletteIndex = 1;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_02);
                        }
                        break;
                    case R.id.paintThirdRadioBtn:
                        selectedPaletteIndex = 2;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_03);
                        }
                        break;
                    case R.id.paintFourthRadioBtn:
                        selectedPaletteIndex = 3;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_04);
                        }
                        break;
                    case R.id.paintFifthRadioBtn:
                        selectedPaletteIndex = 4;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_05);
                        }
                        break;
                    case R.id.paintSixthRadioBtn:
                        selectedPaletteIndex = 5;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_06);
                        }
                        break;
                    case R.id.paintSeventhRadioBtn:
                        selectedPaletteIndex = 6;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_07);
                        }
                        break;
                    case R.id.paintEighthRadioBtn:
                        selectedPaletteIndex = 7;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_08);
                        }
                        break;
                    case R.id.paintNinthRadioBtn:
                        selectedPaletteIndex = 8;
                        if (adapter != null) {
                            adapter.loadPalette(R.array.paint_color_09);
                        }
                        break;
                }

                // This runs after the palette is loaded, so the colour comes from the new array at
                // the position remembered for that palette.
                if (adapter != null ) {
                    adapter.applySelectedColor();
                }
            }
        });

        // The adapter starts with no colours, so getItemCount returns 0 until a palette is loaded.
        adapter = new PaintColorAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setHasFixedSize(true);
        colorRecyclerView.setAdapter(adapter);

        // This runs after the adapter is attached, so if it changes the checked button the
        // listener loads the palette rather than skipping it on a null adapter.
        paintRadioGroup.check(radioButtonIds[selectedPaletteIndex]);
        // The colour is sent again here because RadioGroup.check fires the listener only when the
        // checked button actually changes.
        adapter.applySelectedColor();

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


    class PaintColorViewHolder extends RecyclerView.ViewHolder {
        public PaintColorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the current palette's colours in swatchColors and reads the selection from the
     * fragment's static fields, so it keeps no selection state of its own.
     */
    class PaintColorAdapter extends RecyclerView.Adapter {

        int[] swatchColors = null;

        @Override
        public int getItemCount() {
            return (swatchColors == null) ? 0 : swatchColors.length;
        }

        public PaintColorViewHolder createSwatchHolder(ViewGroup parent, int viewType) {

            ImageView colorSwatch = new ImageView(getContext());
            colorSwatch.setImageResource(R.drawable.ic_paint_color);

            // Each swatch is one eighth of the screen width, for example 1080 / 8 = 135 pixels, so
            // about eight fit across the strip; the height fills the recycler view.
            int width = DisplayUtils.getScreenWidth(getContext()) / 8;
            colorSwatch.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

            return new PaintColorViewHolder(colorSwatch);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSwatch((PaintColorViewHolder) holder, position);
        }

        public void bindSwatch(PaintColorViewHolder holder, final int position) {
            // A swatch shows as selected only when its position is the one stored for the current
            // palette, so rebinding after a selection change moves the highlight.
            if (selectedSwatches[selectedPaletteIndex] == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // The palette colour is drawn as the item background behind the ic_paint_color image
            // set in createSwatchHolder.
            holder.itemView.setBackgroundColor(swatchColors[position]);
            // The listener captures the position at bind time; every palette load rebinds all
            // items, so the position matches the current array.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSwatch(position);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSwatchHolder(parent, viewType);
        }

        /**
         * Looks up the swatch remembered for the current palette and sends its colour. Nothing is
         * sent before any palette is loaded, or when the stored position is past the array's end,
         * for example position 4 in a three-colour palette.
         */
        public void applySelectedColor() {
            int position = selectedSwatches[selectedPaletteIndex];

            if (getActivity() instanceof IEdit) {
                if (swatchColors != null && swatchColors.length > position) {
                    ((IEdit) getActivity()).setSelectedColor(swatchColors[position]);
                }
            }
        }

        public void loadPalette(int resourceArrayId) {
            // getIntArray reads the array resource as colour ints, and notifyDataSetChanged
            // rebinds every visible swatch with the new colours and selection.
            swatchColors = getResources().getIntArray(resourceArrayId);
            notifyDataSetChanged();

            // Scrolls so the remembered swatch is on screen; this relies on selectedPaletteIndex
            // already pointing at the palette just loaded.
            colorRecyclerView.scrollToPosition(selectedSwatches[selectedPaletteIndex]);
        }

        /**
         * The position is recorded even when the host is not an editor.
         */
        public void selectSwatch(int position) {
            // The new position is stored before notifying so the rebinds see it, and only the old
            // and new items are refreshed. For example, tapping 6 after 4 rebinds items 4 and 6,
            // while a repeat tap rebinds nothing but still resends the colour.
            int previousSelection = selectedSwatches[selectedPaletteIndex];
            selectedSwatches[selectedPaletteIndex] = position;

            if (previousSelection != position) {
                notifyItemChanged(previousSelection);
                notifyItemChanged(position);
            }

            if (getActivity() instanceof IEdit) {
                if (swatchColors != null && swatchColors.length > position) {
                    ((IEdit) getActivity()).setSelectedColor(swatchColors[position]);
                }
            }
        }
    }
}
