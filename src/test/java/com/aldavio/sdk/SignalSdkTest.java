package com.aldavio.sdk;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignalSdkTest extends SignalTestBase {

	@Test
	public void optInRegistersOnTheFirst401AndFetchesTheRules() {
		assertEquals(1, server.devices().size());
		assertEquals(2, server.requests("GET", "/config/0").size());
		assertEquals(6, SignalActivationRule.getAllActivationRules().size());
		assertTrue(calls.contains("didCompleteRegistration true"));
		assertTrue(calls.contains("didUpdateConfiguration true"));
		assertTrue(calls.contains("didStatusChange LISTENING"));
	}

	@Test
	public void anUnknownApiKeyIsRefusedAndTheSdkStaysDisabled() throws Exception {
		resetSdk();
		calls.clear();
		start("someone-elses-key");
		waitFor(() -> calls.contains("didUpdateConfiguration false"));
		assertEquals(1, server.devices().size());
		assertEquals("DISABLED", lastStatus());
		assertFalse(hear(new SignalAudioCodeHeard(1001, 500L, null)));
	}

	@Test
	public void aHeardCodeShowsItsCardOverTheCurrentScreen() {
		assertTrue(hear(new SignalAudioCodeHeard(1001, 500L, null)));
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof SignalProximityCardDialog);
		assertTrue(card.isShowing());
		assertEquals(101, Signal.get().getAllActiveContent().get(0).getContentId());
		waitFor(() -> server.posted().stream().anyMatch(p -> p.startsWith("/event") && p.contains("\"activated\"")));
	}

	@Test
	public void inTheBackgroundAHeardCodeBecomesANotification() {
		Signal.get().onActivityPause(activity);
		hear(new SignalAudioCodeHeard(1001, 500L, null));
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Welcome to the venue", shadowOf(posted.get(0)).getContentTitle());
	}

	@Test
	public void aDelayedActivationFiresLater() {
		hear(new SignalAudioCodeHeard(1003, 500L, null));
		assertEquals(0, shadowOf(notifications()).size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 59000);
		shadowOf(alarms()).fireAlarm(alarm);
		idle();
		assertEquals("Thanks for visiting", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void theNavigatorOpensAndDeletesWebContent() {
		hear(new SignalAudioCodeHeard(1002, 500L, null));
		SignalUI.get().showContentNavigator(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		SignalContentNavigatorActivity navigator = Robolectric.buildActivity(SignalContentNavigatorActivity.class, started)
				.setup().get();
		ListView list = navigator.findViewById(com.zalralor.devpackage.R.id.signal_content_navigator_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		TextView title = list.getChildAt(0).findViewById(com.zalralor.devpackage.R.id.signal_content_list_title);
		assertEquals("Weekend offers", title.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(navigator).getNextStartedActivity();
		assertEquals(SignalContentWebViewActivity.class.getName(), opened.getComponent().getClassName());
		SignalContentWebViewActivity web = Robolectric.buildActivity(SignalContentWebViewActivity.class, opened).setup().get();
		assertEquals("https://content.signal.example/offers.html", shadowOf(web.<android.webkit.WebView>findViewById(
				com.zalralor.devpackage.R.id.signal_content_web_view)).getLastLoadedUrl());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Signal.get().getAllActiveContent().isEmpty());
	}

	@Test
	public void theWebContentBridgeRunsTheSonicNotifyActions() throws Exception {
		hear(new SignalAudioCodeHeard(1002, 500L, null));
		SignalUI.get().showContent(activity, Signal.get().getAllActiveContent().get(0));
		SignalContentWebViewActivity web = Robolectric.buildActivity(SignalContentWebViewActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView view = web.findViewById(com.zalralor.devpackage.R.id.signal_content_web_view);
		WebViewClient bridge = shadowOf(view).getWebViewClient();

		bridge.shouldOverrideUrlLoading(view, action("launch", "{'url':'https://tickets.example/buy'}"));
		assertEquals("https://tickets.example/buy", shadowOf(web).getNextStartedActivity().getDataString());
		bridge.shouldOverrideUrlLoading(view, action("email", "{'to':'box@example.org','subject':'Seats','data':'Row 12'}"));
		Intent email = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Row 12", email.getStringExtra(Intent.EXTRA_TEXT));
		bridge.shouldOverrideUrlLoading(view, action("saveKeyAndValue", "{'key':'seat','value':'12A','callback':'saved'}"));
		bridge.shouldOverrideUrlLoading(view, action("getValueForKey", "{'key':'seat','callback':'got'}"));
		assertEquals("javascript:got('12A');", shadowOf(view).getLastLoadedUrl());
		bridge.shouldOverrideUrlLoading(view, action("customAction", "{'tag':'buy-tickets'}"));
		waitFor(() -> server.posted().stream().anyMatch(p -> p.contains("\"customAction\"") && p.contains("buy-tickets")));

		// a code heard while the page is open goes to the page, not to a card over it
		hear(new SignalAudioCodeHeard(1001, 500L, null));
		assertEquals("javascript:didHearCode('1001','500');", shadowOf(view).getLastLoadedUrl());
		assertEquals(1, Signal.get().getAllActiveContent().size());
	}

	private static String action(String name, String json) throws Exception {
		String encoded = java.util.Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes("UTF-8"));
		return "sonicnotify:/app/" + name + "?json=" + java.net.URLEncoder.encode(encoded, "UTF-8");
	}

	@Test
	public void optingOutStopsContentForeverOrForAnHour() {
		Signal.get().userOptOutOneHour();
		assertFalse(hear(new SignalAudioCodeHeard(1001, 500L, null)));
		long until = SignalInternal.getInternal().getPreferences().getLong("sonic.opted_out_until", 0);
		assertTrue(until > System.currentTimeMillis() + 59 * 60 * 1000);
		// the hour is over when the user comes back
		SignalInternal.getInternal().getPreferences().edit().putLong("sonic.opted_out_until", System.currentTimeMillis() - 1).commit();
		Signal.get().onActivityResume(activity);
		assertTrue(hear(new SignalAudioCodeHeard(1001, 500L, null)));

		// closing the card asks whether to go on (notice and choice): "Never"
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("OPTED_OUT", lastStatus());
		Signal.get().onActivityResume(activity);
		assertFalse(hear(new SignalAudioCodeHeard(1002, 500L, null)));
		assertEquals(1, Signal.get().getAllActiveContent().size());
		waitFor(() -> server.posted().stream().filter(p -> p.contains("\"optOut\"")).count() == 2
				&& server.posted().stream().anyMatch(p -> p.contains("NOTICE_DECLINE")));
	}

	@Test
	public void userDataIsPostedForTheRegisteredDevice() {
		Signal.get().updateUserData(java.util.Collections.singletonMap("favouriteTeam", "Harbour City"));
		waitFor(() -> calls.contains("didUpdateUserData true"));
		assertTrue(server.posted().get(0).matches("/userData .*\"deviceguid\":\"device-1\".*"));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}
}
