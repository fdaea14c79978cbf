package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.interactivemap.InteractiveMapActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locations tab, a location's page, checking in at a venue nearby and the venue map, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	private static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	private static GoogleMap map(AppDriver app, int mapId) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(mapId))
				.getMapAsync(ready -> map[0] = ready);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void listAndMapOpenALocation() {
		AppDriver app = AppDriver.startApp().click("Locations");
		assertEquals(LocationsListActivity.class, app.current().getClass());
		assertNotNull(app.find("Box Office Online"));
		assertNotNull(app.find("Harbor Diner"));

		app.click("icon_toolbar_button");
		assertEquals(LocationsMapActivity.class, app.current().getClass());
		// the location at 0,0 has no place on the map
		assertNull(app.find("Box Office Online"));
		app.click("Harbor Diner");
		assertEquals("Harbor Diner", text(app, "balloon_item_title"));
		assertEquals("1 Harbor Way\nBoston, MA  02110\n+16175550103", text(app, "balloon_item_snippet"));

		app.click("balloon_item_title");
		assertEquals(LocationsDetailActivity.class, app.current().getClass());
		assertEquals("l3", app.current().getIntent().getStringExtra("guid"));
		assertEquals("Harbor Diner", text(app, "news_title"));
	}

	@Test
	public void locationPageSendsDirectionsCallAndTable() {
		AppDriver app = AppDriver.startApp().click("Locations").click("Harbor Diner");
		assertEquals("8am-11pm", text(app, "event_location_icon"));

		app.click("location_value").click("phone_value").click("Find a table");
		List<Intent> sent = app.leftApp();
		assertEquals("http://maps.google.com/maps?q=1+Harbor+Way+Boston+MA+02110+US@42.3601,-71.0589", sent.get(0).getDataString());
		assertEquals("tel:+16175550103", sent.get(1).getDataString());
		assertEquals(AppDriver.server().url() + "/store/table.html", sent.get(2).getDataString());

		app.click("web_value");
		assertEquals(WebActivity.class, app.current().getClass());
		assertEquals(AppDriver.server().url() + "/store/diner.html", app.current().getIntent().getStringExtra("url"));
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		AppDriver app = AppDriver.startApp().click("Locations").click("Harbor Diner");
		List<Boolean> allowed = new ArrayList<>();
		shadowOf((WebView) app.find("web_view_description")).getWebChromeClient()
				.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> allowed.add(allow));
		assertTrue(allowed.isEmpty());
		app.click("Yes");
		assertEquals(Arrays.asList(true), allowed);
	}

	@Test
	public void checkInAtAVenueNearbyAfterTheAgeGateAndSignIn() {
		AppDriver app = AppDriver.startApp().location(40.7506, -73.9935).click("Locations").click("The Arena");

		// the check-in action (the second ◉ on the page: the first marks the address)
		app.click("◉#2").click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		assertEquals(LocationsDetailActivity.class, app.current().getClass());
		app.click("◉#2");
		assertEquals(FoursquareLoginActivity.class, app.current().getClass());
		app.click("Allow");
		assertEquals(VenuesActivity.class, app.current().getClass());
		Map<String, String> asked = AppDriver.server().requests("POST", "/services/checkin_locations").get(0).form();
		assertEquals("40.7506", asked.get("lat"));
		assertEquals("-73.9935", asked.get("lon"));
		assertEquals("sample-token", asked.get("token"));

		app.click("Corner Cafe").type("shout_edit", "Great show").click("checkin_button");
		assertEquals("Checked in at Corner Cafe", text(app, "checked_in_sub_title"));
		Map<String, String> checkIn = AppDriver.server().kept("checkin_checkin").get(0);
		assertEquals("Great show", checkIn.get("shout"));
		assertEquals("sample-token", checkIn.get("token"));
		// the checked-in answer closes the venues list too
		app.back();
		assertEquals(LocationsDetailActivity.class, app.current().getClass());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the home screen's popup, due while this waits, decodes its nine-patch button as on a device
	public void venuesThatCannotBeHadAreAskedForThreeTimesMoreThenNoneShow() {
		AppDriver.server().down("/services/checkin_locations");
		AppDriver app = AppDriver.startApp().location(40.7506, -73.9935).click("Locations").click("The Arena");
		app.click("◉#2").click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		// the three retries, half a second apart
		app.click("◉#2").click("Allow").waitFor(1800);
		assertEquals(VenuesActivity.class, app.current().getClass());
		int asked = AppDriver.server().requests("POST", "/services/checkin_locations").size();
		assertTrue(String.valueOf(asked), asked >= 4);
		assertNotNull(app.find("No results"));
		assertEquals("Could not load nearby places.", app.toasts().get(app.toasts().size() - 1));
		// then it asks no more
		app.waitFor(600);
		assertEquals(asked, AppDriver.server().requests("POST", "/services/checkin_locations").size());
	}

	@Test
	public void venueMapShowsACategorysPinsAndAPinOpensItsLocation() {
		AppDriver app = AppDriver.startApp().click("Venue Map");
		assertEquals(InteractiveMapActivity.class, app.current().getClass());
		GoogleMap map = map(app, R.id.map);
		assertEquals(1, map.getGroundOverlays().size());
		assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
		assertTrue(map.getMarkers().isEmpty());

		app.click("Venues");
		assertEquals(2, map.getMarkers().size());
		assertNotNull(app.find("Lakeside Hall"));
		assertNull(app.find("Harbor Diner"));

		app.click("The Arena").click("The Arena#2");
		assertEquals(LocationsDetailActivity.class, app.current().getClass());
		assertEquals("l1", app.current().getIntent().getStringExtra("guid"));
	}

	@Test
	public void venueMapStopsLocatingMeWhenTheDeviceIsOutsideIt() {
		AppDriver app = AppDriver.startApp().click("Venue Map").click("layout_location");
		assertEquals("Updating your location…", app.toasts().get(app.toasts().size() - 1));
		app.location(10.0, 10.0);
		assertEquals("You are outside this map.", app.toasts().get(app.toasts().size() - 1));
		// locating was switched off: the button starts it again
		app.click("layout_location");
		assertEquals("Updating your location…", app.toasts().get(app.toasts().size() - 1));
	}

	@Test
	public void venueMapFollowsTheDeviceAgainAfterAPause() {
		AppDriver app = AppDriver.startApp().click("Venue Map").location(41.0, -80.0);
		GoogleMap map = map(app, R.id.map);
		Marker me = map.getMarkers().get(0);
		assertEquals(41.0, me.getPosition().latitude, 1e-9);

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.current());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.current());
		app.location(42.0, -75.0);
		assertEquals(42.0, me.getPosition().latitude, 1e-9);
		assertEquals(-75.0, me.getPosition().longitude, 1e-9);
	}
}
