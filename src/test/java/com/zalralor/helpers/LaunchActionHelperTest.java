package com.zalralor.helpers;

import android.content.Intent;

import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Links of the Links tab, each resolved as the app resolves any link: an app link opens the screen its controller
 * maps to, a web link the app's browser, a map link the maps app, and an unknown controller nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionHelperTest {

	/**
	 * Ends this run's activities and services, so they do not reach the next test.
	 */
	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void appLinkOpensItsControllersScreenWithTheLinksValues() {
		AppDriver app = AppDriver.startApp().click("Links").click("Latest news");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		Intent intent = app.current().getIntent();
		// The link's values reach the screen as extras: guid, category id, controller and title.
		assertEquals("n1", intent.getStringExtra("guid"));
		assertEquals("1", intent.getStringExtra("mCategoryId"));
		assertEquals("NewsDetailViewController", intent.getStringExtra("controller"));
		assertEquals("Latest news", intent.getStringExtra("title"));
	}

	@Test
	public void webLinkOpensTheAppsBrowser() {
		AppDriver app = AppDriver.startApp().click("Links").click("Official site");
		assertEquals(WebActivity.class, app.current().getClass());
		// The web link opens in the app's browser at its full url on the content server.
		assertEquals(app.server().url() + "/store/index.html", app.current().getIntent().getStringExtra("url"));
		assertEquals("Official site", app.current().getIntent().getStringExtra("title"));
	}

	@Test
	public void mapLinkLeavesForTheMapsAppAndUnknownControllerIsDead() {
		AppDriver app = AppDriver.startApp().click("Links").click("Directions");
		// startApp registers a device app for geo and http links. The maps link resolves to it and
		// is recorded as leaving the app.
		assertEquals(1, app.leftApp().size());
		assertEquals(Intent.ACTION_VIEW, app.leftApp().get(0).getAction());
		assertEquals("http://maps.google.com/?q=The+Arena", app.leftApp().get(0).getDataString());

		// An unknown controller shows a toast, and the Links screen stays on top.
		app.click("Old page");
		assertEquals("This link cannot be opened.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(com.zalralor.devpackage.LinksActivity.class, app.current().getClass());
	}
}
