package com.torreza.pc_indoormapoverlaylib;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
@Config(application = Application.class, qualifiers = "w640dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorMapExampleTest {
	private static final int FOOD = 0xffffe0b2, VENUE = 0xfff5f5f5;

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
		IndoorMap map = indoorMap();
		PointF p = screen(x, y);
		ImageView overlay = (ImageView) map.getChildAt(0);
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

	/** The place the only callout on the map points at. */
	private PointF callout() {
		List<CalloutView> callouts = views(indoorMap(), CalloutView.class, new ArrayList<>());
		assertEquals(1, callouts.size());
		return ((MyAnnotationView) callouts.get(0).getParent()).getCenter();
	}

	private static void assertNear(PointF expected, PointF actual) {
		assertTrue(expected + " vs " + actual, Math.hypot(expected.x - actual.x, expected.y - actual.y) < 2);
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

	private List<String> search(String query, Coordinate3D near) {
		final List<String> names = new ArrayList<>();
		manager.searchAsync(query, "CATEGORY", near, results -> {
			for (Manager.FeatureDesc d : results)
				names.add(d.m_name);
		});
		driver.settle();
		return names;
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
}
