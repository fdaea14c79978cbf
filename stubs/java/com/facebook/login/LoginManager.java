// Stand-in for the Facebook SDK's LoginManager: login opens the stand-in FacebookActivity, which signs in the test account if a test set one and cancels otherwise.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static Profile testAccount;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/** Test hook: the account that the next logins, shares and invites succeed with; null (the default) makes them cancel. */
	public static synchronized void setTestAccount(Profile account) {
		testAccount = account;
	}

	public static synchronized Profile getTestAccount() {
		return testAccount;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
				(resultCode, data) -> {
					if (resultCode == Activity.RESULT_OK && data != null) {
						Profile profile = new Profile(data.getStringExtra(FacebookActivity.EXTRA_ID),
								data.getStringExtra(FacebookActivity.EXTRA_NAME),
								Uri.parse(data.getStringExtra(FacebookActivity.EXTRA_PICTURE)));
						callback.onSuccess(new LoginResult());
						// As with the real SDK, the profile arrives after the login result.
						Profile.setCurrentProfile(profile);
					} else {
						callback.onCancel();
					}
				});
	}

	/**
	 * The permissions are ignored here; the real manager requests them.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.EXTRA_ACTION, "login"),
				CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
	}

	public void logOut() {
		Profile.setCurrentProfile(null);
	}
}
