/*
 * Full-screen popup that shows the colour tip layout over a semi-transparent black backdrop and
 * closes itself when tapped. The constructor calls setupView once to inflate, size and style it.
 */
package zodiac.signs.coloring.book.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import zodiac.signs.coloring.book.R;

public class ColorTipPopup extends PopupWindow
{
	private Context context;

	public ColorTipPopup(Context context)
	{
		super(context);
		this.context = context;
		setupView();
	}

	private void setupView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.color_tip_view, null);
		// The inflated root fills the whole window, so a tap anywhere on the tip dismisses the
		// popup.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
		update();
	}
}
