package com.zalralor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import net.manageapps.app_95125.R;

/**
 * The chrome client of the app's embedded web views: pages may ask for the location, which the
 * app itself uses; the user allows or refuses it for the asking page's origin.
 */
public class ChromeClient extends WebChromeClient {

	private final Context context;

	public ChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.webpage_location, origin))
				.setPositiveButton(R.string.yes, (dialog, which) -> callback.invoke(origin, true, false))
				.setNegativeButton(R.string.no, (dialog, which) -> callback.invoke(origin, false, false))
				.show();
	}
}
