/*
 * Shows a popup for one content row. init fills the layout with the row's title, detail text,
 * picture and action button, and the picture is loaded on a background thread and posted back
 * through the handler. Closing or tapping the action marks the row viewed off the main thread and
 * then posts close. close sends a tracking hit, dismisses the dialog and, two seconds later,
 * recycles the bitmaps and drops the view references. init must run before show, because every
 * view field and the id are set there.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;

class ActionModalDialog extends Dialog {

	static final String TAG = ActionModalDialog.class.getName();
	
	private DataRow data;
	private String id;
	private ImageView image;
	private MoroButton actionButton;
	private Button closeButton;
	private Bitmap bitmap;
	private LayerDrawable frameDrawable;
	private Activity activity;
	private ContentManager contentMan = ContentManager.newInstance();
	private Handler handler = new Handler();
	
	/**
	 * The context is cast to Activity, so a non-activity context throws ClassCastException here.
	 */
	ActionModalDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}
	
	/**
	 * Assumes the image and every frame layer are BitmapDrawables; any failure, such as a null
	 * field when init got no row, is caught and logged.
	 */
	private Runnable recycle = new Runnable() {
		public void run() {
			try {
				((BitmapDrawable) image.getDrawable()).getBitmap().recycle();
				int n = frameDrawable.getNumberOfLayers();
				for(int i=0;i<n;i++) {
					Drawable d = frameDrawable.getDrawable(i);
					((BitmapDrawable) d).getBitmap().recycle();
				}
				frameDrawable = null;
				closeButton.setBackgroundDrawable(null);
				closeButton = null;
				actionButton = null;
				data = null;
				Log.i(TAG, Strings.build("ActionModalDialog recycle() complete"));
			} catch(Exception e) {
				Log.e(TAG, "Exception on ActionModalDialog recycle()", e);
			}
		}
	};
	
	private Runnable imageReady = new Runnable() {
		public void run() {
			if(bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
	};
	
	private Runnable close = new Runnable() {
		public void run() {
			trackAction("Popup-Dismissed");
			dismiss();
			handler.postDelayed(recycle, 2000);
		}
	};
	
	/**
	 * Tapping the action sends two hits: this one sends Popup-Tapped, and the close triggered
	 * through logAndClose also sends Popup-Dismissed.
	 */
	private Runnable execute = new Runnable() {
		public void run() {
			String actionUrl = data.getValue(R.string.K_ACTION_URL);
			if(!Utils.isEmpty(actionUrl)) {
				new LaunchActionHelper(activity, actionUrl, AppSections.HOME).run();
			}
			logAndClose();
			trackAction("Popup-Tapped");
		}
	};
	
	void init(DataRow row) {
		setContentView(R.layout.action_modal);
		ViewBuilder.dialogDimBehind(this);
		
		// With a null row only the layout and the dim are applied, and no content or button
		// handlers are set up.
		if(row == null) {
			return;
		}
		
		this.data = row;
		this.id = data.getValue(R.string.K_ID);
		
		createFrameAndImage();
		createTextViews();
		createButtons();
		
		findViewById(R.id.divider).setBackgroundDrawable(ThemeManager.FACTORY.newWhiteHighlightLine());
		setCanceledOnTouchOutside(false);
		
		// Offsets the window's vertical position by -20 from where its gravity places it.
		getWindow().getAttributes().y = -20;
	}
	
	private void createFrameAndImage() {
		ImageView frame = (ImageView) findViewById(R.id.avatar_frame);
		frameDrawable = ThemeManager.FACTORY.newPictureFrame();
		frame.setBackgroundDrawable(frameDrawable);
		
		image = (ImageView) findViewById(R.id.avatar);
		
		final String url = data.getValue(R.string.K_ONE_X);
		ThreadFactory.newThread(new Runnable() {
				public void run() {
					// Runs off the main thread, so the result goes to imageReady through the
					// handler rather than touching the view here.
					bitmap = ImageAccess.get().getImage(url);
					handler.post(imageReady);
				}
		}, Strings.build(TAG, "createFrameAndImage()")).start();
	}

	private void createTextViews() {
		TextView title = (TextView) findViewById(R.id.title_text);
		ViewBuilder.newsTitleText(title, data.getValue(R.string.K_TITLE));
		title.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR)); 

		TextView detail = (TextView) findViewById(R.id.detail_text);
		ViewBuilder.infoText(detail, data.getValue(R.string.K_DETAIL_TEXT), true);
		detail.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
	}

	private void createButtons() {
		closeButton = (Button) findViewById(R.id.close_button);
		
		closeButton.setBackgroundDrawable(ThemeManager.BUTTON.newCloseButtonStates());
		closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logAndClose();
				}
		});

		actionButton = (MoroButton) findViewById(R.id.action_button);
		ViewBuilder.button(actionButton, data.getValue(R.string.K_ACTION_TITLE), new Runnable() {
					public void run() {
						// The 100 ms delay runs execute on a later handler turn instead of inside
						// the button callback.
						handler.postDelayed(execute, 100);
					}
		}); 
	}
	
	private void trackAction(final String src) {
		ThreadFactory.newThread(new Runnable() {
				public void run() {
					String url = ConfigManager.get().getTrackingUrl(src, id);
					HttpClient httpClient = HttpClient.get();
					httpClient.makeHttpGetRequestGetString(url);
				}
		},Strings.build(TAG, "->", "trackAction()")).start();
	}

	private void logAndClose() {
		ThreadFactory.newThread(new Runnable() {
				public void run() {
					// The row is recorded as viewed before close is posted.
					contentMan.markViewed(id);
					handler.post(close);
				}
		},Strings.build(TAG, "->logViewing()")).start();
	}
}
