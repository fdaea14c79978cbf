package com.zalralor.helpers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links of the Links tab, each resolved as the app resolves any link: an app link opens the screen its controller
 * maps to, a web link the app's browser, a map link the maps app, and an unknown controller nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionHelperTest {

	@Test
	public void appLinkOpensItsControllersScreenWithTheLinksValues() {
		AppDriver app = AppDriver.startApp().click("Links").click("Latest news");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		Intent intent = app.current().getIntent();
		assertEquals("n1", intent.getStringExtra("guid"));
		assertEquals("1", intent.getStringExtra("mCategoryId"));
		assertEquals("NewsDetailViewController", intent.getStringExtra("controller"));
		assertEquals("Latest news", intent.getStringExtra("title"));
	}

	@Test
	public void webLinkOpensTheAppsBrowser() {
		AppDriver app = AppDriver.startApp().click("Links").click("Official site");
		assertEquals(WebActivity.class, app.current().getClass());
		assertEquals(app.server().url() + "/store/index.html", app.current().getIntent().getStringExtra("url"));
		assertEquals("Official site", app.current().getIntent().getStringExtra("title"));
	}

	@Test
	public void mapLinkLeavesForTheMapsAppAndUnknownControllerIsDead() {
		Uri map = Uri.parse("http://maps.google.com/?q=The+Arena");
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new ActivityInfo();
		maps.activityInfo.packageName = "com.example.maps";
		maps.activityInfo.name = "com.example.maps.MapActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, map), maps);

		AppDriver app = AppDriver.startApp().click("Links").click("Directions");
		assertEquals(1, app.leftApp().size());
		assertEquals(map, app.leftApp().get(0).getData());

		app.click("Old page");
		assertEquals("This link cannot be opened.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(com.zalralor.devpackage.LinksActivity.class, app.current().getClass());
	}
}
