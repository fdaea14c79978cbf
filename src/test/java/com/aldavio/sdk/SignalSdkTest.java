package com.aldavio.sdk;

import android.content.Intent;
import android.webkit.WebView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.SignalDetector;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Signal SDK's jobs from the app's start: Main, then home with Yes on its Signal prompt, against the Signal
 * server stand-in. Opting in and a heard code's card over home are HomeActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignalSdkTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	/** Home with Signal accepted; the mailing list, push and offline prompts and the popup declined. */
	private static AppDriver optedIn() {
		return AppDriver.startApp().waitFor(5500).click("No thanks").click("No thanks").click("No thanks").click("Yes")
				.click("No thanks");
	}

	@Test
	public void inTheBackgroundAHeardCodeBecomesANotificationThatShowsItsCard() {
		AppDriver app = optedIn().background().hear(1001);
		assertTrue(app.screen(), app.screen().contains("-- notification: \"Welcome to the venue\""));
		app.clickNotification("Welcome to the venue");
		assertTrue(app.current() instanceof HomeActivity);
		assertTrue(app.dialog() instanceof SignalProximityCardDialog);
	}

	@Test
	public void aDelayedActivationFiresLater() {
		AppDriver app = optedIn().hear(1003);
		assertNull(app.dialog());
		assertFalse(app.screen().contains("Thanks for visiting"));
		app.waitFor(10000);
		assertTrue(app.screen(), app.screen().contains("-- notification: \"Thanks for visiting\""));
		// the tap opens Main, which hands the activation on to home
		app.clickNotification("Thanks for visiting");
		assertTrue(app.current() instanceof HomeActivity);
		assertTrue(app.dialog() instanceof SignalProximityCardDialog);
	}

	@Test
	public void theNavigatorOpensAndDeletesWebContent() {
		AppDriver app = optedIn().hear(1002).click("signal360_container").click("Weekend offers");
		assertTrue(app.current() instanceof SignalContentWebViewActivity);
		assertEquals(AppDriver.signalServer().url() + "/content/offers.html", page(app));
		app.back().longClick("Weekend offers");
		assertNull(app.find("Weekend offers"));
		assertTrue(Signal.get().getAllActiveContent().isEmpty());
	}

	@Test
	public void theWebContentRunsItsSonicNotifyActions() {
		AppDriver app = optedIn().hear(1002).click("signal360_container").click("Weekend offers").click("Buy tickets");
		assertEquals("https://tickets.example/buy", app.leftApp().get(0).getDataString());
		app.click("Email me the offer");
		assertEquals("Two tickets for one", app.leftApp().get(1).getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"box@example.org"}, app.leftApp().get(1).getStringArrayExtra(Intent.EXTRA_EMAIL));
		app.click("Save my seat").click("I'm interested").click("My seat");
		assertEquals("javascript:showSeat('12A');", page(app));
		posted(app, "\"customAction\"", "buy-tickets");
		// a code heard while the page is open goes to the page, not to a card over it
		app.hear(1001);
		assertEquals("javascript:didHearCode('1001','500');", page(app));
		assertEquals(1, Signal.get().getAllActiveContent().size());
	}

	@Test
	public void aPageOfAnotherSiteTheContentLeadsToRunsNoneOfItsActions() {
		AppDriver app = optedIn().hear(1002).click("signal360_container").click("Weekend offers");
		WebView web = (WebView) app.find("signal_content_web_view");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://tickets.example/");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sonicnotify:/app/launch?json=eyJ1cmwiOiJodHRwczovL3RpY2tldHMuZXhhbXBsZS9idXkifQ%3D%3D");
		assertTrue(app.settle().leftApp().isEmpty());
	}

	@Test
	public void aConfigWithoutCustomerTagsIsReportedNotThrown() {
		AppDriver.signalServer().route("/config/", request -> new stubs.server.LocalServer.Response(200, "application/json",
				"{\"createdDate\":1,\"sdk\":{\"useLocation\":false,\"useBackground\":true},\"activationRules\":[],\"locations\":[]}".getBytes()));
		AppDriver app = optedIn();
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals(1, AppDriver.signalServer().requests("GET", "/config/").size());
	}

	@Test
	public void inTheBackgroundTheMicrophoneStopsAtItsTimeoutThoughBluetoothListensLonger() {
		AppDriver.signalServer().route("/config/", request -> new stubs.server.LocalServer.Response(200, "application/json",
				("{\"createdDate\":1,\"sdk\":{\"useLocation\":false,\"useBackground\":true,\"useAudio\":true,\"audioBackgroundListenTimeoutSec\":10,"
						+ "\"useBluetooth\":true,\"bluetoothBackgroundListenTimeoutSec\":20,\"disabled\":false},\"activationRules\":[],\"locations\":[]}").getBytes()));
		optedIn().background().waitFor(11000);
		assertFalse(SignalDetector.hear(new SignalAudioCodeHeard(1001, 500L, null)));
		assertTrue(SignalDetector.hear(new SignalBluetoothCodeHeard(1001, -60)));
	}

	@Test
	public void neverOnTheCardsNoticeStopsContentForGood() {
		AppDriver app = optedIn().hear(1001).back().click("Never");
		assertFalse(SignalDetector.hear(new SignalAudioCodeHeard(1002, 500L, null)));
		app.background().foreground();
		assertFalse(SignalDetector.hear(new SignalAudioCodeHeard(1002, 500L, null)));
		posted(app, "\"optOut\"", "always");
		posted(app, "NOTICE_DECLINE");
	}

	@Test
	public void notThisVisitOnTheCardsNoticeStopsContentForAnHour() {
		AppDriver app = optedIn().hear(1001).back().click("Not This Visit");
		assertFalse(SignalDetector.hear(new SignalAudioCodeHeard(1002, 500L, null)));
		posted(app, "\"optOut\"", "oneHour");
		// the hour is over when the user comes back
		SignalInternal.getInternal().getPreferences().edit().putLong("sonic.opted_out_until", System.currentTimeMillis() - 1).commit();
		app.background().foreground().hear(1002);
		assertEquals(2, Signal.get().getAllActiveContent().size());
	}

	private static String page(AppDriver app) {
		return shadowOf((WebView) app.find("signal_content_web_view")).getLastLoadedUrl();
	}

	/** Waits until the Signal server got a post with each of the texts. */
	private static void posted(AppDriver app, String... texts) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; app.settle()) {
			if (AppDriver.signalServer().posted().stream().anyMatch(p -> java.util.Arrays.stream(texts).allMatch(p::contains))) {
				return;
			}
		}
		throw new AssertionError(String.join(" ", texts) + " not posted: " + AppDriver.signalServer().posted());
	}
}
