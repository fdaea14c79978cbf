package com.zalralor.devpackage.home;

import android.location.Location;

import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

/**
 * Logs the user's most recent location to the content server as the home screen opens.
 */
class UserLocationTask extends HomeTaskAbstract {
	public static final String TAG = UserLocationTask.class.getName();

	UserLocationTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		final Location location = LocationHelper.getRecentLocation();
		// With no known location or no network, nothing is sent, and this task does not retry.
		if (location == null || !Utils.isNetworkUp()) {
			L.i(TAG, "No location to log");
			return;
		}
		final String url = confMan.getLocationLoggerUrl(location.getLatitude(), location.getLongitude());
		// The request runs on a low-priority thread, and its reply is ignored.
		ThreadFactory.newLowPriorityThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.get().makeHttpGetRequestGetString(url);
			}
		}, Strings.build(TAG, "->execute()")).start();
	}

	/**
	 * Only execute does work; there is nothing to start or stop.
	 */
	@Override
	public void start() {}

	@Override
	public void stop() {}

}
