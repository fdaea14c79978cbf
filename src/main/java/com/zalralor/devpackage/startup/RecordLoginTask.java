/*
 * Issues an HTTP GET to the configured band URL on a background thread, and nothing reads the
 * response. The Handler is only passed to the base class.
 */
package com.zalralor.devpackage.startup;

import android.os.AsyncTask;
import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;

/**
 * Asynchronously notifies server of a new user session. The server's response
 * is not used.
 */
class RecordLoginTask extends StartupTaskAbstract {
	static final String TAG = RecordLoginTask.class.getName();

	RecordLoginTask(Handler target) {
		super(target);
	}

	@Override
	public void execute() {
		// A fresh AsyncTask is needed on each call because an AsyncTask instance can be executed
		// only once.
		new RecordLogin().execute();
	}

	private class RecordLogin extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			String url = ConfigManager.get().getBandUrl();
			HttpClient httpClient = HttpClient.get();
			String results = httpClient.makeHttpGetRequestGetString(url);
			return results;
		}
	}
}
