// Stand-in for the Facebook SDK's login and share screens: closes at once, with the test account's success or, when no test account is set, a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PICTURE = "picture";
	public static final String EXTRA_POST_ID = "postId";

	private static long lastPostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Profile account = LoginManager.getTestAccount();
		if (account == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent()
					.putExtra(EXTRA_ID, account.getId())
					.putExtra(EXTRA_NAME, account.getName())
					.putExtra(EXTRA_PICTURE, String.valueOf(account.pictureUri));
			if (!"login".equals(getIntent().getStringExtra(EXTRA_ACTION))) {
				data.putExtra(EXTRA_POST_ID, account.getId() + "_" + (++lastPostId));
			}
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
