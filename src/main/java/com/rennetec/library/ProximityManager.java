package com.rennetec.library;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

/**
 * The service's settings and event selection. ConfigHandler sets each configuration key through
 * the public one-letter setters below, found by name and boxed value type.
 */
public class ProximityManager {

	/**
	 * Created on first getInstance; the setters below fill it from configuration.
	 */
	private static ProximityManager instance;

	// One debug flag: ProximityService reads debug, ConfigHandler and Event debugEnabled, the
	// helper runnables debugLogging. DEBUG_LOG sets all three.
	static boolean debug;
	/**
	 * All three are set together by b(Boolean).
	 */
	static boolean debugEnabled;
	static boolean debugLogging;
	static long debugLevel;
	static boolean waitForDebugger;

	static String apiKey;
	static String apiSecret;
	static String appId;
	static String packageName;
	// NFC_DOMAIN; the NFC intent filter needs a host, so none configured is "".
	static String host = "";

	private boolean promptForLocationPermission;
	private boolean serviceAutoStart;
	private boolean payloadEncrypted;
	private boolean debugWebView;
	private boolean enableGeofenceRanging;
	private boolean areaScanTransmissionWifiOnly;

	private String payloadPassphrase;
	private String customActionActivity;
	private String notificationHandlerService;
	private String locationPermissionActivity;
	private String authScope;
	private String proximityUri;
	private String httpsServer;
	private String webactionBaseUrl;
	private String apiServer;
	/**
	 * Unset, the primary request asks for high accuracy and the secondary for balanced power.
	 */
	private String locationPriority = "PRIORITY_HIGH_ACCURACY";
	private String secondaryLocationPriority = "PRIORITY_BALANCED_POWER_ACCURACY";

	/**
	 * Times are milliseconds unless the field name says Minutes or Seconds; 24 h is 86,400,000.
	 */
	private long locationPermissionRequestInterval = 24 * 60 * 60 * 1000L;
	private long wifiUpdateTime = 60 * 1000L;
	/**
	 * RSSI limits in dBm; entering needs a stronger signal (-80) than the hover limit (-90).
	 */
	private long wifiEnterMinRssi = -80;
	private long wifiExitMinRssi = -90;
	private long wifiMaxRssi = 0;
	/**
	 * Minutes; getApplicationDataUpdateTime turns 60 into 3,600,000 ms.
	 */
	private long applicationDataUpdateMinutes = 60;
	private long applicationDataRetryMinutes = 5;
	private long geofenceUpdateTime = 30 * 60 * 1000L;
	private long beaconScanInterval = 10 * 1000L;
	private long beaconScanDuration = 5 * 1000L;
	/**
	 * A number of missed scans, not a time.
	 */
	private long beaconRemoveCount = 3;
	private long beaconTtl = 24 * 60 * 60 * 1000L;
	private long wifiTtl;
	private long tagTtl;
	private long monitorRegionTime;
	/**
	 * Seconds; getTrackingInterval turns 30 into 30,000 ms.
	 */
	private long trackingUpdateSeconds = 30;
	private long trackingUpdateBurstTime = 5 * 1000L;
	/**
	 * The most fences kept after sorting by distance.
	 */
	private long maxGeofenceCount = 20;
	private long geofenceExitTime;
	private long geofenceRetryTime = 5 * 60 * 1000L;
	private long fenceTtl;
	private long maxBeaconAreaScanCount = 50;
	private long maxWifiAreaScanCount = 50;
	private long areaScanBatteryThreshold;
	private long rangeInEnterThreshold;
	private long rangeInsideExitThreshold;
	private long rangeMaxAge;
	private long locationInterval = 10 * 1000L;
	private long locationFastestInterval = 5 * 1000L;
	private long secondaryLocationInterval = 60 * 1000L;
	private long secondaryLocationFastestInterval = 30 * 1000L;

	private double rangeHysteresisFactor;
	private double rangeAccuracyFactor;
	/**
	 * Meters, compared with fence radii in getRangingRadiusLimit.
	 */
	private double maximumRangingRadius = 200;
	private double minimumRangingRadius;

	public static synchronized ProximityManager getInstance() {
		if (instance == null) {
			instance = new ProximityManager();
		}
		return instance;
	}

