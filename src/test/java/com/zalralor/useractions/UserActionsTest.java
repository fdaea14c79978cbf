package com.zalralor.useractions;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.devpackage.locations.VenuesDetailActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a user does on detail screens: like and unlike with the count, report a comment, check in at a venue,
 * share, invite friends (the favourite is FavoritesActivityTest's; a profile's message the social tests').
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionsTest {

	@After
	public void endRun() {
		// Clears the Facebook account and Twitter session a test set, so the next test starts
		// signed out. The driver's run is ended last.
		LoginManager.setTestAccount(null);
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		AppDriver.endRun();
	}

	/** On the age gate: a birth date of 1990, as a user picks it. */
	private static AppDriver passAgeGate(AppDriver app) {
		assertEquals(AgeGateActivity.class, app.current().getClass());
		app.click("birthday");
		((DatePickerDialog) app.dialog()).updateDate(1990, 0, 1);
		// OK closes the date picker, and Submit sends the age gate.
		return app.click("OK").click("Submit");
	}

	@Test
	public void likeAndUnlikeCountOnTheItem() {
		AppDriver app = AppDriver.startApp().click("News").click("Night Lines is out now").click("♡");
		assertNotNull(app.find("♥"));
		assertNotNull(app.find("1"));
		assertEquals("n1", app.server().kept("likes").get(0).get("guid"));
		app.click("♥");
		assertNotNull(app.find("♡"));
		// After the unlike the count of 1 is gone, and the server keeps no like.
		assertNull(app.find("1"));
		assertTrue(app.server().kept("likes").isEmpty());
	}

	@Test
	public void commentIsReportedOnceConfirmed() {
		AppDriver app = AppDriver.startApp().click("Fan Wall").click("Front row tonight!").click("⚠").click("No");
		// Answering No sends no flag request.
		assertTrue(app.server().requests("GET", "/services/flag_comment").isEmpty());
		app.click("⚠").click("Yes");
		assertEquals("The comment was reported.", app.toasts().get(app.toasts().size() - 1));
		assertTrue(app.server().requests("GET", "/services/flag_comment").get(0).query.contains("id=w1"));
		app.click("⚠");
		assertEquals("You have already reported this comment.", app.toasts().get(app.toasts().size() - 1));
		// A second report only shows the toast and sends no request.
		assertEquals(1, app.server().requests("GET", "/services/flag_comment").size());
	}

	@Test
	public void checkInAtAVenueAfterTheAgeGateAndTheFoursquareSignIn() {
		AppDriver app = AppDriver.startApp().location(40.7505, -73.9934).click("Tour").click("Summer Tour: New York").click("◉");
		// The first check-in tap leads to the age gate. Only the tap after it opens the Foursquare
		// sign-in.
		passAgeGate(app).click("◉");
		assertEquals(FoursquareLoginActivity.class, app.current().getClass());
		app.click("Allow").click("The Arena").type("shout_edit", "Here!").click("checkin_button");
		assertEquals(VenuesDetailActivity.class, app.current().getClass());
		assertEquals("You checked in successfully.", app.toasts().get(app.toasts().size() - 1));
		assertNotNull(app.find("Checked in at The Arena"));
		Map<String, String> checkin = app.server().kept("checkin_checkin").get(0);
		assertEquals("Here!", checkin.get("shout"));
		assertEquals("sample-token", checkin.get("token"));
	}

	@Test
	public void shareCancelledOrHandedToTwitter() {
		AppDriver app = AppDriver.startApp().click("News").click("Night Lines is out now").click("↗");
		// With no Facebook account set, the share returns to the news item and sends nothing.
		passAgeGate(app).click("Facebook");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		assertTrue(app.server().kept("share").isEmpty());

		app.click("↗").click("Twitter");
		// With no Twitter session, Twitter leaves the app through a VIEW intent that carries the
		// text.
		Intent tweet = app.leftApp().get(0);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getData().getQueryParameter("text").startsWith("The new album is in stores"));

		TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(42L, "fanone"));
		app.click("↗").click("Twitter");
		assertEquals(ComposerActivity.class, app.current().getClass());
		app.click("Cancel");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		// Still only the intent from the first Twitter tap: with a session, the composer stays in
		// the app.
		assertEquals(1, app.leftApp().size());
	}

	@Test
	public void friendsInvitedThroughFacebook() {
		AppDriver app = passAgeGate(AppDriver.startApp().click("Account"));
		// The account is set before the sign-in button is clicked.
		LoginManager.setTestAccount(new Profile("fb1", "Fan One", Uri.parse(AppDriver.server().url() + "/img/red.png")));
		app.click("SIGN IN WITH FACEBOOK").drag("user_info_list", -1500).click("Invite friends").click("Facebook");
		assertEquals("Your invitations were sent.", app.toasts().get(app.toasts().size() - 1));
	}
}
