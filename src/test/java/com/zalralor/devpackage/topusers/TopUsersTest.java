package com.zalralor.devpackage.topusers;

import com.zalralor.devpackage.SocialRig;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The leaderboard from the home screen's Top Fans tab, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUsersTest {

	/**
	 * The list asks /services/top_users one page at a time with filter=ALL. Two scrolls to the
	 * load-more footer should add pages 2 and 3 to the first load's page 1.
	 */
	@Test
	public void leaderboardLoadsMorePagesUntilZeroRecordsAndARowOpensThatUsersProfile() {
		AppDriver app = SocialRig.startApp().click("Top Fans");
		assertEquals(TopUsersActivity.class, app.current().getClass());
		assertNotNull(app.find("480 Points"));

		app.scroll().scroll();
		// The greedy ".*page=" drops everything up to the last "page=", so "filter=ALL&page=2"
		// becomes "2". This holds only while page is the query's last parameter.
		List<String> pages = app.server().requests("GET", "/services/top_users").stream()
				.filter(r -> r.query.contains("filter=ALL")).map(r -> r.query.replaceAll(".*page=", "")).collect(Collectors.toList());
		assertTrue(pages.containsAll(Arrays.asList("1", "2", "3")));
		// twelve users, and the load-more footer
		assertEquals(13, ((android.widget.ListView) app.find("android:list")).getAdapter().getCount());
		// the end of the list is no error
		assertTrue(app.toasts().isEmpty());

		app.click("kim");
		assertEquals(UserProfileActivity.class, app.current().getClass());
		// kim's row hands her user id to the profile as the userId extra.
		assertEquals("u11", app.current().getIntent().getStringExtra("userId"));

		// Back on the leaderboard, the MONTHLY filter reloads it with other point totals.
		app.back().click("MONTHLY");
		assertNotNull(app.find("90 Points"));
	}

	@Test
	public void pointsHelpTellsHowToEarnPoints() {
		AppDriver app = SocialRig.startApp().click("Top Fans").click("icon_toolbar_button");
		assertEquals(TopUsersHelpActivity.class, app.current().getClass());
		assertNotNull(app.find("Earn points by commenting, sharing and checking in."));
		assertNotNull(app.find("share_app_button"));
	}
}
