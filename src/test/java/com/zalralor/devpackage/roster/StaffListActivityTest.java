package com.zalralor.devpackage.roster;

import android.content.Context;
import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff tab, from the app's start: players and coaches from the roster services, their details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffListActivityTest {

	/**
	 * The application context is used to read string resources for the assertions.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void aPlayerShowsInfoRowsAndStatisticsTablesWithTheTotalsRowBold() {
		AppDriver app = AppDriver.startApp().click("Staff").click("Jamie Stone");
		// The screen dump is the failure message, so a wrong screen shows what was on it.
		assertEquals(app.screen(), PlayerDetailActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("1.85 m"));
		assertNotNull(app.screen(), app.find("Playoffs"));
		// The totals row (118) is bold and an ordinary row (58) is not.
		assertTrue(bold(app, "118"));
		assertFalse(bold(app, "58"));
	}

	/**
	 * Public and static so SportsTest can share it. A null typeface is the default and counts as
	 * not bold. The view found must be a TextView, or the cast throws.
	 */
	public static boolean bold(AppDriver app, String text) {
		Typeface face = ((TextView) app.find(text)).getTypeface();
		return face != null && face.isBold();
	}

	@Test
	public void aCoachShowsTheBio() {
		AppDriver app = AppDriver.startApp().click("Staff").click("COACHES").click("Pat Quinn");
		assertEquals(app.screen(), CoachDetailActivity.class, app.current().getClass());
		WebView bio = (WebView) app.find("webContainer");
		// The bio is loaded as HTML data with a base URL, not from a URL, so the loaded data is
		// checked.
		assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Coach since 2015."));
	}

	@Test
	public void aFailedRequestShowsTheToast() {
		// The server is taken down before the start, so the very first roster request fails.
		AppDriver.server().down("/services/roster/");
		AppDriver app = AppDriver.startApp().click("Staff");
		// The last toast is the one raised by the failed load.
		assertEquals(context.getString(R.string.no_network_connectivity), app.toasts().get(app.toasts().size() - 1));
	}
}
