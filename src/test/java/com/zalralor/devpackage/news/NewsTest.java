package com.zalralor.devpackage.news;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.devpackage.WebActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: the feed, an article and a tweet, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	private static String lastQuery(String service) {
		java.util.List<stubs.server.LocalServer.Request> asked = AppDriver.server().requests("GET", "/services/" + service);
		return asked.get(asked.size() - 1).query;
	}

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void feedShowsItsTabsRowsAndPages() {
		AppDriver app = AppDriver.startApp().click("News");
		assertEquals(NewsActivity.class, app.current().getClass());
		assertNotNull(app.find("OFFICIAL"));
		assertNotNull(app.find("TWEETS"));
		assertNotNull(app.find("BUZZ"));
		assertEquals(View.VISIBLE, app.find("category_header").getVisibility());
		assertEquals("The new album is in stores and streaming today.", text(app, "description"));
		assertEquals("May 2, 2024", text(app, "timeago"));
		assertEquals("2", text(app, "bubble_count"));
		assertNull(app.find("The band is formed"));

		// the end of the first 50 rows asks for the next page
		app.drag("recycler_view", -20000);
		assertTrue(lastQuery("news_page").contains("page=2"));
		assertNotNull(app.find("The band is formed"));

		// pulled down at the top, the list is loaded again from its first page
		app.drag("recycler_view", 40000).drag("recycler_view", 400);
		assertTrue(lastQuery("news_page").contains("page=1"));
		assertNull(app.find("The band is formed"));
	}

	@Test
	public void onlyKindsWithItemsGetATab() {
		AppDriver app = AppDriver.startApp().click("Topics").click("Reviews");
		assertEquals(NewsActivity.class, app.current().getClass());
		assertNull(app.find("tabs"));
		assertNotNull(app.find("Review: a confident third record"));
		assertNull(app.find("Night Lines is out now"));
	}

	@Test
	public void rowsShowTheirTitleAloneWhenTheConfigSaysSo() {
		AppDriver.server().useConfig("small"); // news_list_type title
		AppDriver app = AppDriver.startApp().click("News");
		assertNotNull(app.find("Night Lines is out now"));
		assertNull(app.find("The new album is in stores and streaming today."));
	}

	@Test
	public void articleShowsItsPostCommentsAndLinks() {
		AppDriver app = AppDriver.startApp().click("News").click("Night Lines is out now");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		assertEquals("Posted May 02, 2024", text(app, "news_date"));
		String page = shadowOf((WebView) app.find("webContainer")).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<div class=\"container\"><p>The new album <b>Night Lines</b> is in stores and streaming today.</p>"));

		app.click("Write to the band");
		Intent mail = app.leftApp().get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:band@example.com?subject=Night%20Lines", mail.getDataString());

		app.click("COMMENTS");
		assertTrue(lastQuery("comments").contains("type=official&guid=n1"));
		assertNotNull(app.find("Been waiting for this one!"));
	}

	@Test
	public void anArticlesLinkWithoutItsAppOpensTheAppsStorePageAndWebLinksTheBrowser() {
		AppDriver app = AppDriver.startApp().click("News").click("Night Lines is out now");
		// as a device does, a link that no app opens fails to start
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click("Drive to the show").click("tour dates");
		assertEquals(2, app.leftApp().size());
		assertEquals("market://details?id=com.waze", app.leftApp().get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, app.leftApp().get(1).getAction());
		assertEquals(AppDriver.server().url() + "/store/tour.html", app.leftApp().get(1).getDataString());
	}

	@Test
	public void buzzArticleHasBuzzComments() {
		AppDriver app = AppDriver.startApp().click("News").click("BUZZ").click("Review: a confident third record").click("COMMENTS");
		assertTrue(lastQuery("comments").contains("type=buzz&guid=b1"));
	}

	@Test
	public void tweetShowsItsAuthorCommentsAndShares() {
		AppDriver app = AppDriver.startApp().click("News").click("TWEETS").click("@sampleband");
		assertEquals(TwitterDetailActivity.class, app.current().getClass());
		assertEquals("Soundcheck done. See you tonight!", text(app, "news_title"));
		assertEquals("@sampleband, Posted May 4, 2024", text(app, "news_date"));
		assertTrue(lastQuery("comments").contains("type=twitter&guid=t1"));

		app.click("↗").click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit").click("Twitter");
		assertEquals("https://twitter.com/intent/tweet?text=Soundcheck%20done.%20See%20you%20tonight!", app.leftApp().get(0).getDataString());

		app.click("news_date");
		assertEquals(WebActivity.class, app.current().getClass());
		assertTrue(app.current().getIntent().getStringExtra("url").startsWith(AppDriver.server().url() + "/services/twitter?"));
		assertTrue(app.current().getIntent().getStringExtra("url").endsWith("&id=sampleband"));
	}

	@Test
	public void tweetThatFailsToLoadSaysSo() {
		AppDriver app = AppDriver.startApp().click("News").click("TWEETS");
		AppDriver.server().down("/services/news_detail");
		app.click("@sampleband");
		assertEquals(TwitterDetailActivity.class, app.current().getClass());
		assertTrue(app.toasts().contains("Something went wrong. Please try again."));
	}
}
