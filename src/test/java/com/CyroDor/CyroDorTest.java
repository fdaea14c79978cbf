package com.CyroDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.zalralor.host.AppDriver;

import stubs.server.ContentServer;
import stubs.server.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class CyroDorTest {
	private static final String ACCOUNTS = "/show/Content/Accounts/";
	private ContentServer content;
	private ShowServer show;
	private ActivityController<CyroDor> screen;

	@Before
	public void newProcess() throws Exception {
		content = AppDriver.server();
		// The show keeps its state in static fields, which Robolectric keeps from test to test.
		Field initialized = CyroDor.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		CyroDor.slides.clear();
		CyroDor.skins.clear();
		CyroDor.seatingSections.clear();
		CyroDor.slideIndex = -1;
		CyroDor.skinIndex = -1;
		CyroDor.setupDone = false;
		CyroDor.sectionPicked = false;
		CyroDor.dmxState = new ShowController();
		ShowController.lastCommand = "";
		try (DatagramSocket free = new DatagramSocket(0)) {
			CyroDor.serverPort = free.getLocalPort();
		}
		show = new ShowServer(CyroDor.serverPort, content.url());
	}

	@After
	public void closeScreen() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// A fade left running would keep Robolectric's animation handler waiting for a frame in the next test.
		if (CyroDor.fadeAnimator != null) {
			CyroDor.fadeAnimator.cancel();
			CyroDor.fadeAnimator = null;
		}
	}

	/**
	 * Opens the show with the extras LaunchActionHelper gives it for the app's moro://ShowController link (the
	 * sample config's K_CROWD_PIX_* values), the job's account, and waits for its start tasks. Frames run only when
	 * the clock moves: the show's fades and steps repeat for ever.
	 */
	private CyroDor open(String account) throws Exception {
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CyroDor.class)
				.putExtra("AccountNumber", account)
				.putExtra("ClientName", "Sample Band")
				.putExtra("ShowName", "Arena Show")
				.putExtra("NotificationsTitle", "Light show")
				.putExtra("ShowContentServer", content.url() + "/show/")
				.putExtra("controller", "ShowController");
		screen = Robolectric.buildActivity(CyroDor.class, intent).setup();
		CountDownLatch started = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		idleFor(16);
		return screen.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idleFor(16);
		}
	}

	/**
	 * Sends a cue until the show has done what it asks, as a show server repeats its cues: the show drops a cue that
	 * comes while it handles the last one, and ignores a repeat of the cue it has taken.
	 */
	private void send(String cue, BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			show.send(cue);
			for (long again = System.currentTimeMillis() + 500; !done.getAsBoolean() && System.currentTimeMillis() < again; Thread.sleep(10)) {
				idleFor(16);
			}
		}
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int background() {
		return ((ColorDrawable) CyroDor.mainLayout.getBackground()).getColor();
	}

	private static String text(android.widget.TextView view) {
		return view.getText().toString();
	}

	@Test
	public void slideShowRunsBeforeTheShow() throws Exception {
		open("000001");
		waitFor(() -> content.requests("GET", ACCOUNTS + "000001/Images/AppStart/slide1.png").size() == 1);
		assertTrue(CyroDor.mainImage.getDrawable() != null);
		idleFor(200 + 1000 + 1000);
		waitFor(() -> content.requests("GET", ACCOUNTS + "000001/Images/AppStart/slide2.png").size() == 1);
	}

	@Test
	public void skinsShowWithTheirButtons() throws Exception {
		open("000002");
		assertEquals(View.VISIBLE, CyroDor.nextButton.getVisibility());
		assertEquals("Flash", text(CyroDor.actionButton));
		CyroDor.actionButton.performClick();
		assertTrue(ShowController.relayOn);
		waitFor(() -> content.requests("GET", ACCOUNTS + "000002/Images/AppStart/skin1_on.png").size() == 1);
		CyroDor.nextButton.performClick();
		assertEquals("Glow", text(CyroDor.actionButton));
		assertFalse(ShowController.relayOn);
		CyroDor.previousButton.performClick();
		assertEquals("Flash", text(CyroDor.actionButton));
	}

	@Test
	public void welcomeTextWithoutSlidesOrSkins() throws Exception {
		open("1001");
		assertEquals("Welcome to Arena Show", text(CyroDor.welcomeText));
	}

	@Test
	public void cuesAreReceivedOnlyWhileTheScreenIsOpen() throws Exception {
		open("1001");
		screen.pause().stop().destroy();
		screen = null;
		Field receiver = CyroDor.class.getDeclaredField("showLoader");
		receiver.setAccessible(true);
		assertTrue(((UdpReceiver) receiver.get(null)).socket.isClosed()); // the show's port is let go
	}

	@Test
	public void oneSectionTakesTheDefaults() throws Exception {
		open("1001");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(CyroDor.setupDone);
		assertEquals("Waiting for the Arena Show to start...", text(CyroDor.statusText));
	}

	@Test
	public void fixtureListLinesWithoutAnItemAreSkipped() throws Exception {
		open("000005");
		assertTrue(CyroDor.setupDone);
		assertEquals("Waiting for the Arena Show to start...", text(CyroDor.statusText));
	}

	@Test
	public void pickedSectionChoosesTheCuesFollowed() throws Exception {
		open("000004");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getAdapter().getCount());
		assertEquals("Section C", picker.getListView().getAdapter().getItem(2));
		shadowOf(picker).clickOnItem(2);
		assertEquals("Waiting for the Arena Show to start...", text(CyroDor.statusText));
		send("P:2;D:255,0,0,255,0", () -> background() == Color.BLUE);
	}

	@Test
	public void randomSectionWithinTheFixtures() throws Exception {
		open("000002");
		assertTrue(CyroDor.setupDone);
		assertEquals(2, CyroDor.dmxState.groupId);
		assertTrue(CyroDor.dmxState.segment >= 3 && CyroDor.dmxState.segment <= 6);
	}

	@Test
	public void joinsTheShowWifi() throws Exception {
		open("000002");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.isWifiEnabled());
		WifiConfiguration showNet = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"ShowNet\"", showNet.SSID);
		assertTrue(showNet.hiddenSSID);
		assertEquals(showNet.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void maxVolumeWhenTheFixtureListAsks() throws Exception {
		open("1001");
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void fixtureListGivesTheShowContentServer() throws Exception {
		open("1001");
		assertEquals("http://show-content.example/show/", CyroDor.showContentServer);
	}

	@Test
	public void colourIsSetFadedSteppedAndStrobed() throws Exception {
		open("1001");
		send(show.cue("P:1;D:255,"), () -> background() == Color.RED);
		send(show.cue("P:1;D:245,"), () -> CyroDor.fadeAnimator != null && CyroDor.fadeAnimator.isRunning());
		assertEquals(Color.BLACK, background());
		assertEquals(8 * 25, CyroDor.fadeAnimator.getDuration());
		CyroDor.fadeAnimator.end();
		assertEquals(Color.BLUE, background());
		send(show.cue("P:1;D:60,"), () -> background() == Color.WHITE);
		idleFor(100);
		assertEquals(Color.BLACK, background());
		idleFor(100);
		assertEquals(Color.WHITE, background());
		send(show.cue("P:1;D:100,"), () -> background() == Color.MAGENTA && ShowController.relayOn);
		idleFor(100);
		assertEquals(Color.BLACK, background());
		assertFalse(ShowController.relayOn);
	}

	@Test
	public void whiteIsShownAfterTheScreenRestarts() throws Exception {
		open("1001");
		send("P:1;D:255,255,0,0,0", () -> background() == Color.RED);
		screen.pause().stop().restart().start().resume();
		send("P:1;D:255,255,255,255,0", () -> background() == Color.WHITE);
	}

	@Test
	public void flashFollowsTheCues() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CyroDor activity = open("1001");
		activity.surfaceCreated(((SurfaceView) activity.findViewById(11)).getHolder());
		send(show.cue("P:1;D:251,0,0,0,255"), () -> Camera.Parameters.FLASH_MODE_TORCH.equals(CyroDor.camera.getParameters().getFlashMode()));
		send(show.cue("P:1;D:251,0,0,0,0"), () -> Camera.Parameters.FLASH_MODE_OFF.equals(CyroDor.camera.getParameters().getFlashMode()));
	}

	@Test
	public void statusAndLightListTexts() throws Exception {
		open("1001");
		send(show.cue("txt:"), () -> text(CyroDor.statusText).equals("The show is about to start"));
		send(show.cue("llt:"), () -> text(CyroDor.welcomeText).equals("Lights: Floor"));
	}

	@Test
	public void callToActionOpensItsLink() throws Exception {
		CyroDor activity = open("1001");
		send(show.cue("cta:"), () -> CyroDor.ctaButton.getVisibility() == View.VISIBLE);
		assertEquals("Get the live album", text(CyroDor.ctaButton));
		assertEquals("Tap the button", text(CyroDor.statusText));
		CyroDor.ctaButton.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://shop.example/album", opened.getDataString());
	}

	@Test
	public void pushMessageIsNotified() throws Exception {
		open("1001");
		show.send(show.cue("push:"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification pushed = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Light show", pushed.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Thanks for being part of the show", pushed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.crowdpix48x48, pushed.getSmallIcon().getResId());
	}

	@Test
	public void soundIsPlayed() throws Exception {
		String cue = show.cue("snd:");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cue.substring(4)), new ShadowMediaPlayer.MediaInfo(500, 0));
		open("1001");
		send(cue, () -> CyroDor.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(cue.substring(4)), shadowOf(CyroDor.mediaPlayer).getDataSource());
	}

	@Test
	public void showStopReturnsToWaiting() throws Exception {
		open("1001");
		for (String cue : show.cues()) {
			send(cue, () -> ShowController.lastCommand.equals(cue));
		}
		waitFor(() -> !CyroDor.dmxState.busy && text(CyroDor.welcomeText).equals("Welcome to Arena Show"));
		assertEquals("Waiting for the Arena Show to start...", text(CyroDor.statusText));
		assertEquals(Color.BLACK, background());
		assertEquals(View.INVISIBLE, CyroDor.ctaButton.getVisibility());
	}
}
