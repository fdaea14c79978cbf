package com.zalralor.devpackage;

import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Link lists: the Links tab (the app's links feed) and a book's buy links (the book's extras), each row opening
 * its page in the app's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void linksTabListsTheLinksFeed() {
		AppDriver app = AppDriver.startApp().click("Links");
		assertEquals(LinksActivity.class, app.current().getClass());
		assertNotNull(app.find("Official site"));
		app.click("Fan club");
		assertEquals(WebActivity.class, app.current().getClass());
		// The row's URL and title go to the browser as the "url" and "title" extras.
		assertEquals(app.server().url() + "/store/fanclub.html", app.current().getIntent().getStringExtra("url"));
		assertEquals("Fan club", app.current().getIntent().getStringExtra("title"));
	}

	@Test
	public void bookBuyLinksOpenTheShop() {
		AppDriver app = AppDriver.startApp().click("Books").click("Night Lines: the lyrics").click("Buy");
		// A book's buy links use the base list screen, not the Links tab's.
		assertEquals(BaseLinksListActivity.class, app.current().getClass());
		app.click("Corner Bookshop");
		assertEquals(WebActivity.class, app.current().getClass());
		assertEquals(app.server().url() + "/store/book.html", app.current().getIntent().getStringExtra("url"));
		assertEquals("Corner Bookshop", app.current().getIntent().getStringExtra("title"));
	}
}
