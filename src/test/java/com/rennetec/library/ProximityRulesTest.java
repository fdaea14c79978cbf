package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ProximityRulesTest {
	private ProximityRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new ProximityRig();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void selectsTheSatisfiedEventOfHighestValue() {
		// Only plain (weight 1) and met (weight 2) qualify here, so met wins even though three
		// other events weigh 5.
		long now = System.currentTimeMillis();
		Event plain = event(1, 1);
		Event outOfSchedule = event(2, 5);
		// The schedule built from now - 1000 leaves this event outside its schedule at the time of
		// selection.
		outOfSchedule.setSchedule(new Schedule(0, now - 1000, 0, 0, 0));
		Event shownRecently = event(3, 5);
		// Last shown exactly 60 s ago with an interval of 60 still counts as too recent, or the
		// second selection would pick it at weight 5.
		shownRecently.setOfferInterval(60);
		shownRecently.setLastShown(rig.app, now - 60 * 1000);
		Event unmet = event(4, 5);
		unmet.addCondition(new AttributeCondition("visits", "gt", "3", 0));
		Event met = event(5, 2);
		met.addCondition(new AttributeCondition("member", "eq", "1", 1));
		// Conditions read the attributes when selecting, not when added: visits 2 fails gt 3,
		// member 1 meets eq 1.
		Attribute.getInstance(rig.app).setAttributeValue("member", "1");
		Attribute.getInstance(rig.app).setAttributeValue("visits", "2");

		ProximityManager manager = ProximityManager.getInstance();
		assertEquals(5, manager.selectEvent(rig.app, Arrays.asList(plain, outOfSchedule, shownRecently, unmet, met)).getId());
		assertEquals(1, manager.selectEvent(rig.app, Arrays.asList(plain, outOfSchedule, shownRecently, unmet)).getId());
		// With no event satisfied, selection returns null rather than a fallback.
		assertNull(manager.selectEvent(rig.app, Arrays.asList(outOfSchedule, shownRecently, unmet)));
	}

	@Test
	public void aBeaconEntersOncePerVisitAndDwellsAfterItsDwellTime() throws Exception {
		ProximityService service = rig.startLoaded();
		Beacon beacon = BeaconStore.getInstance(rig.app).findBeaconById(101);
		sight(service, -70);
		String visit = beacon.getVisitID();
		assertEquals(Beacon.ENTERED, beacon.getState());
		// Beacon 101 loads with a 30 000 ms dwell time: 29 s after entering it is still entered
		// with the same visit id, and 31 s after it has dwelled.
		rig.clock.time += 29000;
		sight(service, -70);
		assertEquals(Beacon.ENTERED, beacon.getState());
		assertEquals(visit, beacon.getVisitID());
		rig.clock.time += 2000;
		sight(service, -70);
		assertEquals(Beacon.DWELLED, beacon.getState());
	}

	@Test
	public void aBeaconExitsAfterTheMissedScanLimitAndReentersWithANewVisit() throws Exception {
		ProximityService service = rig.startLoaded();
		Beacon beacon = BeaconStore.getInstance(rig.app).findBeaconById(101);
		sight(service, -70);
		String visit = beacon.getVisitID();
		BluetoothScanStopper stopper = new BluetoothScanStopper(service);
		// Each stopper run closes a scan window without a sighting; three such windows are
		// tolerated and the fourth exits the beacon.
		for (int window = 0; window < 3; window++) {
			stopper.run();
			assertEquals(Beacon.ENTERED, beacon.getState());
		}
		stopper.run();
		assertEquals(Beacon.EXITED, beacon.getState());
		rig.clock.time += 1000;
		// A sighting after the exit opens a new visit with a new id.
		sight(service, -70);
		assertEquals(Beacon.ENTERED, beacon.getState());
		assertNotEquals(visit, beacon.getVisitID());
	}

	@Test
	public void ignoresAdvertisementsOfOtherDevices() throws Exception {
		ProximityService service = rig.startLoaded();
		// Neither an iBeacon advertisement with one byte altered nor a three-byte advertisement
		// may add a beacon or enter beacon 101.
		byte[] other = ProximityRig.iBeacon(ProximityRig.LOBBY_UUID, 100, 1, -59);
		other[5] = 0x06;
		service.onBleScanResult(device(), -50, other);
		service.onBleScanResult(device(), -50, new byte[] {0x02, 0x01, 0x06});
		assertEquals(1, BeaconStore.getInstance(rig.app).getBeacons().size());
		assertEquals(Beacon.EXITED, BeaconStore.getInstance(rig.app).findBeaconById(101).getState());
	}

	@Test
	public void acceptsOnlyTheAppsConfigValuesForKeysItBinds() {
		ProximityManager.appId = "demo-app";
		ConfigHandler handler = ConfigHandler.getInstance();
		// Platform matches regardless of case, and an entry without app id or platform applies to
		// any app; a key the handler does not bind, or another app's entry, does not match.
		assertTrue(handler.hasMatchingKey(values(entry("demo-app", "Android", "WIFI_UPDATE_TIME"))));
		assertTrue(handler.hasMatchingKey(values(entry(null, null, "BEACON_TTL"))));
		assertFalse(handler.hasMatchingKey(values(entry("demo-app", "android", "LICENSE_KEY"))));
		assertFalse(handler.hasMatchingKey(values(entry("other-app", "android", "WIFI_UPDATE_TIME"))));
		// the first entry for this app and platform decides
		assertFalse(handler.hasMatchingKey(values(entry("demo-app", "ios", "WIFI_UPDATE_TIME"),
				entry("demo-app", "android", "LICENSE_KEY"), entry("demo-app", "android", "WIFI_UPDATE_TIME"))));
	}

	private static Event event(int id, int weight) {
		Event event = new Event(id);
		event.setWeight(weight);
		return event;
	}

	private static HashMap<String, Object> entry(String appId, String platform, String key) {
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("app_id", appId);
		entry.put("platform", platform);
		entry.put("key", key);
		return entry;
	}

	@SafeVarargs
	private static ArrayList<HashMap<String, Object>> values(HashMap<String, Object>... entries) {
		return new ArrayList<HashMap<String, Object>>(Arrays.asList(entries));
	}

	/**
	 * Every sighting is the lobby advertisement from one device address, which the loaded data
	 * maps to beacon 101.
	 */
	private void sight(ProximityService service, int rssi) {
		service.onBleScanResult(device(), rssi, ProximityRig.iBeacon(ProximityRig.LOBBY_UUID, 100, 1, -59));
	}

	private static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
	}
}
