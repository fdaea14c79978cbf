package com.zalralor.devpackage.gcm;

import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The content server's side of push notifications.
 */
public final class ServerUtilities {

	public static final String TAG = ServerUtilities.class.getName();

	private ServerUtilities() {
	}

	/**
	 * Gives the server the push registration, on a new thread; once it is kept there the app counts
	 * as registered.
	 */
	public static void register(Context context, final String regId) {
		// Nothing is sent without a token or a configuration, and the registered flag then stays
		// as it was.
		final ConfigManager confMan = ConfigManager.get();
		if (Utils.isEmpty(regId) || confMan == null) return;
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("regId", regId));
				// Any non-null reply counts as saved. A null reply stores false.
				boolean saved = HttpClient.get().postRequestGetBytes(confMan.getPushServiceSaveUrl(), params) != null;
				PreferenceManager.get().setBoolean(PreferenceManager.Preferences.REGISTERED_GCM, saved);
				L.i(TAG, Strings.build("Push registered: ", String.valueOf(saved)));
			}
		}, Strings.build(TAG, "->register()")).start();
	}

	/**
	 * Tells the server to send no more pushes to the registration, on a new thread, and forgets
	 * it here.
	 */
	public static void unregister(Context context, final String regId) {
		PreferenceManager prefMan = PreferenceManager.get();
		// Local state is cleared before the checks, so it is forgotten even when no request is
		// sent.
		prefMan.setBoolean(PreferenceManager.Preferences.REGISTERED_GCM, false);
		prefMan.remove(PreferenceManager.Preferences.GCM_TOKEN);
		final ConfigManager confMan = ConfigManager.get();
		if (Utils.isEmpty(regId) || confMan == null) return;
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("regId", regId));
				// The reply is only logged; a failed delete does not restore the local
				// registration.
				String result = HttpClient.get().postRequest(confMan.getPushServiceDeleteUrl(), params);
				L.i(TAG, Strings.build("Push unregistered: ", result));
			}
		}, Strings.build(TAG, "->unregister()")).start();
	}
}
