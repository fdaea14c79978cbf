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
import static org.junit.Assert.assertTrue;

/**
 * Search from the home screen: a query lists what matched, a row opens its item; no match says so, and an empty
 * query asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	private static final String FIELD = "android:search_src_text";

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void queryListsMatchesAndARowOpensItsItem() {
		AppDriver app = AppDriver.startApp().click("Search");
		// An empty query sends no request to the search service.
		app.type(FIELD, "").enter(FIELD);
		assertTrue(app.server().requests("GET", "/services/search").isEmpty());

		app.type(FIELD, "zzz").enter(FIELD);
		// A query with no match gives a toast rather than an empty list.
		assertEquals("Nothing matched your search.", app.toasts().get(app.toasts().size() - 1));

		app.type(FIELD, "night").enter(FIELD);
		assertNotNull(app.find("Night Lines (official video)"));
		// Only items matching "night" are listed.
		assertNull(app.find("Slow River"));
		app.click("Night Lines is out now");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		assertEquals("n1", app.current().getIntent().getStringExtra("guid"));
	}
}
