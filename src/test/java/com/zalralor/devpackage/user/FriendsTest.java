package com.zalralor.devpackage.user;

import com.facebook.login.LoginManager;
import com.zalralor.devpackage.SocialRig;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Friends lists and other users' profiles, reached from my account, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@After
	public void signOut() {
		LoginManager.setTestAccount(null);
	}

	@Test
	public void unfollowingFromAProfileReloadsTheFollowingListAndTheAccount() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("Following");
		assertEquals("Following (1 friend)", ((android.widget.TextView) app.find("toolbar_title")).getText().toString());
		app.click("ben");
		// he takes no direct messages
		assertNull(app.find("Send message"));
		app.click("Unfollow");
		assertEquals("u2", app.server().kept("friend_actions").get(0).get("user_id"));
		assertNotNull(app.find("Follow"));

		// the profile answered 132: the list reloads (now empty) and hands 132 on to the account
		app.back();
		assertEquals(FriendsListActivity.class, app.current().getClass());
		assertNotNull(app.find("Not following anyone"));
		long accountLoads = app.server().requests("GET", "/services/account").size();
		app.back();
		assertEquals(UserAccountActivity.class, app.current().getClass());
		assertTrue(app.server().requests("GET", "/services/account").size() > accountLoads);
		assertNotNull(app.find("Following"));
		assertEquals("0", ((android.widget.TextView) ((android.view.View) app.find("Following").getParent())
				.findViewById(com.zalralor.devpackage.R.id.action_value)).getText().toString());
	}

	@Test
	public void aProfileSendsAMessageOpensItsSocialPagesAndBlocks() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("Followers").click("anna");
		assertEquals(UserProfileActivity.class, app.current().getClass());

		app.click("Send message").type("post_comment_text", "Hi anna").click("Send");
		assertEquals("Hi anna", app.server().kept("messages").get(0).get("body"));
		assertEquals("u1", app.server().kept("messages").get(0).get("user_id"));

		app.click("Twitter");
		assertEquals(WebActivity.class, app.current().getClass());
		assertTrue(app.current().getIntent().getStringExtra("url").contains("/services/social_account?"));

		app.back().click("Block");
		assertNotNull(app.find("Unblock"));
		// the account's blocked list holds her; unblocking her there empties it
		app.back().back().back().click("Account").click("Blocked").click("anna").click("Unblock").back();
		assertEquals(FriendsListActivity.class, app.current().getClass());
		assertNotNull(app.find("No blocked users"));
		assertNotNull(app.find("You have not blocked anyone."));
	}
}
