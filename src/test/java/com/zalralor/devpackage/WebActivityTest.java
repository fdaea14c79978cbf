package com.zalralor.devpackage;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's browser, opened on the fan club link of the Links tab: it loads the page and follows its links; its
 * controls step back, forward, reload and hand the page to the phone's browser; a PDF goes through the document
 * viewer and a phone number leaves the app for the dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void pageLoadsAndControlsAndLinksWork() {
		// A tel: link leaves the app for the dialer and closes the browser, back to the Links
		// list.
		AppDriver app = AppDriver.startApp().click("Links").click("Fan club").click("Call the fan club");
		assertEquals("tel:5550100", app.leftApp().get(0).getDataString());
		assertEquals(LinksActivity.class, app.current().getClass());

		String page = app.server().url() + "/store/fanclub.html";
		app.click("Fan club");
		WebView web = (WebView) ((ViewGroup) app.find("webview_wrapper")).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		// The large progress view shows during the first load and is gone once a link is followed.
		assertNotNull(app.find("progress_component_large"));
		app.click("Club news");
		assertEquals(app.server().url() + "/store/fanclub-news.html", shadow.getLastLoadedUrl());
		assertNull(app.find("progress_component_large"));

		// the web engine's history of the two pages
		shadow.pushEntryToHistory(page);
		// Robolectric's WebView keeps no history of its own. Both pages are pushed so back and
		// forward have somewhere to go.
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		app.click("icon_toolbar_button").click("›").click("Refresh");
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
		app.click("Open in browser");
		// Index 1 is used because index 0 is the earlier dialer intent.
		assertEquals(Intent.ACTION_VIEW, app.leftApp().get(1).getAction());
		assertEquals(page, app.leftApp().get(1).getDataString());

		app.click("Tour book (PDF)");
		// A PDF link is loaded through the document viewer URL, with the PDF's URL appended.
		assertEquals(WebActivity.GOOGLE_DOC_VIEWER_URL + app.server().url() + "/store/tourbook.pdf", shadow.getLastLoadedUrl());
		app.back();
		// Back steps the WebView back rather than closing the screen.
		assertEquals(2, shadow.getGoBackInvocations());
		assertEquals(WebActivity.class, app.current().getClass());
	}
}
