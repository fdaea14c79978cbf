package com.zalralor.devpackage.home;

import android.telephony.TelephonyManager;

import com.zalralor.host.AppDriver;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's jobs, from the app's start (Main → home) against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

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
