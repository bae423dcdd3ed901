/*
 * Lists filters in a RecyclerView with two cell kinds, chosen by whether the filter has a texture
 * Uri: a square TextView of the filter's size showing its name, or an ImageView that Picasso loads
 * the texture into. selectedPosition is the only state. A tap moves it, rebinds every cell so only
 * the selected one is highlighted, and then runs the tapped filter's own listener.
 */
package zodiac.signs.coloring.book.work;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One cell per filter: its texture, or a plain cell of its size showing its name. A tap selects
 * the filter and runs its click listener. The first filter starts selected.
 */
public class FilterAdapter extends RecyclerView.Adapter
{
    private static final int TYPE_PLAIN = 0;
    private static final int TYPE_TEXTURE = 1;

    private Context context;
    private List<FilterRenderer> items;
    private int selectedPosition = 0;

    public FilterAdapter(Context context, List<FilterRenderer> items)
    {
        this.context = context;
        this.items = items;
    }

    public FilterRenderer getSelectedItem()
    {
        // With an empty list this throws, since index 0 does not exist.
        return items.get(selectedPosition);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Null and empty Uris both give a plain cell.
        return TextUtils.isEmpty(items.get(position).textureUri) ? TYPE_PLAIN : TYPE_TEXTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        if (viewType == TYPE_PLAIN)
        {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            view = textView;
        }
        else
        {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            // Fills the list's height, with the width following the image's aspect ratio through
            // adjustViewBounds.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view = imageView;
        }
        // Raw pixels, not scaled by density.
        view.setPadding(6, 6, 6, 6);
        return new RecyclerView.ViewHolder(view)
        {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        FilterRenderer item = items.get(position);
        if (holder.itemView instanceof TextView)
        {
            ((TextView) holder.itemView).setText(item.name);
            // A square of the filter's size in pixels, set at bind time because it differs per
            // filter.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(item.size, item.size));
        }
        else
        {
            Picasso.with(context).load(item.textureUri).into((ImageView) holder.itemView);
        }
        holder.itemView.setSelected(position == selectedPosition);
        // The selected cell gets its own colour and the rest light grey; around an image cell, the
        // padding lets this show as a frame.
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFFF8A00 : Color.LTGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read at tap time rather than captured at bind, so it stays right after items
                // move.
                selectedPosition = holder.getAdapterPosition();
                // Rebinds all cells so the previous selection loses its highlight.
                notifyDataSetChanged();
                // Runs after the selection is updated, so the filter's listener can read
                // getSelectedItem.
                FilterRenderer selected = getSelectedItem();
                if (selected.clickListener != null)
                {
                    selected.clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
