package com.zalralor.devpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalralor.constants.AppSections;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;

/**
 * Shows a push notification's message (extras "title", "message") over the home screen; when it
 * carries a link ("url"), View opens it.
 */
public class NotificationServicePopupActivity extends Activity {

	public static final String TAG = NotificationServicePopupActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final because the View button's listener reads it.
		final String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		// An empty or missing title falls back to the app name. Finishing on dismiss closes the
		// activity with the dialog, whichever button is used.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(Utils.isEmpty(title) ? getString(R.string.app_name) : title)
				.setMessage(getIntent().getStringExtra("message"))
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
		// With no link, only OK is offered. With a link, View opens it in the home section and
		// Cancel just closes.
		if (Utils.isEmpty(url)) {
			builder.setPositiveButton(R.string.ok, null);
		} else {
			builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LaunchActionHelper(NotificationServicePopupActivity.this, url, AppSections.HOME).run();
				}
			}).setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}
}
