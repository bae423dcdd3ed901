/*
 * Screen that previews and shares a finished coloring work, received as a TemplateItem under
 * BookLibrary.EXTRA_PAGE. onCreate calls initViews. That method registers a refresh receiver keyed
 * by the work's workKey, sizes a square preview and wires the save, share-slot, chooser and filter
 * buttons. It then asks ColoringWork to render the composite PNG and loads it into the preview
 * once that succeeds. The receiver and the OptManager attachment are both released in onDestroy.
 * Saving locally can lead to a store review prompt until the user accepts it.
 */
package zodiac.signs.coloring.book.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.OptCallback;
import me.bestapp.opt.api.OptManager;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.AppIconInfo;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.MarketLauncher;
import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.BitmapWriter;
import zodiac.signs.coloring.book.work.ColoringWork;

public class ShareActivity extends BaseActivity
{
	/**
	 * Base action name only; the receiver listens on this value plus "_" plus the work's workKey,
	 * so a broadcast reaches only the screen showing that work.
	 */
	public static final String REFRESH_SHARE_ACTION = "com.picsmoon.coloring.REFRESH_SHARE_PNG_ACTION";
	private TemplateItem        shareData;
	private BroadcastReceiver   refreshReceiver;
	private ImageView           previewImage;
	private View                cancelButton;
	private View                addFilterButton;
	private View 				firstView;
	private View 				secondView;
	private View 				thirdView;
	private View 				moreView;
	private ImageView 			firstImageView;
	private ImageView 			secondImageView;
	private ImageView 			thirdImageView;
	private ImageView 			moreImageView;
	private TextView 			firstTextView;
	private TextView 			secondTextView;
	private TextView 			thirdTextView;
	private TextView 			moreTextView;
	private View                loadingLayout;
	private ImageView           loadingView;
	private View                progressLayout;
	private ProgressBar         progressBar;
	private Toolbar             toolbar;

	private static final String[] PUBLISH_PERMISSIONS = new String[] { "publish_actions" };

	private void refreshState()
	{
	}

