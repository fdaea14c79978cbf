package com.zalralor.devpackage.home;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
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
