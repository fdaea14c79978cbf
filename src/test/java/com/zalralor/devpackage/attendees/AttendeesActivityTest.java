package com.zalralor.devpackage.attendees;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The attendees tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendeesActivityTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void searchFiltersByNameAnEmptySearchShowsAllAndARowWithALinkOpensIt() {
		AppDriver app = AppDriver.startApp().click("Attendees");
		// The title carries the attendee count, three here.
		assertEquals("Attendees (3)", ((TextView) app.find("toolbar_title")).getText().toString());
		RecyclerView list = (RecyclerView) app.find("recycler_view");
		// Header ids are chars: the second row files under 'C', so rows are grouped by a letter of
		// the name.
		assertEquals('C', ((StickyRecyclerHeadersAdapter<?>) list.getAdapter()).getHeaderId(1));

		// "di" finds "Diaz" with its capital D, so the name filter ignores case.
		app.click("android:search_button").type("android:search_src_text", "di");
		assertNotNull(app.screen(), app.find("Carla Diaz"));
		assertNull(app.screen(), app.find("Ben Cole"));
		// Clearing the query brings back every row, the unmatched ones included.
		app.type("android:search_src_text", "");
		assertNotNull(app.screen(), app.find("Anna Berg"));

		// A row without a link does nothing on a click: the screen stays on the attendees list.
		app.click("Carla Diaz");
		assertEquals(app.screen(), AttendeesActivity.class, app.current().getClass());
		app.click("Ben Cole");
		assertEquals(app.screen(), WebActivity.class, app.current().getClass());
		// A linked row hands its URL to WebActivity in the "url" extra.
		assertEquals(AppDriver.server().url() + "/store/press.html", app.current().getIntent().getStringExtra("url"));
	}
}
