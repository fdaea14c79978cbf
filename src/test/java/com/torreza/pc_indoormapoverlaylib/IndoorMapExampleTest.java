package com.torreza.pc_indoormapoverlaylib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.indoormap.IndoorDataProvider;
import com.zalralor.devpackage.indoormap.IndoorMapExampleActivity;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The indoor map library's jobs, run through IndoorMapExampleActivity on the venue it ships
 * (assets/indoormap/venue). Coordinates are in 1e-5 degrees from the venue's south-west corner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorMapExampleTest {
	private static final int FOOD = 0xffffe0b2, VENUE = 0xfff5f5f5, ROUTE = 0xff2962ff, USER = 0xff2962ff;

	private AppDriver driver;
	private IndoorMapExampleActivity activity;
	private Manager manager;

	private void start(boolean overlay) {
		driver = AppDriver.start(IndoorMapExampleActivity.class, new Intent().putExtra(IndoorMapExampleActivity.EXTRA_OVERLAY, overlay));
		activity = (IndoorMapExampleActivity) driver.current();
		manager = activity.getManager();
	}

	private IndoorMap indoorMap() {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.indoormap_map)).getMap();
	}

	private static LatLng at(double x, double y) {
		return new LatLng(50 + y * 1e-5, 10 + x * 1e-5);
	}

	private PointF screen(double x, double y) {
		IndoorMap map = indoorMap();
		IndoorCameraPosition cp = map.getCameraPosition();
		Mathe.MapPoint center = new Mathe.MapPoint(0), p = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(cp.target.latitude, cp.target.longitude, center);
		Mathe.MapPointFromLatLng(at(x, y).latitude, at(x, y).longitude, p);
		double scale = Mathe.Zoom2Scale_(cp.zoom, map.getResources().getDisplayMetrics().density);
		return Mathe.PrepareMatrix(map.getWidth(), map.getHeight(), center, scale, Math.toRadians(cp.bearing)).transformF(p);
	}

	/** The colour drawn on the floor overlay at the place. */
	private int floorColor(double x, double y) {
		return overlayColor(0, x, y);
	}

	/** The colour drawn at the place on overlay layer 0 (floor) or 1 (routes). */
	private int overlayColor(int layer, double x, double y) {
		IndoorMap map = indoorMap();
		PointF p = screen(x, y);
		ImageView overlay = (ImageView) map.getChildAt(layer);
		Bitmap bitmap = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
		return bitmap.getPixel(Math.round(p.x - overlay.getX()), Math.round(p.y - overlay.getY()));
	}

	private void touch(double x, double y, boolean longPress) {
		PointF p = screen(x, y);
		long down = SystemClock.uptimeMillis();
		indoorMap().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		if (longPress)
			driver.waitFor(700);
		indoorMap().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		driver.settle();
	}

	private int feature(String name) {
		return manager.getFeatureNames().get(name).get(0);
	}

	private String levelText() {
		return ((TextView) activity.findViewById(R.id.indoormap_level_name)).getText().toString();
	}

	private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
		if (type.isInstance(root))
			out.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, out);
		return out;
	}

	private Manager.RouteResult[] route(Manager.Location from, Manager.Location to) {
		final Manager.RouteResult[][] result = {null};
		manager.calcRoute(from, to, routes -> result[0] = routes);
		driver.settle();
		return result[0];
	}

	private static List<String> instructions(Manager.RouteResult route) {
		List<String> texts = new ArrayList<>();
		for (Manager.IndoorMapStep step : route.m_steps)
			texts.add(step.m_instructions + " @" + step.m_ordinal);
		return texts;
	}

	/** The place the only callout on the map points at. */
	private PointF callout() {
		List<CalloutView> callouts = views(indoorMap(), CalloutView.class, new ArrayList<>());
		assertEquals(1, callouts.size());
		return ((MyAnnotationView) callouts.get(0).getParent()).getCenter();
	}

	private static void assertNear(PointF expected, PointF actual) {
		assertTrue(expected + " vs " + actual, Math.hypot(expected.x - actual.x, expected.y - actual.y) < 2);
	}

	private List<String> search(String query, Coordinate3D near) {
		final List<String> names = new ArrayList<>();
		manager.searchAsync(query, "CATEGORY", near, results -> {
			for (Manager.FeatureDesc d : results)
				names.add(d.m_name);
		});
		driver.settle();
		return names;
	}

	private Manager.Location location(String name) {
		return new Manager.Location(manager, feature(name), null, null, null);
	}

	/** Whether a pin of the colour shows at the place. */
	private boolean pinAt(double x, double y, int color) {
		for (MyAnnotationView view : views(indoorMap(), MyAnnotationView.class, new ArrayList<>())) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
			PointF c = view.getCenter(), p = screen(x, y);
			if (view.getVisibility() == View.VISIBLE && Math.hypot(c.x - p.x, c.y - p.y) < 2 && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color)
				return true;
		}
		return false;
	}

	private Manager.Location place(double x, double y, int ordinal) {
		return new Manager.Location(manager, -1, new Coordinate3D(at(x, y).latitude, at(x, y).longitude, ordinal), null, null);
	}

	private static List<String> shown(GoogleMap google) {
		List<String> titles = new ArrayList<>();
		for (com.google.android.gms.maps.model.Marker marker : google.getMarkers())
			if (marker.isVisible())
				titles.add(marker.getTitle());
		return titles;
	}

	private static int polygons(GoogleMap google, int fill, int stroke) {
		int n = 0;
		for (Polygon polygon : google.getPolygons())
			if (polygon.isVisible() && polygon.getFillColor() == fill && polygon.getStrokeColor() == stroke)
				n++;
		return n;
	}

	@Test
	public void loadsTheVenueAndShowsItsFirstFloor() {
		start(false);
		assertEquals(Arrays.asList(0, 1), manager.getLevelOrdinals());
		assertEquals("Ground floor", levelText());
		assertEquals(FOOD, floorColor(39, 16));
		assertEquals(VENUE, floorColor(39, 4));
		assertNotNull(manager.getMarker(feature("Coffee Bar"), false));
		assertNotNull(manager.getMarker(feature("Info desk"), true));
	}

	@Test
	public void switchesFloors() {
		start(false);
		driver.click("Next floor");
		assertEquals("First floor", levelText());
		assertEquals(1, manager.getOrdinal());
		assertEquals(VENUE, floorColor(39, 16));
		assertNotNull(manager.getMarker(feature("Restaurant"), false));
		assertNull(manager.getMarker(feature("Coffee Bar"), false));
		driver.click("Next floor");
		assertEquals("Ground floor", levelText());
	}

	@Test
	public void longPressMarksAFeatureOrDropsAPinAndTapShowsACallout() {
		start(false);
		touch(53, 16, true);
		assertEquals(feature("Bookshop"), manager.markLocation(IndoorDataProvider.SELECTION_MARK).m_featureIndex);
		assertEquals(IndoorDataProvider.SELECTION_COLOR, floorColor(48, 16));

		touch(20, 3, true);
		assertEquals(-1, manager.markLocation(IndoorDataProvider.SELECTION_MARK).m_featureIndex);
		assertNear(screen(20, 3), callout());

		touch(7, 16, false);
		assertNull(manager.markLocation(IndoorDataProvider.SELECTION_MARK));
		assertNear(screen(7, 16), callout());
	}

	/** "coffee" is a Food keyword: Food features match as well as names holding the word. */
	@Test
	public void searchRanksBySharedZoneThenFloorThenDistance() {
		start(false);
		LatLng westWing = at(28, 10);
		assertEquals(Arrays.asList("Tea Room", "Coffee Bar", "Restaurant"), search("coffee", new Coordinate3D(westWing.latitude, westWing.longitude, 0)));
		assertEquals(Arrays.asList("Coffee Bar", "Restaurant", "Tea Room"), search("coffee", null));
		assertEquals(Arrays.asList("Bookshop"), search("boo", null));
		assertNull(manager.search("c", "CATEGORY", null));
	}

	@Test
	public void routesOnOneFloorAndAcrossFloorsWithStepsAndLength() {
		start(false);
		Manager.RouteResult[] sameFloor = route(location("Tea Room"), location("Bookshop"));
		assertEquals(1, sameFloor.length);
		assertTrue(sameFloor[0].m_isIndoor);
		assertEquals(32, sameFloor[0].m_length);
		assertEquals(29, sameFloor[0].m_duration);
		assertEquals(Arrays.asList("Arrive at Bookshop @0"), instructions(sameFloor[0]));

		Manager.RouteResult[] twoFloors = route(location("Tea Room"), location("Restaurant"));
		assertEquals(29, twoFloors[0].m_length);
		assertEquals(Arrays.asList("Take the Elevator to the First floor @0", "Arrive at Restaurant @1"), instructions(twoFloors[0]));
		manager.createRoute(twoFloors[0].m_lines, new IndoorPolylineOptions().color(ROUTE).width(4), "route");
		driver.settle();
		assertEquals(ROUTE, overlayColor(1, 8, 10));
		assertTrue(views(indoorMap(), MyArrowView.class, new ArrayList<>()).size() > 0);
		driver.click("Next floor");
		assertEquals(ROUTE, overlayColor(1, 15, 10));
		assertEquals(0, overlayColor(1, 8, 10));
	}

	@Test
	public void marksAndTheUserLocationShowOnTheirFloorAndTrackingFollowsTheUser() {
		start(false);
		manager.createMark(location("Toilets"), 0, 0, IndoorDataProvider.PIN_COLOR, false, "friend", 10);
		manager.setUserLocation(place(40, 8, 1), 0);
		driver.settle();
		assertTrue(!pinAt(53, 16, IndoorDataProvider.PIN_COLOR) && !pinAt(40, 8, USER));

		activity.getMap().setUserTrackingMode(1);
		driver.settle();
		assertEquals("First floor", levelText());
		assertTrue(pinAt(53, 16, IndoorDataProvider.PIN_COLOR));
		assertTrue(pinAt(40, 8, USER));

		manager.setUserLocation(place(45, 8, 1), 0);
		driver.waitFor(300);
		assertTrue(pinAt(45, 8, USER));
		Mathe.IndoorLatLng target = indoorMap().getCameraPosition().target;
		assertEquals(at(45, 8).latitude, target.latitude, 1e-7);
		assertEquals(at(45, 8).longitude, target.longitude, 1e-7);
	}

	/** Labels that would overlap give way: the Elevator's yields to the Coffee Bar's beside it. */
	@Test
	public void showsTheSameContentOverTheMapsStandIn() {
		start(true);
		final GoogleMap[] google = {null};
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.indoormap_map)).getMapAsync(map -> google[0] = map);
		driver.settle();
		assertEquals("Ground floor", levelText());
		assertEquals(2, polygons(google[0], FOOD, 0xff757575));
		assertEquals(1, polygons(google[0], VENUE, 0xff424242));
		assertEquals(1, google[0].getPolylines().size());
		assertEquals(Arrays.asList("Info desk", "Info desk", "Bookshop", "Coffee Bar", "Tea Room"), shown(google[0]));

		google[0].performMapLongClick(at(53, 16));
		driver.settle();
		assertEquals(feature("Bookshop"), manager.markLocation(IndoorDataProvider.SELECTION_MARK).m_featureIndex);
		assertEquals(1, polygons(google[0], 0, IndoorDataProvider.SELECTION_COLOR));

		driver.click("Next floor");
		assertEquals(0, polygons(google[0], 0, IndoorDataProvider.SELECTION_COLOR));
		assertEquals(1, polygons(google[0], FOOD, 0xff757575));
		assertEquals(Arrays.asList("Restaurant", "Toilets", "Elevator"), shown(google[0]));
	}

	/** Over the maps stand-in, each marker's place for its rectangle and callout is where it shows, a moved mark's pin too. */
	@Test
	public void aMovedMarkOverTheMapsStandInKeepsItsNewPlace() {
		start(true);
		manager.createMark(place(20, 3, 0), 0, 0, IndoorDataProvider.PIN_COLOR, false, "friend", 10);
		manager.setMarkLocation("friend", place(40, 8, 0));
		final GoogleMap[] google = {null};
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.indoormap_map)).getMapAsync(map -> google[0] = map);
		driver.settle();
		for (com.google.android.gms.maps.model.Marker marker : google[0].getMarkers()) {
			Mathe.IndoorLatLng tagged = Mathe.LatLngFromMapPoint(new MarkerGoogleMarker(marker).getLocation().m_coord3D.m_coordinate);
			assertEquals(marker.getPosition().latitude, tagged.latitude, 1e-9);
			assertEquals(marker.getPosition().longitude, tagged.longitude, 1e-9);
		}
	}

	/** A label beyond the drawn area (twice the view, centred on it) gets no view, on either side. */
	@Test
	public void labelsGetViewsOnlyWithinTheDrawnAreaAroundTheView() {
		start(false);
		Marker tea = ((MarkerMyMarker) manager.getMarker(feature("Tea Room"), false)).m_marker;
		IndoorMap map = indoorMap();
		for (int side : new int[]{-1, 1}) {
			IndoorCameraPosition cp = map.getCameraPosition();
			double pxPerDegree = Mathe.Zoom2Scale_(cp.zoom, map.getResources().getDisplayMetrics().density) * Mathe.Lng2MapFactor;
			double shift = (screen(7, 16).x - map.getWidth() * 0.5 - side * (map.getWidth() + 100)) / pxPerDegree;
			cp.target = new Mathe.IndoorLatLng(cp.target.latitude, cp.target.longitude + shift);
			activity.getMap().setCameraPosition(cp, false);
			driver.settle();
			assertEquals(side * (map.getWidth() + 100), screen(7, 16).x - map.getWidth() * 0.5f, 1);
			assertTrue("side " + side, !map.getRect(tea, new RectF()));
		}
	}

	/** A callout drawn again at another size keeps none of its earlier outline. */
	@Test
	public void calloutRedrawnAtAnotherSizeShowsOnlyItsNewOutline() {
		CalloutView callout = new CalloutView(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		callout.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		Bitmap larger = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		callout.draw(new Canvas(larger));
		assertEquals(Color.WHITE, larger.getPixel(40, 20));
		assertEquals(Color.WHITE, larger.getPixel(20, 32));
	}
}
