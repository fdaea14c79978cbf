package com.zalralor.devpackage;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's browser, opened on a link of the Links tab: it loads the page, its controls step back, forward,
 * reload and hand the page to the phone's browser; a PDF link goes through the document viewer and a phone link
 * leaves the app. The page's own links are followed as the web view would, through the activity's client.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void pageLoadsAndControlsAndLinksWork() {
		AppDriver app = AppDriver.startApp().click("Links").click("Official site");
		assertEquals(WebActivity.class, app.current().getClass());
		String page = app.server().url() + "/store/index.html";
		WebView web = (WebView) ((ViewGroup) app.find("webview_wrapper")).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		// the page loads, as a web engine would load it
		WebViewClient client = shadow.getWebViewClient();
		shadow.pushEntryToHistory(page);
		client.onPageFinished(web, page);
		app.settle();
		assertTrue(app.find("progress_component_large") == null);

		app.click("Refresh");
		assertEquals(1, shadow.getReloadInvocations());
		app.click("Open in browser");
		assertEquals(Intent.ACTION_VIEW, app.leftApp().get(0).getAction());
		assertEquals(page, app.leftApp().get(0).getDataString());

		assertFalse(client.shouldOverrideUrlLoading(web, app.server().url() + "/store/press.html"));
		client.shouldOverrideUrlLoading(web, app.server().url() + "/store/tour.pdf");
		assertEquals(WebActivity.GOOGLE_DOC_VIEWER_URL + app.server().url() + "/store/tour.pdf", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		app.click("icon_toolbar_button");
		assertEquals(1, shadow.getGoBackInvocations());
		app.click("›");
		assertEquals(1, shadow.getGoForwardInvocations());
		app.back();
		assertEquals(2, shadow.getGoBackInvocations());
		assertEquals(WebActivity.class, app.current().getClass());

		client.shouldOverrideUrlLoading(web, "tel:5550100");
		app.settle();
		assertEquals("tel:5550100", app.leftApp().get(1).getDataString());
		assertEquals(LinksActivity.class, app.current().getClass());
	}
}
