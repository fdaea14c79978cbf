package com.zalralor.devpackage.sports;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

import static com.zalralor.devpackage.roster.StaffListActivityTest.bold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team's tabs, from the app's start: statistics, standings, roster, schedule and league pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportsTest {

	/**
	 * The server is taken when the test is built, so it is the one the started app talks to.
	 */
	private final ContentServer server = AppDriver.server();

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	private static WebView page(AppDriver app) {
		// The page's WebView is the first child of the wrapper.
		return (WebView) ((ViewGroup) app.find("webview_wrapper")).getChildAt(0);
	}

	@Test
	public void statisticsShowPlayersAndGoaliesTables() {
		AppDriver app = AppDriver.startApp().click("Statistics");
		assertEquals(app.screen(), StatisticsActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("Kim Lowe"));
		assertNotNull(app.screen(), app.find("Sam Ray"));
	}

	@Test
	public void standingsShowTwoTablesWithTheHighlightedRowBold() {
		AppDriver app = AppDriver.startApp().click("Standings");
		assertEquals(app.screen(), StandingsActivity.class, app.current().getClass());
		// Only the highlighted team row is bold.
		assertTrue(bold(app, "Sample FC"));
		assertFalse(bold(app, "Rivers"));
		assertNotNull(app.screen(), app.find("Lakers"));
	}

	@Test
	public void theRosterCoversShowHeadshotsAndACoverOpensTheAthletesPage() {
		AppDriver app = AppDriver.startApp().click("Roster");
		assertEquals(app.screen(), RosterCoverflowActivity.class, app.current().getClass());
		assertEquals("Jamie Stone", ((TextView) app.find("title")).getText().toString());
		// A headshot was requested for the covers.
		assertFalse(server.requests("GET", "/img/brown.png").isEmpty());

		AdapterView<?> covers = (AdapterView<?>) app.find("coverflow");
		// Clicking the selected cover at position 0 opens the first athlete, pl1.
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		app.settle();
		assertEquals(app.screen(), SportsAthleteDetailActivity.class, app.current().getClass());
		assertTrue(shadowOf(page(app)).getLastLoadedUrl().contains("/services/athlete_detail"));
		assertTrue(shadowOf(page(app)).getLastLoadedUrl().endsWith("=pl1"));
	}

	@Test
	public void aGameLinkInTheScheduleOpensTheGameAndTheLeaguePageKeepsItsLinks() {
		AppDriver app = AppDriver.startApp().click("Schedule");
		WebView schedule = page(app);
		assertTrue(shadowOf(schedule).getLastLoadedUrl().contains("/services/sports_schedule"));
		// Calls the schedule's WebViewClient as a tap on a game link would; the id after "game-"
		// reaches the detail URL.
		shadowOf(schedule).getWebViewClient().shouldOverrideUrlLoading(schedule, server.url() + "/game-g2");
		app.settle();
		assertEquals(app.screen(), SportsGameDetailActivity.class, app.current().getClass());
		assertTrue(shadowOf(page(app)).getLastLoadedUrl().endsWith("=g2"));

		// Two backs return to home.
		app.back().back().click("League");
		WebView league = page(app);
		assertTrue(shadowOf(league).getLastLoadedUrl().contains("/services/sports_standings"));
		// True: the league page takes the link itself, and the screen stays on standings.
		assertTrue(shadowOf(league).getWebViewClient().shouldOverrideUrlLoading(league, server.url() + "/game-g1"));
		assertEquals(app.screen(), SportsStandingsActivity.class, app.settle().current().getClass());
	}
}
