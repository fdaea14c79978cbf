package com.zalralor.devpackage;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Store tab: the store feed's link shows in the app's browser; a donation link opens in the phone's browser;
 * with the store feed down, the tab says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void storeLinkShowsInTheApp() {
		AppDriver app = AppDriver.startApp().click("Store");
		assertEquals(StoreActivity.class, app.current().getClass());
		// The WebView is the wrapper's first child.
		WebView web = (WebView) ((ViewGroup) app.find("webview_wrapper")).getChildAt(0);
		assertEquals(app.server().url() + "/store/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void donationOpensInTheBrowser() {
		// With the donation variant, the link leaves the app and the Store tab closes back to
		// home.
		AppDriver.server().useVariant("store", "donation");
		AppDriver app = AppDriver.startApp().click("Store");
		assertEquals(HomeActivity.class, app.current().getClass());
		assertEquals(Intent.ACTION_VIEW, app.leftApp().get(0).getAction());
		assertEquals(app.server().url() + "/store/donate.html", app.leftApp().get(0).getDataString());
	}

	@Test
	public void storeDownClosesWithAMessage() {
		// With the store feed down, the tab shows the no-content toast and returns home.
		AppDriver.server().down("/services/store");
		AppDriver app = AppDriver.startApp().click("Store");
		assertEquals(HomeActivity.class, app.current().getClass());
		assertEquals("This app has no content yet.", app.toasts().get(app.toasts().size() - 1));
	}
}