	/**
	 * The setters share names, so the parameter type decides the field: a(Boolean) and a(String)
	 * set different options. A null value throws NullPointerException when unboxed into a
	 * primitive field.
	 */
	public void a(Boolean value) { promptForLocationPermission = value; }
	public void b(Boolean value) { debug = value; debugEnabled = value; debugLogging = value; }
	public void c(Boolean value) { waitForDebugger = value; }
	public void d(Boolean value) { serviceAutoStart = value; }
	public void e(Boolean value) { payloadEncrypted = value; }
	public void f(Boolean value) { debugWebView = value; }
	public void g(Boolean value) { enableGeofenceRanging = value; }
	public void h(Boolean value) { areaScanTransmissionWifiOnly = value; }

	/**
	 * These String setters keep null as given.
	 */
	public void a(String value) { apiKey = value; }
	public void b(String value) { apiSecret = value; }
	public void c(String value) { payloadPassphrase = value; }
	public void d(String value) { appId = value; }
	public void f(String value) { customActionActivity = value; }
	public void g(String value) { notificationHandlerService = value; }
	public void h(String value) { locationPermissionActivity = value; }
	public void i(String value) { authScope = value; }
	public void j(String value) { proximityUri = value; }
	public void k(String value) { host = value; }
	public void l(String value) { httpsServer = value; }
	public void m(String value) { webactionBaseUrl = value; }
	public void n(String value) { apiServer = value; }
	public void o(String value) { locationPriority = value; }
	public void p(String value) { secondaryLocationPriority = value; }
	public void q(String value) { packageName = value; }

	/**
	 * No unit conversion here; each value keeps its field's unit.
	 */
	public void a(Long value) { locationPermissionRequestInterval = value; }
	public void b(Long value) { wifiUpdateTime = value; }
	public void c(Long value) { wifiEnterMinRssi = value; }
	public void d(Long value) { wifiExitMinRssi = value; }
	public void e(Long value) { wifiMaxRssi = value; }
	public void f(Long value) { applicationDataUpdateMinutes = value; }
	public void g(Long value) { applicationDataRetryMinutes = value; }
	public void h(Long value) { geofenceUpdateTime = value; }
	public void i(Long value) { beaconScanInterval = value; }
	public void j(Long value) { beaconScanDuration = value; }
	public void k(Long value) { beaconRemoveCount = value; }
	public void l(Long value) { beaconTtl = value; }
	public void m(Long value) { wifiTtl = value; }
	public void n(Long value) { tagTtl = value; }
	public void o(Long value) { monitorRegionTime = value; }
	public void p(Long value) { trackingUpdateSeconds = value; }
	public void q(Long value) { trackingUpdateBurstTime = value; }
	public void r(Long value) { maxGeofenceCount = value; }
	public void s(Long value) { geofenceExitTime = value; }
	public void t(Long value) { geofenceRetryTime = value; }
	public void u(Long value) { fenceTtl = value; }
	public void v(Long value) { maxBeaconAreaScanCount = value; }
	public void w(Long value) { maxWifiAreaScanCount = value; }
	public void x(Long value) { areaScanBatteryThreshold = value; }
	public void y(Long value) { rangeInEnterThreshold = value; }
	public void z(Long value) { rangeInsideExitThreshold = value; }
	public void A(Long value) { rangeMaxAge = value; }
	public void B(Long value) { locationInterval = value; }
	public void C(Long value) { locationFastestInterval = value; }
	public void D(Long value) { secondaryLocationInterval = value; }
	public void E(Long value) { secondaryLocationFastestInterval = value; }
	/**
	 * Sets the static debugLevel, shared with every reader of the class.
	 */
	public void F(Long value) { debugLevel = value; }

	public void a(Double value) { rangeHysteresisFactor = value; }
	public void b(Double value) { rangeAccuracyFactor = value; }
	public void c(Double value) { maximumRangingRadius = value; }
	public void d(Double value) { minimumRangingRadius = value; }

	String getVersion() {
		return "1.0.0";
	}

