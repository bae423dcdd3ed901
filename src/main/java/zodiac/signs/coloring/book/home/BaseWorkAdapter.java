/*
 * Base class for RecyclerView adapters over works. It holds the Context passed to the constructor
 * and the shared BookLibrary instance. It also keeps a click listener field for subclasses, which
 * stays null until setItemClickListener is called.
 */
package zodiac.signs.coloring.book.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import zodiac.signs.coloring.book.library.BookLibrary;

public abstract class BaseWorkAdapter extends RecyclerView.Adapter
{
	public static interface ItemClickListener
	{
		public void onItemClick(View view);
	}
	protected BookLibrary     manager = BookLibrary.getInstance();
	protected ItemClickListener itemClickListener;
	protected Context           context;
	public BaseWorkAdapter(Context context)
	{
		this.context = context;
	}

	public void setItemClickListener(ItemClickListener listener)
	{
		itemClickListener = listener;
	}
}
