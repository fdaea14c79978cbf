package com.talnodor.android.beacon.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.zalralor.host.AppDriver;

import stubs.server.BisServer;

/**
 * The detector as the app starts it (Main, once the config enabling it loads), against the BIS server stand-in.
 * Bluetooth: the app's altbeacon BeaconService is bound for real and sightings come through its ranging callback.
 * The detector's package is instrumented so that its clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnodor.android.beacon.detector")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the home screen's popup decodes its nine-patch button as on a device
public class BISDetectorTest {

	private BisServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// the detector's and altbeacon's singletons outlive a test in Robolectric's class loader; a process starts without them
		ReflectionHelpers.setStaticField(BISDetector.class, "manager", null);
		ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
		AppDriver.server().useConfig("bis");
		server = new BisServer();
		server.start();
		System.setProperty("bis.server.url", server.url());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		AppDriver.endRun();
		server.stop();
		System.clearProperty("bis.server.url");
	}

	@Test
	public void startRangesAllBeacons() {
		AppDriver.startApp();

		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
		assertEquals(5, beaconManager.getBeaconParsers().size());
		assertEquals("ALL_BEACONS", beaconManager.getRangedRegions().iterator().next().getUniqueId());
		// the bound BeaconService scans
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
	}

	@Test
	public void beaconEnterAndExitAreReported() throws Exception {
		AppDriver.startApp();
		RangeNotifier notifier = BeaconManager.getInstanceForApplication(app).getRangingNotifiers().iterator().next();
		Region region = new Region("ALL_BEACONS", null, null, null);

		notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon(-61)), region);
		waitFor(() -> server.enters.size() == 1);
		Map<String, String> enter = server.enters.get(0);
		assertEquals("7", enter.get("beaconId2"));
		assertEquals("[-61]", enter.get("rssi"));
		assertEquals("Basic YmlzLWtleTo=", server.requests().get(0).headers.get("Authorization").get(0));

		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		waitFor(() -> listening(locationManager));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.37);
		fix.setAccuracy(5);
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon(-65)), region);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		notifier.didRangeBeaconsInRegion(Collections.<Beacon>emptyList(), region);
		waitFor(() -> server.exits.size() == 1);
		Map<String, String> exit = server.exits.get(0);
		assertEquals("[-61,-65]", exit.get("rssi"));
		assertEquals("48.2", exit.get("latitude"));
		assertEquals("16.37", exit.get("longitude"));
	}

	@Test
	public void providerEnabledLeavesMainThreadFree() throws Exception {
		BISLocationListener listener = new BISLocationListener(app);
		long start = System.nanoTime();
		listener.onProviderEnabled(LocationManager.GPS_PROVIDER);
		assertTrue(System.nanoTime() - start < 1000000000L);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		waitFor(() -> listening(locationManager));
		listener.endLocationMonitoring();
	}

	private static Beacon beacon(int rssi) {
		return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("7").setId3("9")
				.setTxPower(-59).setBeaconTypeCode(0x0215).setRssi(rssi).build();
	}

	/** The detector's own location listener is registered (the app's location helper has one of its own from the start). */
	private static boolean listening(LocationManager locationManager) {
		return shadowOf(locationManager).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof BISLocationListener);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) { // up to 30 s on a loaded machine
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
