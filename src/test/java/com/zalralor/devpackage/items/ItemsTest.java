package com.zalralor.devpackage.items;

import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.BaseTextActivity;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The directory and books tabs, from the app's start: list and coverflow, an item, a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {

	/**
	 * Each test starts its own app through startApp, so the run it drove is ended here before the
	 * next test starts.
	 */
	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void theDefaultListTogglesToTheCoverflowAndBackAndACoverOpensItsItem() {
		AppDriver app = AppDriver.startApp().click("Directory");
		// app.screen() is the failure message, so a wrong screen reports what was on it.
		assertEquals(app.screen(), DirectoryListActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("Merch tent"));

		app.click("icon_toolbar_button");
		assertEquals(app.screen(), DirectoryCoverflowActivity.class, app.current().getClass());
		assertEquals("Box office", ((TextView) app.find("title")).getText().toString());
		AdapterView<?> covers = (AdapterView<?>) app.find("coverflow");
		// The selected cover at position 0 is clicked on the adapter view itself, not through the
		// driver's click. Settling then lets the detail screen start before it is checked.
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		app.settle();
		assertEquals(app.screen(), ItemsDetailActivity.class, app.current().getClass());
		assertEquals("Box office", ((TextView) app.find("news_title")).getText().toString());

		// Back from the detail returns to the coverflow, whose toggle leads back to the list.
		app.back().click("icon_toolbar_button");
		assertEquals(app.screen(), DirectoryListActivity.class, app.current().getClass());
		// One back from the list reaches home, so neither toggle left a list or coverflow screen
		// below it.
		assertEquals(app.screen(), HomeActivity.class, app.back().current().getClass());
	}

	@Test
	public void aBookShowsItsDescriptionExcerptAndReviewsAndItsBuyLinks() {
		AppDriver app = AppDriver.startApp().click("Books").click("Night Lines: the lyrics");
		assertEquals(app.screen(), ItemsDetailActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("All the words of Night Lines, with the band's notes."));
		assertNotNull(app.screen(), app.find("City lights and night lines..."));
		assertNotNull(app.screen(), app.find("Reviews"));

		app.click("Music Weekly");
		assertEquals(app.screen(), BaseTextActivity.class, app.current().getClass());
		assertNotNull(app.screen(), app.find("A lyric book worth reading on its own."));

		app.back().click("Buy");
		assertEquals(app.screen(), BaseLinksListActivity.class, app.current().getClass());
		app.click("Corner Bookshop");
		assertEquals(app.screen(), WebActivity.class, app.current().getClass());
		// The shop's link arrives as the url extra, pointing at the local server.
		assertEquals(AppDriver.server().url() + "/store/book.html", app.current().getIntent().getStringExtra("url"));
	}
}
