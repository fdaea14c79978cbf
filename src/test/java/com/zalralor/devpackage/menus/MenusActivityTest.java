package com.zalralor.devpackage.menus;

import android.widget.TextView;

import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The menu tab, from the app's start: sections, a section's items, an item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void aSectionListsItsItemsWithPricesAndAnItemOpensItsDetail() {
		AppDriver app = AppDriver.startApp().click("Menu");
		assertNotNull(app.screen(), app.find("Drinks"));

		app.click("Food");
		assertEquals(app.screen(), MenusDetailActivity.class, app.current().getClass());
		// Prices already show in the section's list.
		assertNotNull(app.screen(), app.find("$9.50"));

		app.click("Tour burger");
		assertEquals(app.screen(), MenusItemDetailActivity.class, app.current().getClass());
		// The item's price sits in news_date and its note in add_info.
		assertEquals("$12.00", ((TextView) app.find("news_date")).getText().toString());
		assertEquals("with fries", ((TextView) app.find("add_info")).getText().toString());
	}
}