	/**
	 * The app's version code, which tells an upgrade from a plain restart.
	 */
	String getAppIdentifier(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	boolean isPromptForLocationPermission() {
		return promptForLocationPermission;
	}

	String getLocationPermissionActivity() {
		return locationPermissionActivity;
	}

	long getLocationPermissionRequestInterval() {
		return locationPermissionRequestInterval;
	}

	String getApiServer() {
		return apiServer;
	}

	long getWifiUpdateTime() {
		return wifiUpdateTime;
	}

	int getEnterMinRssi() {
		// Narrowed to int; values outside the int range wrap.
		return (int) wifiEnterMinRssi;
	}

	int getHoverMinRssi() {
		return (int) wifiExitMinRssi;
	}

	int getMaxRssi() {
		return (int) wifiMaxRssi;
	}

	long getApplicationDataUpdateTime() {
		return applicationDataUpdateMinutes * 60 * 1000L;
	}

	long getApplicationDataRetryTime() {
		// Minutes to milliseconds: the default 5 gives 300,000.
		return applicationDataRetryMinutes * 60 * 1000L;
	}

	long getGeoFenceUpdateRate() {
		return geofenceUpdateTime;
	}

	long getGeofenceRetryTime() {
		return geofenceRetryTime;
	}

	int getMaxGeofenceCount() {
		// Narrowed to int like the RSSI limits.
		return (int) maxGeofenceCount;
	}

	/**
	 * Fences up to this radius need the precise (primary) location request while geofence
	 * ranging is on; 0 when ranging is off.
	 */
	double getRangingRadiusLimit() {
		// With the default 200 and ranging on, fences up to 200 m need the primary request.
		return enableGeofenceRanging ? maximumRangingRadius : 0;
	}

	long getScanInterval() {
		return beaconScanInterval;
	}

	long getScanDuration() {
		return beaconScanDuration;
	}

	int getMissedScanLimit() {
		return (int) beaconRemoveCount;
	}

	long getStaleThreshold() {
		return beaconTtl;
	}

	long getTrackingInterval() {
		return trackingUpdateSeconds * 1000L;
	}

	/**
	 * How soon beacon sightings are sent after a discovery.
	 */
	long getBeaconScanTime() {
		return trackingUpdateBurstTime;
	}

	int getMaxBeaconAreaScanCount() {
		return (int) maxBeaconAreaScanCount;
	}

	int getMaxWifiAreaScanCount() {
		return (int) maxWifiAreaScanCount;
	}

	int getNetworkPolicy() {
		// WIFI_ONLY restricts area scan transmission to wifi connections.
		return areaScanTransmissionWifiOnly ? NetworkChecker.WIFI_ONLY : NetworkChecker.ANY_NETWORK;
	}

	/**
	 * A new beacon or network starts outside, so its first sighting enters it.
	 */
	int getDefaultState() {
		return Beacon.EXITED;
	}

	int getLocationPriority() {
		return toPriority(locationPriority);
	}

	long getLocationInterval() {
		return locationInterval;
	}

	long getLocationFastestInterval() {
		return locationFastestInterval;
	}

	int getSecondaryLocationPriority() {
		return toPriority(secondaryLocationPriority);
	}

	long getSecondaryLocationInterval() {
		return secondaryLocationInterval;
	}

	long getSecondaryLocationFastestInterval() {
		return secondaryLocationFastestInterval;
	}

	/**
	 * Names other than PRIORITY_HIGH_ACCURACY keep the fused provider's default (balanced) priority.
	 */
	private static int toPriority(String name) {
		return "PRIORITY_HIGH_ACCURACY".equals(name) ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.create().getPriority();
	}

	void storeSetting(Context context, String key, String value) {
		// Each setting is stored as a string under its key, replacing any earlier value.
		context.getSharedPreferences("sw_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	long getLastShownTime(Context context, int eventId) {
		// 0 when the event was never shown; keyed by event id, so events with the same id share
		// one time.
		return context.getSharedPreferences("sw_events", Context.MODE_PRIVATE).getLong("last_shown_" + eventId, 0);
	}

	void setLastShownTime(Context context, int eventId, long time) {
		context.getSharedPreferences("sw_events", Context.MODE_PRIVATE).edit().putLong("last_shown_" + eventId, time).commit();
	}

	/**
	 * The event with the highest positive value; the first of equal ones. Null when none qualifies.
	 */
	Event selectEvent(Context context, List events) {
		Event selected = null;
		// Starting at 0 means events valued 0 or less are never chosen; values 3, 5, 5 choose the
		// second event.
		int selectedValue = 0;
		for (Object item : events) {
			Event event = (Event) item;
			int value = event.computeValue(context);
			if (value > selectedValue) {
				selected = event;
				selectedValue = value;
			}
		}
		return selected;
	}

	/**
	 * Drops the pending geofence timers (loads and retries) of the geofence handler.
	 */
	void cancelAllFenceTimers() {
		// Null removes every callback and message on the handler, not only the geofence runnable.
		ProximityService.mGeoFenceUpdateHandler.removeCallbacksAndMessages(null);
	}
}
