package com.zalralor.devpackage;

import android.app.DatePickerDialog;
import android.net.Uri;

import com.facebook.Profile;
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
		// With the preference singleton dropped, the app builds new preferences instead of reusing
		// an earlier test's.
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
		app.click("Account");
		// The age gate shows only until it has been passed once.
		if (app.current() instanceof com.zalralor.devpackage.user.AgeGateActivity) {
			enterBirthYear(app, 2000);
		}
		return signInWithFacebook(app, "SIGN IN WITH FACEBOOK");
	}

	/** Sets the Facebook stand-in's test account (fb1, Fan One), then clicks the control that signs in. */
	public static AppDriver signInWithFacebook(AppDriver app, String control) {
		LoginManager.setTestAccount(new Profile("fb1", "Fan One", Uri.parse(AppDriver.server().url() + "/img/red.png")));
		return app.click(control);
	}
}
