package com.zalralor.devpackage.home;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.views.InfiniteGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's jobs, from the app's start (Main → home) against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void theGalleryPlaysItsTrackAndThePopupShowsOnceAndOpensItsLink() {
		AppDriver app = AppDriver.startApp();
		assertTrue(app.find("gallery") instanceof InfiniteGallery);
		app.click("image").waitFor(2000);
		assertTrue(app.current() instanceof MusicDetailActivity);
		assertEquals("Slow River", MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().getValue("title"));

		app.back().waitFor(1500);
		assertEquals("Presale today", ((TextView) app.find("title_text")).getText().toString());
		app.click("See dates").waitFor(1000);
		assertTrue(app.current() instanceof EventsListActivity);
		assertEquals(1, AppDriver.server().requests("GET", "/services/track").stream()
				.filter(r -> r.query.contains("source=Popup-Tapped") && r.query.contains("id=modal1")).count());

		app = AppDriver.startApp().waitFor(4000);
		assertTrue(app.current() instanceof HomeActivity);
		assertNull(app.find("title_text"));
	}

	@Test
	public void fiveSecondsAfterHomeThePromptsOfferTheMailingListPushAndOfflineContent() {
		AppDriver app = AppDriver.startApp().waitFor(4500);
		assertNull(app.find("Mailing list"));
		app.waitFor(1000).click("Yes");
		assertTrue(app.current() instanceof MailingListActivity);
		app.back();

		assertNotNull(app.find("Notifications"));
		app.click("Yes");
		PreferenceManager prefs = PreferenceManager.get();
		for (long end = System.currentTimeMillis() + 10000; !prefs.getBoolean("registered_gcm") && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		assertTrue(prefs.getBoolean("registered_gcm"));
		assertEquals(prefs.getString("gcm_token"), AppDriver.server().kept("push_service_save").get(0).get("regId"));

		assertNotNull(app.find("Offline content"));
		app.click("No thanks");
		assertTrue(prefs.getBoolean("userPromptedForBatchDownload") && !prefs.getBoolean("userAcceptedBatch"));
		assertNotNull(app.find("Microphone"));
		app.click("No thanks").click("close_button");
		assertNull(app.dialog());

		// asked once: the next start asks nothing
		app = AppDriver.startApp().waitFor(6000);
		assertNull(app.dialog());
	}

	@Test
	public void acceptingOfflineContentDownloadsEachSectionLevelByLevel() {
		AppDriver.server().useConfig("offline"); // the sample app with its News tab alone
		AppDriver app = AppDriver.startApp().waitFor(5500).click("No thanks");
		assertNotNull(app.find("Offline content"));
		app.click("Yes");
		PreferenceManager prefs = PreferenceManager.get();
		for (long end = System.currentTimeMillis() + 60000; !prefs.getBoolean("batchDownloadFinished") && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		assertTrue(prefs.getBoolean("batchDownloadFinished"));
		app.waitFor(500);
		assertTrue(app.screen(), app.screen().contains("-- notification: \"Downloading content\" \"All content was downloaded.\""));
		// each level: the news feed, its images and each story's detail
		assertTrue(DataAccess.isOnDisk(ConfigManager.get().getNewsUrl(1, "0")));
		assertTrue(DataAccess.isOnDisk(ConfigManager.get().getNewsDetailUrl("n1")));
		assertTrue(AppDriver.server().requests("GET", "/img/").size() > 0);
	}

	@Test
	public void enteringAFenceInTheBackgroundNotifiesAndItsAlertOpensTheFenceLink() {
		AppDriver app = AppDriver.startApp().waitFor(6000).background().location(40.7505, -73.9934);
		assertTrue(app.screen().contains("-- notification: \"Location\" \"Tap for tonight's set times.\""));
		app.clickNotification("Tap for tonight's set times.");
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals("Tap for tonight's set times.", ((TextView) app.find("android:message")).getText().toString());
		app.click("OK");
		assertTrue(app.current() instanceof EventsListActivity);
		assertEquals(1, app.notifications().size()); // the music player's alone
		assertEquals(1, AppDriver.server().requests("GET", "/services/track_logger").stream()
				.filter(r -> r.query.contains("value=alert-fired-1")).count());
	}

	@Test
	public void theStartUpTrackPlaysWithNotificationControlsAndPausesOnACallAndOnAnUnplug() {
		AppDriver app = AppDriver.startApp().waitFor(2000);
		MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
		assertTrue(player.isPlaying());
		assertEquals("Night Lines", player.getCurrentPlayingItem().getValue("title"));

		app.clickNotification("pause_button");
		assertFalse(player.isPlaying());
		app.clickNotification("play_button");
		assertTrue(player.isPlaying());
		app.clickNotification("next_button").waitFor(2000);
		assertEquals("Slow River", player.getCurrentPlayingItem().getValue("title"));
		assertTrue(player.isPlaying());

		app.phoneCall(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		app.phoneCall(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
		app.headset(false);
		assertFalse(player.isPlaying());

		app.clickNotification("cancel_button");
		assertTrue(app.notifications().isEmpty());
	}
}
