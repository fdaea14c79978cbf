package com.zalralor.devpackage;

import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The Favorites tab lists what the user marked on detail screens; a row opens its item, and removing it there
 * empties the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void favouriteAddedOnADetailScreenIsListedUntilRemoved() {
		AppDriver app = AppDriver.startApp().click("Favorites");
		assertNotNull(app.find("No favorites"));
		// The empty star adds the item, and the toast confirms it. The filled star on the detail
		// screen removes it again.
		app.back().click("News").click("Night Lines is out now").click("☆").back().back().click("Favorites");
		assertEquals("Added to favorites", app.toasts().get(0));
		assertNull(app.find("No favorites"));

		app.click("Night Lines is out now");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		app.click("★").back();
		assertEquals(FavoritesActivity.class, app.current().getClass());
		assertEquals("Removed from favorites", app.toasts().get(1));
		assertNotNull(app.find("No favorites"));
		// The removal is sent to the server exactly once.
		assertEquals(1, app.server().requests("POST", "/services/favorites").stream().filter(r -> r.query.contains("action=remove")).count());
	}
}
