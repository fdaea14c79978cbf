package com.zalralor.devpackage;

import android.app.DatePickerDialog;

import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;

import org.robolectric.util.ReflectionHelpers;

/**
 * What the social tests share: the app started as a new install (no preferences kept by an earlier test's app,
 * nobody signed in), and the age gate and the Facebook sign-in gone through as a user goes through them.
 */
public final class SocialRig {

	private SocialRig() {
	}

	public static AppDriver startApp() {
		ReflectionHelpers.setStaticField(PreferenceManager.class, "prefMan", null);
		LoginManager.setTestAccount(null);
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		return AppDriver.startApp();
	}

	/** On the age gate: picks the birth date (May 1st of the year) and submits it. */
	public static AppDriver enterBirthYear(AppDriver app, int year) {
		app.click("birthday");
		((DatePickerDialog) app.dialog()).updateDate(year, 4, 1);
		return app.click("OK").click("Submit");
	}

	/** From the home screen: the account screen, past the age gate, signed in with Facebook as the test account. */
	public static AppDriver signedInAccount(AppDriver app) {
		enterBirthYear(app.click("Account"), 2000);
		LoginManager.setTestAccount(new com.facebook.Profile("fb1", "Fan One", android.net.Uri.parse(AppDriver.server().url() + "/img/red.png")));
		return app.click("SIGN IN WITH FACEBOOK");
	}
}
