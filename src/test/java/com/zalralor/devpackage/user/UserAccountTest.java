package com.zalralor.devpackage.user;

import com.facebook.login.LoginManager;
import com.zalralor.devpackage.SocialRig;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My account from the home screen's Account tab: the age gate, the sign-ins, the signed-in account, settings and
 * the share report, against the content server stand-in and the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	/**
	 * Tests sign in through the Facebook test account. Clearing it keeps the next test signed out.
	 */
	@After
	public void signOut() {
		LoginManager.setTestAccount(null);
	}

	@Test
	public void ageGateRefusesUnder13sAndRemembersAPass() {
		AppDriver app = SocialRig.startApp().click("Account");
		assertEquals(AgeGateActivity.class, app.current().getClass());
		// Born in 2020 is under 13. The gate stays, shows its toast and stores nothing.
		SocialRig.enterBirthYear(app, 2020);
		assertEquals("You must be 13 or older to join the mailing list.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(AgeGateActivity.class, app.current().getClass());
		// With age_gate unset, the gate shows again on the next visit.
		assertNull(PreferenceManager.get().getString("age_gate"));

		SocialRig.enterBirthYear(app, 2000);
		assertEquals(UserAccountActivity.class, app.current().getClass());
		// A pass is remembered: the Account tab now goes straight to the account.
		app.back().click("Account");
		assertEquals(UserAccountActivity.class, app.current().getClass());
	}

	@Test
	public void signedOutOffersTheSignInsAndFacebookSignsInToTheAccount() {
		AppDriver app = SocialRig.enterBirthYear(SocialRig.startApp().click("Account"), 2000);
		assertNotNull(app.find("SIGN IN WITH TWITTER"));
		// nobody signed in on the Facebook screen
		app.click("SIGN IN WITH FACEBOOK");
		// With no test account set, the Facebook screen signs nobody in, so no nickname field
		// appears.
		assertNull(app.find("nickname"));

		SocialRig.signInWithFacebook(app, "SIGN IN WITH FACEBOOK");
		// "profile" keeps each profile post in order: 0 is the Facebook sign-in, 1 the status
		// below.
		Map<String, String> profile = app.server().kept("profile").get(0);
		assertEquals("fb1", profile.get("facebook_id"));
		assertEquals("Fan One", profile.get("facebook_name"));
		assertNotNull(app.find("You"));
		assertNotNull(app.find("120"));
		assertNotNull(app.find("Counting days to the tour"));
		// my stats, at the end of the list
		app.scroll();
		// The stats rows sit below the first screen. scroll() lays them out so find() can reach
		// "Likes".
		assertEquals("5", ((android.widget.TextView) ((android.view.View) app.find("Likes").getParent())
				.findViewById(com.zalralor.devpackage.R.id.action_value)).getText().toString());

		app.click("status_tv").type("status_edit", "Tour time").click("Post");
		// Index 1: the status post follows the sign-in's profile post.
		assertEquals("Tour time", app.server().kept("profile").get(1).get("status"));
		assertNotNull(app.find("Tour time"));

		app.click("Messages");
		assertEquals(MessagesListActivity.class, app.current().getClass());
		app.back().click("Settings");
		assertEquals(UserSettingsActivity.class, app.current().getClass());
	}

	@Test
	public void signingOutOfFacebookTellsTheServerAndOffersTheSignInsAgain() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("SIGN OUT OF FACEBOOK");
		// Exactly one logout post: signing out tells the server once.
		assertEquals(1, app.server().requests("POST", "/services/facebook_logout").size());
		assertEquals("You are signed out.", app.toasts().get(app.toasts().size() - 1));
		assertFalse(PreferenceManager.get().getBoolean("isLoggedInFacebook"));
		assertEquals(UserAccountActivity.class, app.current().getClass());
		assertNotNull(app.find("SIGN IN WITH FACEBOOK"));
		assertNull(app.find("nickname"));
	}

	@Test
	public void settingsAnswerTheOfflinePromptAndPostTheirChangesOnStop() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("Settings");
		// Direct messaging is switched off. Offline content asks first, and Yes stores the user's
		// consent.
		app.click("Direct messaging").click("Offline content");
		assertNotNull(app.find("Download all content for offline use?"));
		app.click("Yes");
		assertTrue(PreferenceManager.get().getBoolean("userAcceptedBatch"));

		// Leaving the settings stops the screen, and that stop posts the changes as the second
		// profile post.
		app.back();
		Map<String, String> update = app.server().kept("profile").get(1);
		assertEquals("false", update.get("direct_messaging"));
		assertEquals("true", update.get("save_location"));
	}

	@Test
	public void notificationsTurnedOnInSettingsRegisterForPushAndTurnedOffUnregister() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("Settings");
		assertFalse(PreferenceManager.get().getBoolean("registered_gcm"));
		app.click("Notifications").back();
		// Registration ends on background work after back(). The loop settles until the flag turns
		// on or 10 s pass.
		for (long end = System.currentTimeMillis() + 10000; !PreferenceManager.get().getBoolean("registered_gcm") && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		String token = PreferenceManager.get().getString("gcm_token");
		// The server receives the same regId the app stored as gcm_token.
		assertEquals(token, app.server().kept("push_service_save").get(0).get("regId"));

		app.click("Settings").click("Notifications").back();
		assertFalse(PreferenceManager.get().getBoolean("registered_gcm"));
		// Turning notifications off is checked right after back(), which has already settled.
		assertEquals(token, app.server().kept("push_service_delete").get(0).get("regId"));
	}

	@Test
	public void aFacebookShareIsReportedForTheSignedInUser() {
		AppDriver app = SocialRig.startApp().click("Polls").click("Best show of 2023").click("Share");
		// The share meets the age gate first.
		SocialRig.enterBirthYear(app, 2000);
		// the first share signs in, the next one shares
		SocialRig.signInWithFacebook(app, "Facebook");
		assertEquals("fb1", app.server().kept("profile").get(0).get("facebook_id"));
		app.click("Share").click("Facebook");
		Map<String, String> report = app.server().kept("share").get(0);
		// The report names the shared poll's guid and the network used.
		assertEquals("poll2", report.get("item_guid"));
		assertEquals("facebook", report.get("post_type"));
	}
}
