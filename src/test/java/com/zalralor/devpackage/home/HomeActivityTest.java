package com.zalralor.devpackage.home;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;
import com.google.android.gms.ads.AdView;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.batchdownload.Factory;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.TextActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.rover.RoverActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.views.InfiniteGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import io.rover.Rover;
import io.rover.RoverConfig;
import io.rover.model.Message;

import java.util.List;
import java.util.Map;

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

	/** The app's process-wide state that these jobs read begins anew, as in a new process (Robolectric keeps statics). */
	@Before
	public void newProcess() {
		// With prefMan null, PreferenceManager.get() builds a fresh instance, so no prompt flags
		// carry over from an earlier test.
		ReflectionHelpers.setStaticField(PreferenceManager.class, "prefMan", null);
		// The location manager is rebound to this test's application. The earlier one belongs to a
		// finished run.
		ReflectionHelpers.setStaticField(LocationHelper.class, "locMgr",
				RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		ReflectionHelpers.setStaticField(LocationHelper.class, "recentLocation", null);
		// Listeners left from an earlier test are dropped, then GPS and network listening start
		// again on the new manager.
		ReflectionHelpers.<List<?>>getStaticField(LocationHelper.class, "externalListeners").clear();
		ReflectionHelpers.callStaticMethod(LocationHelper.class, "startListeningGps");
		ReflectionHelpers.callStaticMethod(LocationHelper.class, "startListeningNetwork");
		Factory.resetIdGenerator(); // the offline download numbers a new process's first feed 0
	}

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void theGalleryPlaysItsTrackAndThePopupShowsOnceAndOpensItsLink() {
		AppDriver app = AppDriver.startApp();
		assertTrue(app.find("gallery") instanceof InfiniteGallery);
		// Two seconds lets the tapped picture's track start.
		app.click("image").waitFor(2000);
		assertTrue(app.current() instanceof MusicDetailActivity);
		assertEquals("Slow River", MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().getValue("title"));

		// The popup appears about three seconds after home shows.
		app.back().waitFor(3500);
		assertEquals("Presale today", ((TextView) app.find("title_text")).getText().toString());
		app.click("See dates").waitFor(1000);
		assertTrue(app.current() instanceof EventsListActivity);
		// The tap is tracked exactly once, under the popup's id, modal1.
		assertEquals(1, AppDriver.server().requests("GET", "/services/track").stream()
				.filter(r -> r.query.contains("source=Popup-Tapped") && r.query.contains("id=modal1")).count());

		// Prefs survive a restart within a test, since only newProcess resets them, so the popup
		// does not come back.
		app = AppDriver.startApp().waitFor(4000);
		assertTrue(app.current() instanceof HomeActivity);
		assertNull(app.find("title_text"));
	}

	@Test
	public void fiveSecondsAfterHomeThePromptsOfferTheMailingListPushAndOfflineContent() {
		// At 4.5 s nothing is asked yet. The first prompt comes at about 5 s.
		AppDriver app = AppDriver.startApp().waitFor(4500);
		assertNull(app.find("Mailing list"));
		app.waitFor(1000).click("Yes");
		assertTrue(app.current() instanceof MailingListActivity);
		app.back();

		assertNotNull(app.find("Notifications"));
		app.click("Yes");
		PreferenceManager prefs = PreferenceManager.get();
		// Push registration finishes off the main thread, so the flag is polled, settling, for up
		// to ten seconds.
		for (long end = System.currentTimeMillis() + 10000; !prefs.getBoolean("registered_gcm") && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		assertTrue(prefs.getBoolean("registered_gcm"));
		// The token saved on the device is the one sent to the server.
		assertEquals(prefs.getString("gcm_token"), AppDriver.server().kept("push_service_save").get(0).get("regId"));

		assertNotNull(app.find("Offline content"));
		app.click("No thanks");
		// Declining records that the user was asked, and that the user did not accept.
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
		AppDriver.server().useConfig("small"); // the sample app with its News tab alone
		// Declines the mailing list. In this config offline content is the next prompt.
		AppDriver app = AppDriver.startApp().waitFor(5500).click("No thanks");
		assertNotNull(app.find("Offline content"));
		app.click("Yes");
		PreferenceManager prefs = PreferenceManager.get();
		// The download runs on its own thread. Up to 150 seconds are allowed for it to finish.
		for (long end = System.currentTimeMillis() + 150000; !prefs.getBoolean("batchDownloadFinished") && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		assertTrue(prefs.getBoolean("batchDownloadFinished"));
		// The completion notification is posted just after the flag is set.
		app.waitFor(500);
		assertTrue(app.screen(), app.screen().contains("-- notification: \"Downloading content\" \"All content was downloaded.\""));
		// each level: the news feed, its images and each story's detail
		assertTrue(DataAccess.isOnDisk(ConfigManager.get().getNewsUrl(1, "0")));
		assertTrue(DataAccess.isOnDisk(ConfigManager.get().getNewsDetailUrl("n1")));
		assertTrue(AppDriver.server().requests("GET", "/img/").size() > 0);
	}

	@Test
	public void stoppingTheOfflineDownloadEndsItsRunUnfinished() {
		AppDriver.server().useConfig("small");
		AppDriver app = AppDriver.startApp().waitFor(5500).click("No thanks").click("Yes");
		// After stop, the runner thread must end by itself. The test waits up to 20 seconds, then
		// checks it left the run unfinished.
		BatchDownloadManager.get().stop(); // as unticking the settings' "Offline content" does
		Thread runner = ReflectionHelpers.getField(BatchDownloadManager.get(), "runnerThread");
		for (long end = System.currentTimeMillis() + 20000; runner.isAlive() && System.currentTimeMillis() < end; ) {
			app.settle();
		}
		assertFalse("the runner still polls", runner.isAlive());
		assertFalse(PreferenceManager.get().getBoolean("batchDownloadFinished"));
		assertFalse(app.screen(), app.waitFor(500).screen().contains("All content was downloaded."));
	}

	@Test
	public void enteringAFenceInTheBackgroundNotifiesAndItsAlertOpensTheFenceLink() {
		// The fence is entered with the app in the background, so it notifies instead of showing a
		// dialog.
		AppDriver app = AppDriver.startApp().waitFor(6000).background().location(40.7505, -73.9934);
		assertTrue(app.screen().contains("-- notification: \"Location\" \"Tap for tonight's set times.\""));
		app.clickNotification("Tap for tonight's set times.");
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals("Tap for tonight's set times.", ((TextView) app.find("android:message")).getText().toString());
		app.click("OK");
		assertTrue(app.current() instanceof EventsListActivity);
		// Opening the alert removes its notification, and only the player's remains.
		assertEquals(1, app.notifications().size()); // the music player's alone
		assertEquals(1, AppDriver.server().requests("GET", "/services/track_logger").stream()
				.filter(r -> r.query.contains("value=alert-fired-1")).count());
	}

	@Test
	public void enteringAFenceOnTheHomeScreenShowsItsAlertAlone() {
		AppDriver app = AppDriver.startApp().waitFor(6000).location(40.7505, -73.9934);
		assertEquals("Tap for tonight's set times.", ((TextView) app.find("android:message")).getText().toString());
		assertEquals(1, app.notifications().size()); // the music player's alone
		app.click("Cancel");
		assertTrue(app.current() instanceof HomeActivity);
		assertNull(app.find("Tap for tonight's set times."));
	}

	@Test
	public void theHomeBarOpensSearchRecentActivityAndTheRoverInboxWithItsUnreadCount() {
		// a build with Rover on, set up as App.onCreate does for it, with two unread messages of three
		AppDriver.buildString(R.string.rover_enabled, "true");
		Rover.setup(RuntimeEnvironment.getApplication(), new RoverConfig.Builder().setApplicationToken("token").build());
		Rover.addMessage(new Message("Doors open at 7", false));
		Rover.addMessage(new Message("Set times", false));
		Rover.addMessage(new Message("Welcome", true));
		try {
			AppDriver app = AppDriver.startApp();
			// Two of the three messages are unread, hence "2".
			assertEquals("2", ((TextView) app.find("rover_unread_count")).getText().toString());
			assertTrue(app.click("rover_icon_layout").current() instanceof RoverActivity);
			assertTrue(app.back().click("Search").current() instanceof SearchResultsActivity);
			assertTrue(app.back().click("recent_activities_icon").current() instanceof RecentActivitiesListActivity);
		} finally {
			// Reset even on failure so later tests do not find Rover set up.
			Rover.reset();
		}
	}

	@Test
	public void yesOnTheSignalPromptListensAHeardCodeShowsItsCardAndTheHomeButtonOpensTheNavigator() {
		// Declines the mailing list, notifications and offline content, which leaves the
		// microphone prompt.
		AppDriver app = AppDriver.startApp().waitFor(5500).click("No thanks").click("No thanks").click("No thanks");
		assertNotNull(app.find("Microphone"));
		app.click("Yes");
		assertNotNull(app.find("signal360_container"));
		app.hear(1001);
		// the SDK registered on its server's first answer (401, an unknown device) and fetched its config again
		assertEquals(1, AppDriver.signalServer().requests("POST", "/register").size());
		// The config is fetched twice, before registering and again after.
		assertEquals(2, AppDriver.signalServer().requests("GET", "/config/0").size());
		assertTrue(app.dialog() instanceof SignalProximityCardDialog);
		// Code 1001 brings up content 101.
		assertEquals(101, Signal.get().getAllActiveContent().get(0).getContentId());

		app.back().click("signal360_container");
		assertTrue(app.current() instanceof SignalContentNavigatorActivity);
	}

	@Test
	public void theAdmobBannerOfASectionLoadsNoAdAndHides() {
		AppDriver app = AppDriver.startApp().click("Bio");
		assertTrue(app.current() instanceof TextActivity);
		ViewGroup container = (ViewGroup) app.current().findViewById(R.id.ad_container);
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void theHomeScreenAndASwipeOfItsGalleryReachTheTrackerUnderTheAppId() {
		AppDriver app = AppDriver.startApp();
		InfiniteGallery gallery = (InfiniteGallery) app.find("gallery");
		// Moving the selection on by one is the swipe that is tracked.
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		app.settle();
		List<Map<String, String>> hits = App.getTracker().getHits();
		assertTrue(hits.stream().anyMatch(hit -> "Home screen".equals(hit.get("screenName"))));
		// The event's category is the app id, 95125.
		assertTrue(hits.toString(), hits.stream().anyMatch(hit -> "95125".equals(hit.get("category"))
				&& "Home swipe image".equals(hit.get("action"))));
	}

	@Test
	public void aSlideShowHomeShowsThePicturesInTurnAndATapOpensThePictureLink() {
		AppDriver.server().useConfig("small"); // home_view_style slideshow
		AppDriver app = AppDriver.startApp();
		View gallery = app.current().findViewById(R.id.gallery);
		ViewGroup parent = (ViewGroup) gallery.getParent();
		// In slideshow mode the ImageSwitcher is the sibling just before the hidden gallery.
		ImageSwitcher slides = (ImageSwitcher) parent.getChildAt(parent.indexOfChild(gallery) - 1);
		assertEquals(View.GONE, gallery.getVisibility());
		int shown = slides.getDisplayedChild();
		app.waitFor(4100);
		// The switcher alternates two views, so after about four seconds the other one shows: 0
		// becomes 1.
		assertEquals(1 - shown, slides.getDisplayedChild());
		// Eight more seconds is two more slides at about four seconds each.
		app.waitFor(8000); // the third picture, then the first again
		slides.performClick();
		app.settle();
		assertTrue(app.current() instanceof MusicDetailActivity);
	}

	@Test
	public void theStartUpTrackPlaysWithNotificationControlsAndPausesOnACallAndOnAnUnplug() {
		// Two seconds lets the start-up track begin.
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
		// Playback resumes when the call ends, but not after the headset is unplugged.
		app.phoneCall(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
		app.headset(false);
		assertFalse(player.isPlaying());

		app.clickNotification("cancel_button");
		// Cancelling removes the player's notification, the last one left.
		assertTrue(app.notifications().isEmpty());
	}
}
