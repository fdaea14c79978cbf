package com.zalralor.devpackage.user;

import com.facebook.login.LoginManager;
import com.zalralor.devpackage.SocialRig;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * My messages, from my account: read a thread, reply, delete (a long press on a message), against the content
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Tests sign in through the Facebook test account. Clearing it keeps the next test signed out.
	 */
	@After
	public void signOut() {
		LoginManager.setTestAccount(null);
	}

	@Test
	public void readReplyAndDeleteMessages() {
		AppDriver app = SocialRig.signedInAccount(SocialRig.startApp()).click("Messages");
		assertNotNull(app.find("See you at the New York show?"));
		// A reply shows only inside its thread, not in the list of root messages.
		assertNull(app.find("I will be at gate A."));

		// the second root message is the one deleted, not the second message of the feed
		app.longClick("Thanks for the follow!").click("Delete");
		// "deleted" keeps the id of each delete in order. Index 0 is this first delete.
		assertEquals("m102", app.server().kept("deleted").get(0).get("id"));
		assertNull(app.find("Thanks for the follow!"));

		app.click("See you at the New York show?");
		assertEquals(MessagesRepliesActivity.class, app.current().getClass());
		assertNotNull(app.find("I will be at gate A."));
		app.click("icon_toolbar_button").type("post_comment_text", "On my way").click("Send");
		// The reply names its thread's root, m100, as parent_id.
		assertEquals("m100", app.server().kept("messages").get(0).get("parent_id"));
		assertNotNull(app.find("On my way"));

		app.longClick("I will be at gate A.").click("Delete");
		// Index 1: the second delete, made from inside the thread.
		assertEquals("m101", app.server().kept("deleted").get(1).get("id"));
		assertNull(app.find("I will be at gate A."));
	}
}
