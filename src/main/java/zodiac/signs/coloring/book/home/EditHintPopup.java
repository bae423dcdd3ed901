/*
 * Full-screen action sheet for one saved work in a list. The constructor stores the work, its
 * adapter position and whether deletion is allowed, then setupView wires the buttons. Delete asks
 * for confirmation, removes the page from BookLibrary and tells the adapter. New starts a fresh
 * work of the same page, share opens ShareActivity, and carry-on reopens the work in one of two
 * editors. Close, or a tap on the backdrop, only dismisses. Screens opened from here receive a
 * TemplateItem under BookLibrary.EXTRA_PAGE.
 */
package zodiac.signs.coloring.book.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.coloring2.SmoothEditActivity;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.TemplateItem;

public class EditHintPopup extends PopupWindow
{
	/**
	 * Decides whether the delete entry is shown; when false, the delete button is GONE and its
	 * confirmation flow cannot be reached.
	 */
	private boolean        editable = false;
	private Context        context;
	private TemplateItem   work;
	/**
	 * Field reused by the share and carry-on handlers; each click builds a fresh Intent before
	 * starting the activity.
	 */
	private Intent         intent;
	/**
	 * Adapter row captured when the popup is created; after a confirmed delete it is the index
	 * passed to notifyItemRemoved.
	 */
	private int            position;
	private RecyclerView.Adapter adapter;

	public EditHintPopup(Context context, TemplateItem work, int position, boolean editable, RecyclerView.Adapter adapter)
	{
		super(context);
		this.context = context;
		this.editable = editable;
		this.work = work;
		this.position = position;
		this.adapter = adapter;
		setupView();
	}

	private void setupView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_edit_hint, null);
		// Delete is shown only for editable works; its listener is still attached below but cannot
		// be tapped while hidden.
		view.findViewById(R.id.item_DelWork).setVisibility(editable ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.item_DelWork).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The sheet is dismissed before the confirmation dialog is built, so the dialog
				// shows on its own rather than above the white overlay.
				dismiss();
				MaterialDialog dialog = new MaterialDialog.Builder(context)
						.content(R.string.confirm_to_rm)
						.positiveText(R.string.yes)
						.cancelable(true)
						.onPositive(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(final MaterialDialog dialog, final DialogAction which)
							{
								// The page is removed from the library first, then the adapter is
								// told that row is gone so the list animates the removal.
								BookLibrary.getInstance().deletePage(work);
								adapter.notifyItemRemoved(position);
								dialog.dismiss();
							}
						})
						.negativeText(R.string.no)
						.onNegative(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(final MaterialDialog dialog, final DialogAction which)
							{
								dialog.dismiss();
							}
						})
						.build();
				// The animation style is set on the window attributes after build() and before
				// show(), so it applies when the dialog appears.
				dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
				dialog.show();
			}
		});
		view.findViewById(R.id.item_NewWork).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				startNewWork(context, work);
				dismiss();
			}
		});

		view.findViewById(R.id.item_Share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MobclickAgent.onEvent(context, "share_btn");
				intent = new Intent(context, ShareActivity.class);
				intent.putExtra(BookLibrary.EXTRA_PAGE, work);
				context.startActivity(intent);
				dismiss();
			}
		});

		view.findViewById(R.id.item_CarryOn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The editor is picked by work.isAvailableOn(context): SmoothEditActivity when
				// true, otherwise EditActivity, with the same extra in both cases.
				intent = new Intent(context, work.isAvailableOn(context) ? SmoothEditActivity.class : EditActivity.class);
				intent.putExtra(BookLibrary.EXTRA_PAGE, work);
				context.startActivity(intent);
				dismiss();
			}
		});

		view.findViewById(R.id.item_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		// The root view fills the screen, so a tap outside the buttons dismisses the sheet.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A mostly opaque white backdrop over the full screen hides the list behind the sheet.
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEFFFFFF")));
		update();
		// Sets the animation style used for later show and dismiss transitions of this popup.
		setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Opens the editor on a new work of the same page; the book screen starts new works here too.
	 */
	public static void startNewWork(Context context, TemplateItem work)
	{
		Intent intent = new Intent(context, EditActivity.class);
		// The copy takes only the page's file, template, book and extra info from the source, so
		// the new work starts with no coloring of its own.
		TemplateItem w = new TemplateItem();
		w.fileName = work.fileName;
		w.templateName = work.templateName;
		w.bookId = work.bookId;
		// The key is the current time in milliseconds, prefixed with "v2" when the smooth editor
		// applies. For example, a clock of 1234 gives "v21234" or "1234". This keeps keys from two
		// taps in different milliseconds distinct.
		w.workKey = (w.isAvailableOn(context) ? "v2" : "") + System.currentTimeMillis() + "";
		w.extraInfo = work.extraInfo;
		// The editor is chosen by the copied item's isAvailableOn, which sees the fields just
		// copied from the source work.
		intent = new Intent(context, w.isAvailableOn(context) ? SmoothEditActivity.class : EditActivity.class);
		intent.putExtra(BookLibrary.EXTRA_PAGE, w);
		context.startActivity(intent);
	}
}
