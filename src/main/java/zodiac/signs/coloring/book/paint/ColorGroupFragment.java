/*
 * Shows the colour groups as a horizontal list in which each item takes its icon and label from
 * parallel arrays by position. Tapping position 0 or 1 asks the host editor, through IEdit, to
 * switch to brush or colour mode. Tapping positions 2 to 6 swaps a ColorListFragment into the
 * bottomToolbar container, each with a different palette array. That swap goes on the back stack,
 * so Back brings the previous bottom-bar fragment back.
 */
package zodiac.signs.coloring.book.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.home.EditActivity;
import zodiac.signs.coloring.book.home.IEdit;
import zodiac.signs.coloring.book.util.DensityUtil;

public class ColorGroupFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout's own root parameters, so full-size
        // parameters are set by hand here.
        View view = inflater.inflate(R.layout.fragment_color_group, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        GroupAdapter adapter = new GroupAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list is fixed, so a change in the adapter never needs the RecyclerView to be
        // measured again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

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


    class GroupAdapter extends RecyclerView.Adapter {

        /**
         * Read when the adapter is created in onCreateView, while the fragment is attached. The
         * item count comes from this array, so iconRes needs an entry at every index names has,
         * and the click handler's positions 0 to 6 follow the same order.
         */
        public String[] names = getResources().getStringArray(R.array.color_group_name);
        public int[] iconRes = {
                R.drawable.ic_jichuse_normal,
                R.drawable.ic_tiaoseban_normal,
                R.drawable.ic_gudian_normal,
                R.drawable.ic_huahui_normal,
                R.drawable.ic_tangguo_normal,
                R.drawable.ic_tianyuan_normal,
                R.drawable.ic_xingchen_normal,
        };

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every item shares a single layout.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to a helper that returns the concrete holder type.
            return createHolder(parent, viewType);
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.item_color_group, null);
            // Each item is 60dp wide, converted to pixels for the current density, and fills the
            // height of the bar. Its parameters are set here because it was inflated with no
            // parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(getContext(), 60.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        public void bindHolder(ItemHolder holder, int position) {
            holder.icon.setImageResource(iconRes[position]);
            holder.label.setText(names[position]);
            // The position is stored as a tag so the click handler can read it back. The (int)
            // cast unboxes the Integer tag.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The try wraps the whole handler, and its catch ignores any exception, so a
                    // tap that throws does not crash the app.
                    try {
                        int pos = (int) v.getTag();
                        // Positions 0 and 1 switch the editor's bottom bar to brush and colour mode.
                        // Nothing happens if the host is not EditActivity.
                        if (pos == 0) {
                            if (getActivity() instanceof IEdit) {
                                ((IEdit) getActivity()).setSelection(EditActivity.BRUSH_MODE);
                            }
                        } else if (pos == 1) {
                            if (getActivity() instanceof IEdit) {
                                ((IEdit) getActivity()).setSelection(EditActivity.COLOR_MODE);
                            }
                        } else if (pos == 2) { //古典
                            // The replace goes on the back stack with a null name.
                            // setCustomAnimations applies to operations added after it, so it
                            // comes before replace.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            // The palette's array id travels through the fragment's arguments, and
                            // the list reads it back when it builds its view.
                            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.gudian_paint_color);
                            // Replaces whatever fragment currently sits in bottomToolbar.
                            transaction.replace(R.id.bottomToolbar, colorListFragment);
                            transaction.commit();
                        } else if (pos == 3) { //花卉
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.huahui_paint_color);
                            transaction.replace(R.id.bottomToolbar, colorListFragment);
                            transaction.commit();
                        } else if (pos == 4) { //糖果
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.tangguo_paint_color);
                            transaction.replace(R.id.bottomToolbar, colorListFragment);
                            transaction.commit();
                        } else if (pos == 5) { //田园
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.tianyuan_paint_color);
                            transaction.replace(R.id.bottomToolbar, colorListFragment);
                            transaction.commit();
                        } else if (pos == 6) { //星辰
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.xingchen_paint_color);
                            transaction.replace(R.id.bottomToolbar, colorListFragment);
                            transaction.commit();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count comes from the names array alone.
            return names.length;
        }
    }


    /**
     * Keeps the icon and label views, which are looked up once for each inflated item.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.itemImageView);
            label = (TextView) itemView.findViewById(R.id.itemTextView);
        }
    }
}
