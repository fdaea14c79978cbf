package com.zalralor.devpackage.features;

import android.widget.TextView;

import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The features tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturesActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void aFeatureOpensItsDetailThroughItsLinkAndAnEntryOpensItsSection() {
		AppDriver app = AppDriver.startApp().click("Features");
		assertNotNull(app.screen(), app.find("New album"));

		app.click("Tour guide");
		assertEquals(app.screen(), FeaturesDetailActivity.class, app.current().getClass());
		// The detail is fetched with the feature's guid, f1.
		assertFalse(AppDriver.server().requests("GET", "/services/features_detail").stream().noneMatch(r -> r.query.endsWith("guid=f1")));
		assertNotNull(app.screen(), app.find("Venues"));

		// An entry opens its section titled by the entry's own label.
		app.click("Dates and tickets");
		assertEquals(app.screen(), EventsListActivity.class, app.current().getClass());
		assertEquals("Dates and tickets", ((TextView) app.find("toolbar_title")).getText().toString());
	}
}
