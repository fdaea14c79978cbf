package com.zalralor.devpackage.user;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.zalralor.devpackage.SocialRig;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.TwitterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Inviting Twitter followers (Twitter stand-in signed in, the Twitter API's stand-in serving the followers) and
 * the Foursquare web sign-in (its page and the token check are the content server stand-in's).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest {

	/**
	 * Only the Twitter test starts it, so it stays null in the other test and stop() checks for
	 * that.
	 */
	private TwitterServer twitter;

	@After
	public void stop() {
		// The session and the API url property are process-wide. Clearing both keeps the next test
		// signed out and off this test's stopped server.
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		System.clearProperty("twitter.api.url");
		if (twitter != null) {
			twitter.stop();
		}
	}

	@Test
	public void chosenTwitterFollowersAreInvitedWithTheSignInsToken() throws Exception {
		twitter = new TwitterServer();
		twitter.start();
		// The property must be set before the app starts, as the app reads the Twitter API's base
		// url from it.
		System.setProperty("twitter.api.url", twitter.url());
		AppDriver app = SocialRig.enterBirthYear(SocialRig.startApp().click("Account"), 2000);
		// The session is in place before the button is pressed, so the sign-in finds it signed in.
		TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tok", "sec"), 42L, "fanone"));
		app.click("SIGN IN WITH TWITTER");
		assertTrue(PreferenceManager.get().getBoolean("isLoggedInTwitter"));

		app.click("Invite friends").click("Twitter");
		assertEquals(TwitterFriendsInviteListActivity.class, app.current().getClass());
		assertNotNull(app.find("2 friends to invite"));
		app.click("Nina Lopez").click("icon_toolbar_button");
		Map<String, String> invite = app.server().kept("friends_invite").get(0);
		// The chosen follower's id, as the Twitter server here serves it.
		assertEquals("7001", invite.get("friend_list"));
		// The invite carries the session's token and secret as username and password.
		assertEquals("tok", invite.get("username"));
		assertEquals("sec", invite.get("password"));
		assertEquals("Your invitations were sent.", app.toasts().get(app.toasts().size() - 1));

		// signing out forgets the session's token
		app.click("SIGN OUT OF TWITTER");
		assertEquals("You are signed out.", app.toasts().get(app.toasts().size() - 1));
		assertNull(PreferenceManager.get().getString("twitter_username"));
		assertNotNull(app.find("SIGN IN WITH TWITTER"));
	}

	@Test
	public void foursquareWebSignInIsVerifiedByTheServer() {
		// The first ◉ meets the age gate. Once it passes, the second ◉ reaches the Foursquare
		// sign-in.
		AppDriver app = SocialRig.startApp().click("Tour").click("Summer Tour: New York").click("◉");
		SocialRig.enterBirthYear(app, 2000).click("◉");
		assertEquals(FoursquareLoginActivity.class, app.current().getClass());

		app.click("Allow");
		assertEquals("sample-token", PreferenceManager.get().getString("token"));
		// The server is asked to check the same token the sign-in page handed back.
		assertTrue(app.server().requests("GET", "/services/foursquare_verify").stream().anyMatch(r -> r.query.contains("token=sample-token")));
		assertEquals(VenuesActivity.class, app.current().getClass());
	}
}
