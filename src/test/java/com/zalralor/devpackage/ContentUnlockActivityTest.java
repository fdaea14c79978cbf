package com.zalralor.devpackage;

import android.net.Uri;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.videos.GenericVideoActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.TwitterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Locked media: a locked track or photo unlocks with a valid email address (an empty or malformed one is refused), a locked
 * video with a share (a cancelled share unlocks nothing) or a tweet from the composer; each then opens, and stays open
 * the next time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class ContentUnlockActivityTest {

	@After
	public void endRun() {
		LoginManager.setTestAccount(null);
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		System.clearProperty("twitter.api.url");
		AppDriver.endRun();
	}

	@Test
	public void emailUnlocksATrack() {
		AppDriver app = AppDriver.startApp().click("Music").click("Bonus Demo");
		assertEquals(ContentUnlockActivity.class, app.current().getClass());
		assertNull(app.find("Share"));
		app.click("Your email").type("email_edit", "").click("Submit");
		assertEquals("Please enter a valid email address.", app.toasts().get(app.toasts().size() - 1));
		app.waitFor(2000).type("email_edit", "fan@example").click("Submit");
		assertEquals(2, app.toasts().size());
		assertEquals(0, app.server().requests("POST", "/services/submit_email").size());

		app.waitFor(2000).type("email_edit", "fan@example.com").click("Submit");
		assertEquals(MusicDetailActivity.class, app.current().getClass());
		assertEquals("fan@example.com", app.server().kept("submit_email").get(0).get("email"));
		app.back().click("Bonus Demo");
		assertEquals(MusicDetailActivity.class, app.current().getClass());
	}

	@Test
	public void emailUnlocksAPhotoAndOpensItInTheGallery() {
		AppDriver app = AppDriver.startApp().click("Photos").click("lock_icon");
		assertEquals(ContentUnlockActivity.class, app.current().getClass());
		app.click("Your email").type("email_edit", "fan@example.com").click("Submit");
		assertEquals(PhotosGalleryActivity.class, app.current().getClass());
		assertEquals("Studio session (locked)", ((TextView) app.find("image_caption")).getText().toString());
		assertEquals("3 of 3", ((TextView) app.find("toolbar_title")).getText().toString());
	}

	@Test
	public void shareUnlocksAVideo() {
		AppDriver app = AppDriver.startApp().click("Videos").click("Studio diary (locked)");
		assertNull(app.find("unlock_button"));
		app.click("Share");
		assertEquals(AgeGateActivity.class, app.current().getClass());
		app.click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		assertEquals(ContentUnlockActivity.class, app.current().getClass());

		app.click("Share").click("Facebook");
		assertEquals(ContentUnlockActivity.class, app.current().getClass());
		LoginManager.setTestAccount(new Profile("2001", "Fan", Uri.parse(app.server().url() + "/img/pink.png")));
		app.click("Share").click("Facebook").click("Share").click("Facebook");
		assertEquals(VideoDetailActivity.class, app.current().getClass());
		assertEquals("v3", app.current().getIntent().getStringExtra("guid"));
		app.back().click("Studio diary (locked)"); // in its category a tap now plays it
		assertEquals(GenericVideoActivity.class, app.current().getClass());
	}

	@Test
	public void aTweetFromTheComposerUnlocksAVideo() throws java.io.IOException {
		TwitterServer twitter = new TwitterServer();
		System.setProperty("twitter.api.url", twitter.start().url());
		AppDriver app = AppDriver.startApp().click("Videos").click("Studio diary (locked)").click("Share");
		app.click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(42L, "fanone"));
		app.click("Share").click("Twitter");
		assertEquals(ComposerActivity.class, app.current().getClass());
		app.click("Tweet");
		assertEquals(VideoDetailActivity.class, app.current().getClass());
		assertEquals("v3", app.current().getIntent().getStringExtra("guid"));
		assertTrue(twitter.requests("POST", "/1.1/statuses/update.json").get(0).form().get("status").startsWith("Studio diary"));
		twitter.stop();
	}
}