	private void initViews()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.shareaty_title);
		// The launching Intent must carry a TemplateItem here, since its workKey is read two
		// statements below and a missing extra would fail there.
		shareData = (TemplateItem) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);
		// Reloads the preview, bypassing the cache, when the share image has been regenerated
		refreshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				Picasso.with(ShareActivity.this)
				 .load(shareData.getWorkDir())
				 .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				 .into(previewImage);
			}
		};

		// With workKey "123" the filter action becomes REFRESH_SHARE_ACTION + "_123"; onDestroy
		// unregisters this receiver.
		registerReceiver(refreshReceiver, new IntentFilter(REFRESH_SHARE_ACTION + "_" + shareData.workKey));
		loadingLayout = findViewById(R.id.loadingLayout);
		loadingView = (ImageView) findViewById(R.id.loadingView);
		progressLayout = findViewById(R.id.progressLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
			}
		});
		previewImage = (ImageView) findViewById(R.id.preview);
		View previewLayout = findViewById(R.id.previewLayout);
		int displayWidth = DensityUtil.getScreenWidth(this);
		int displayHeight = DensityUtil.getScreenHeight(this);
		// The preview is a square whose side is the smaller of two thirds of the width and half
		// the height. For example, a 1080x1920 screen gives min(720, 960) = 720 pixels.
		int length = Math.min(displayWidth * 2 / 3, displayHeight / 2);
		ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
		params.width = length;
		params.height = length;
		previewLayout.setLayoutParams(params);
		addFilterButton = findViewById(R.id.addFilterBtn);
		firstView = findViewById(R.id.shareFirstView);
		secondView = findViewById(R.id.shareSecondView);
		thirdView = findViewById(R.id.shareThirdView);
		moreView = findViewById(R.id.shareMoreView);
		firstImageView = (ImageView) findViewById(R.id.shareFirstImageView);
		secondImageView = (ImageView) findViewById(R.id.shareSecondImageView);
		thirdImageView = (ImageView) findViewById(R.id.shareThirdImageView);
		moreImageView = (ImageView) findViewById(R.id.shareMoreImageView);
		firstTextView = (TextView) findViewById(R.id.shareFirstTextView);
		secondTextView = (TextView) findViewById(R.id.shareSecondTextView);
		thirdTextView = (TextView) findViewById(R.id.shareThirdTextView);
		moreTextView = (TextView) findViewById(R.id.shareMoreTextView);
		addFilterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MobclickAgent.onEvent(ShareActivity.this, "add_filters");
				Intent intent = new Intent(ShareActivity.this, FilterActivity.class);
				intent.putExtra(BookLibrary.EXTRA_PAGE, shareData);
				// Filter screen is started with request code 0; onActivityResult only forwards to
				// the superclass.
				startActivityForResult(intent, 0);
			}
		});
		final List<AppIconInfo> appInfos = new ArrayList<>();
		firstView.setVisibility(View.VISIBLE);
		firstView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View view)
			{
				try
				{
					MobclickAgent.onEvent(ShareActivity.this, "save_local");
					// Any exception from the copy or the scan lands in the catch below and shows
					// save_fail instead of a success message.
					BitmapWriter.copyFile(ColoringWork.getRecordPreviewPath(shareData),
					                      new File(shareData.getWorkFile()));
					// The record preview path is passed to the media scanner so the gallery can
					// index that file.
					MediaScannerConnection.scanFile(ShareActivity.this, new String[] { ColoringWork.getRecordPreviewPath(shareData) }, null, null);
					// The review prompt keeps appearing on each successful save until its comment
					// button sets isShowComment to true. Cancelling it leaves the flag false. From
					// then on a save shows the success toast instead.
					if (! ColoringApplication.getInstance().isShowComment())
					{
						showCommentDialog();
					}
					else
					{
						Toast.makeText(ShareActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception ex)
				{
					Toast.makeText(ShareActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (Build.VERSION.SDK_INT < 95)
		{
			// The second and third share slots are filled from the first and second entries of
			// appInfos, each shown only when that entry exists.
			if (appInfos.size() >= 1)
			{
				final AppIconInfo appInfo = appInfos.get(0);
				secondImageView.setImageDrawable(appInfo.getIcon());
				secondTextView.setText(appInfo.getLabel());
				secondView.setVisibility(View.VISIBLE);
				secondView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// The work directory string is parsed as a Uri and sent to the package
						// named by this slot's entry.
						DensityUtil.shareWithApp(ShareActivity.this, Uri
								.parse(shareData.getWorkDir()), appInfo.getPackageName(), appInfo.getDescription());
					}
				});
			}
			if (appInfos.size() >= 2)
			{
				final AppIconInfo appInfo = appInfos.get(1);
				thirdImageView.setImageDrawable(appInfo.getIcon());
				thirdTextView.setText(appInfo.getLabel());
				thirdView.setVisibility(View.VISIBLE);
				thirdView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						DensityUtil.shareWithApp(ShareActivity.this, Uri
								.parse(shareData.getWorkDir()), appInfo.getPackageName(), appInfo.getDescription());
					}
				});
			}
		}
		// The last slot is always shown and hands the work to the system share chooser.
		moreView.setVisibility(View.VISIBLE);
		moreView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				DensityUtil.shareWithChooser(ShareActivity.this, Uri.parse(shareData.getWorkDir()));
			}
		});
		// The preview is loaded only when rendering reports true. Cache is bypassed both here and
		// in the receiver, so a regenerated PNG at the same path is not masked by an old image.
		ColoringWork.saveCompositeToPng(shareData, new ColoringWork.ResultCallback()
		{
			@Override
			public void onResult(final boolean status)
			{
				if (status)
				{
					Picasso.with(ShareActivity.this)
					 .load(shareData.getWorkDir())
					 .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					 .into(previewImage);
				}
			}
		});
	}

	/**
	 * Builds the share outcome dialog. Title, content and button label depend on success and on
	 * whether this is the first call since the like-on-Facebook flag was unset.
	 */
	private void showResultDialog(final boolean success)
	{
		String title;
		String content;
		String action;
		String defaultContent;
		String defaultAction;
		int count = 0;
		// The flag is set at once, so only the first call sees count 1. After that, every call
		// uses the default texts.
		if (! ColoringApplication.getInstance().isShowLikeOnFb())
		{
			count = 1;
			ColoringApplication.getInstance().setShowLikeOnFb(true);
		}
		title = success ? getString(R.string.share_success) : getString(R.string.share_fail);
		defaultContent = success ? getString(R.string.shared_to_colorfeel) :
		                 getString(R.string.share_to_colorfeel_fail);
		// First success shows shared_to_colorfeel_first with like_us_on_fb. A later success shows
		// shared_to_colorfeel with view, and failure shows share_to_colorfeel_fail with facebook.
		content = success && count != 0 ? getString(R.string.shared_to_colorfeel_first) : defaultContent;
		defaultAction = success ? getString(R.string.view) : getString(R.string.facebook);
		action = success && count != 0 ? getString(R.string.like_us_on_fb) : defaultAction;
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.titleGravity(GravityEnum.CENTER)
				.title(title)
				.content(content)
				.positiveText(action)
				.cancelable(true)
				.onPositive(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(final MaterialDialog dialog, final DialogAction which)
					{
						// Whatever the label reads, the positive button opens the Facebook page.
						MarketLauncher.openFacebookPage(ShareActivity.this);
						dialog.dismiss();
					}
				})
				.negativeText(R.string.app_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(final MaterialDialog dialog, final DialogAction which)
					{
						dialog.dismiss();
					}
				})
				.build();
		dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
		dialog.show();
	}

	private void showCommentDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be cancelled, so only the cancel or comment button closes it.
		dialog.setCancelable(false);
		// The custom layout is set on the window only after show(), once the AlertDialog has
		// installed its own layout, which would otherwise replace it.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.layout_app_comment);
		dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MarketLauncher.openMarket(ShareActivity.this, getPackageName());
				// Setting this flag is what stops later local saves from showing the prompt; the
				// cancel button does not set it.
				ColoringApplication.getInstance().setShowComment(true);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
		// The fade transition is applied after super.finish() so it governs the exit of this
		// screen.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while the loading overlay is visible.
		if (loadingLayout.getVisibility() == View.VISIBLE) { return; }
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle bundle)
	{
		// The fade is requested before super.onCreate so it applies to the entering transition.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		super.onCreate(bundle);
		setContentView(R.layout.activity_share);
		initViews();
		OptManager.getInstance().attach(this);
		// A gift is offered on entry with no callback, so when none is available nothing is shown.
		OptManager.getInstance().showGift(this, null);
		refreshState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gift_menu, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		OptManager.getInstance().detach(this);
		if (refreshReceiver != null) { unregisterReceiver(refreshReceiver); }
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.giftButton:
				MobclickAgent.onEvent(ShareActivity.this, "gift_btn");
				// This callback toasts no_gift when there is nothing to show, unlike the silent
				// call made in onCreate.
				OptManager.getInstance().showGift(this, new OptCallback()
				{
					@Override
					public void onNoGift()
					{
						super.onNoGift();
						Toast.makeText(getBaseContext(), R.string.no_gift, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// After handling the gift or home item, the result still comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle so sessions are timed
		// per screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		refreshState();
	}

	/**
	 * Shows the overlay and starts the drawable's animation, which assumes loadingView holds an
	 * Animatable.
	 */
	public void showLoading()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		((Animatable) loadingView.getDrawable()).start();
		// After 10 seconds the spinner is hidden and the progress bar is shown at 10 of 100, but
		// only if the overlay is still visible. Errors in this delayed step are ignored.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					loadingView.setVisibility(View.GONE);
					progressLayout.setVisibility(loadingLayout.getVisibility());
					progressBar.setMax(100);
					progressBar.setProgress(10);
				}
				catch (Exception e)
				{
				}
			}
		}, 10000);
	}

	/**
	 * Stops the animation and hides both layouts. Because the delayed step copies loadingLayout's
	 * visibility, a hide before it runs keeps the progress bar hidden.
	 */
	public void hideLoading()
	{
		((Animatable) loadingView.getDrawable()).stop();
		progressLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
}
