package com.zalralor.views;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's embedded web views: pages may ask for the location, which the
 * app itself uses.
 */
public class ChromeClient extends WebChromeClient {

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants location to every origin, with retain false, so the question comes again on the
		// next request.
		callback.invoke(origin, true, false);
	}
}
