package com.zalralor.devpackage.categories;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.photos.PhotosActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A categories tab, from the app's start: the list with its banner, the grid and the "All" entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesActivityTest {

	/**
	 * JUnit builds a new instance for each test, so these fields are read afresh every time.
	 */
	private final ContentServer server = AppDriver.server();
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void theListShowsTheFeaturedBannerAndACategoryOpensItsSectionFilteredByIt() {
		AppDriver app = AppDriver.startApp().click("Topics");
		assertEquals(app.screen(), CategoriesActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("Band news"));
		ViewFlipper banner = (ViewFlipper) app.find("flipper");
		// The banner's first image has a drawable, so its picture was fetched and decoded.
		assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());

		app.click("Reviews");
		assertEquals(app.screen(), NewsActivity.class, app.current().getClass());
		assertEquals("Reviews", ((TextView) app.find("toolbar_title")).getText().toString());
		// Read as "some news_page request asked for category_id=7": opening a category filters its
		// section by that id.
		assertFalse(server.requests("GET", "/services/news_page").stream().noneMatch(r -> r.query.contains("category_id=7")));
	}

	@Test
	public void withPurchasesConfiguredTheGridLeavesOutAllAsTheListDoes() {
		AppDriver app = AppDriver.startApp().click("Topics");
		// In the default config purchases are on, and then neither the list nor the grid offers
		// "All".
		assertNull(app.screen(), app.find(context.getString(R.string.all)));
		app.back().click("Galleries");
		assertNotNull(app.screen(), app.find("Live"));
		assertNull(app.screen(), app.find(context.getString(R.string.all)));
	}

	@Test
	public void withoutPurchasesTheGridLeadsWithAllWhichOpensTheWholeSection() {
		// Config 4242 has no purchases, so the grid leads with "All".
		server.useConfig("4242");
		AppDriver app = AppDriver.startApp().click("Galleries");
		assertEquals(context.getString(R.string.all), ((TextView) app.find("title")).getText().toString());

		app.click(context.getString(R.string.all));
		assertEquals(app.screen(), PhotosActivity.class, app.current().getClass());
		// "All" asks for category_id=0, which is the whole section unfiltered.
		assertFalse(server.requests("GET", "/services/photos").stream().noneMatch(r -> r.query.endsWith("category_id=0")));
	}
}
