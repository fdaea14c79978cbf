// Stand-in for Twitter Kit's tweet composer: shows the text for the signed-in user; Tweet uploads it to the Twitter API
// (statuses/update; the twitter.api.url setting points it at another server) and reports the upload or its failure,
// Cancel or back a cancel, by the broadcasts the real composer sends.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class ComposerActivity extends Activity {
	public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
	public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
	public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
	public static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
	static final String EXTRA_TEXT = "EXTRA_TEXT";
	static final String EXTRA_USER_ID = "EXTRA_USER_ID";

	public static class Builder {
		private final Context context;
		private TwitterSession session;
		private String text;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder session(TwitterSession session) {
			if (session == null) {
				throw new IllegalArgumentException("TwitterSession must not be null");
			}
			this.session = session;
			return this;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Intent createIntent() {
			if (session == null) {
				throw new IllegalStateException("Must set a TwitterSession");
			}
			return new Intent(context, ComposerActivity.class)
					.putExtra(EXTRA_USER_ID, session.getUserId())
					.putExtra(EXTRA_TEXT, text);
		}
	}

	private boolean reported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText text = new EditText(this);
		text.setText(getIntent().getStringExtra(EXTRA_TEXT));
		layout.addView(text);
		Button tweet = new Button(this);
		tweet.setText("Tweet");
		// Text of any length is sent, while the real composer counts characters and disables Tweet
		// when the text is over the limit.
		tweet.setOnClickListener(v -> {
			String status = text.getText().toString();
			android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> upload(status));
			finish();
		});
		layout.addView(tweet);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> report(new Intent(TWEET_COMPOSE_CANCEL)));
		layout.addView(cancel);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		report(new Intent(TWEET_COMPOSE_CANCEL));
	}

	/** Posts the tweet as the composer's upload service does; the broadcast tells its id, or the failure. */
	private void upload(String status) {
		Intent result = new Intent(UPLOAD_FAILURE);
		try {
			// The request carries no OAuth signature, whereas the real upload signs it with the
			// session's token. Only a server that asks for none accepts it.
			HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("twitter.api.url", "https://api.twitter.com")
					+ "/1.1/statuses/update.json").openConnection();
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream()) {
				out.write(("status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8"));
			}
			try (InputStream in = post.getInputStream(); Scanner answer = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				result = new Intent(UPLOAD_SUCCESS).putExtra(EXTRA_TWEET_ID, new org.json.JSONObject(answer.next()).getLong("id"));
			}
		} catch (Exception e) {
			// the failure broadcast tells it
		}
		getApplicationContext().sendBroadcast(result.setPackage(getPackageName()));
	}

	private void report(Intent result) {
		if (!reported) {
			reported = true;
			sendBroadcast(result.setPackage(getPackageName()));
		}
		finish();
	}
}
