/*
 * Runs a long-lived Android service that watches BLE beacons, Wi‑Fi and device location and turns
 * what it sees into enter, dwell, hover and exit tracking events. onCreate checks credentials,
 * loads configuration, registers broadcast receivers and starts the BLE scan control, location
 * tracker, monitor-control thread and tracking thread. onStartCommand then readies the Wi‑Fi and
 * Bluetooth handles and requests a Wi‑Fi scan. Once the Google Play services client connects,
 * onConnected starts secondary location updates and the delayed geofence and application-data
 * loaders. Raw advertisements flow from the scan callbacks through parseScanRecord into
 * onBleScanResult, which updates the shared beacon store; onDestroy unwinds everything through
 * stopProximityMonitoring.
 */
package com.rennetec.library;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Marked for API 21, yet the body still branches on Build.VERSION.SDK_INT and keeps separate
 * legacy paths for older releases.
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class ProximityService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The handlers are static, so every instance of the service posts to the same queues.
     * stopProximityMonitoring removes runnables from them by object reference.
     */
    protected static Handler mGeoFenceUpdateHandler = new Handler();
    static Handler mRegionMonitorHandler = new Handler();
    protected static Handler mWifiHandler = new Handler();
    private static Handler mLocationUpdateHandler = new Handler();
    /**
     * Set in onCreate and never cleared here. closeWifiVisits and closeBLEVisits reach
     * mTrackingRunnable through it rather than through this.
     */
    private static ProximityService mInstance;
    protected static Handler mSessionHandler = new Handler();
    /**
     * Static so that onDestroy can interrupt the threads that startTracking and
     * startMonitorControl started.
     */
    private static Thread mTrackingRunnerThread;
    private static Thread mMonitorControlRunnerThread;
    /**
     * Holds the startId of the latest start that ran after a successful onCreate and stays -1
     * until then. onUnbind passes it to stopSelf.
     */
    int lastStartId = -1;
    long lastStartTime = 0;
    private boolean mInitialized = false;
    /**
     * The same binder object is returned from every onBind call and holds a reference to this
     * service.
     */
    private IBinder mBinder = new LocalBinder(this);
    private boolean mConnecting = false;
    private boolean mBLESupported = false;
    int mBLEPermission;
    android.bluetooth.BluetoothAdapter mBluetoothAdapter;
    BluetoothLeScanner mBluetoothLeScanner;
    BleScanCallback mBTScanCallback;
    private ApplicationDataRunner mApplicationDataRunner;
    WifiManager mWifiManager;
    LocationTracker mLocationListener;
    BleScanControl mBLEScanControl;
    MonitorControl mMonitorControlRunnable;
    protected TrackingRunnable mTrackingRunnable;
    Context mContext;
    long lastScanTime;
    private WifiScanReceiver mWifiScanReceiver = new WifiScanReceiver(this);
    protected LocationRequest mLocationRequest;
    protected LocationRequest mSecondaryLocationRequest;
    /**
     * Built through the overridable factory so a subclass can supply its own clock. The beacon
     * time stamps written below all come from it.
     */
    TimeSource mTimeSource = createTimeSource();
    int mAccessWifiStatePermission;
    int mChangeWifiStatePermission;
    /**
     * Captured when the service is constructed. The location and geofence runnables reassign it
     * from ProximityManager.getInstance() each time they run.
     */
    ProximityManager mGlobalData = ProximityManager.getInstance();
    protected GoogleApiClient mGoogleApiClient = null;

    /**
     * Posted from the connectivity branch of mIntentReceiver. Each run builds a new
     * GeofenceServerRunner and starts it after the manager's geofence update rate.
     */
    protected Runnable mTriggerGeofenceLoad = new Runnable() {

        @Override
        public void run() {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "Triggering geofence load runner");
            }
            mGlobalData = ProximityManager.getInstance();
            GeofenceServerRunner swServerRunner = new GeofenceServerRunner(mContext);
            swServerRunner.startDelayed(mGlobalData.getGeoFenceUpdateRate());
        }
    };

    /**
     * Starts the secondary location request and posts the stop check 30000 ms later; together the
     * two runnables form a duty cycle. It needs mSecondaryLocationRequest, which only onConnected
     * creates, and mLocationListener, which onCreate creates.
     */
    protected Runnable mTriggerLocationUpdate = new Runnable() {

        @Override
        public void run() {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "Requesting location updates.");
            }
            mGlobalData = ProximityManager.getInstance();
            LocationUpdates.startUpdates(mContext, mSecondaryLocationRequest, mLocationListener);

            // check 30 seconds from now for the last time we recieve location updates and turn off secondary location if so.
            mLocationUpdateHandler.postDelayed(mStopTriggerLocationUpdate, 1000 * 30);

        }
    };
    /**
     * Stops updates only when the last location update is more than 10000 ms old. Example: last
     * update at 100000 and the check at 115000 gives 15000 > 10000, so updates stop and a restart
     * is posted 120 s out. If an update arrived at 110000, nothing is posted and the cycle pauses
     * until something posts mTriggerLocationUpdate again.
     */
    protected Runnable mStopTriggerLocationUpdate = new Runnable() {
        @Override
        public void run() {

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "Stopping Location Updates");
            }
            if (System.currentTimeMillis() - mLocationListener.getLastLocationUpdateTime() > 1000 * 10) {
                LocationUpdates.stopUpdates(mContext, mLocationListener);
                if (ProximityManager.debug) {
                    Log.i("ProximitySDK", "Stopping Location updates");
                }
                mLocationUpdateHandler.postDelayed(mTriggerLocationUpdate, 1000 * 120);
            }
        }
    };


    /**
     * Reposts itself every 300000 ms (five minutes) until stopProximityMonitoring removes it. It
     * logs only in debug mode with a connected client, but it keeps rescheduling either way.
     */
    Runnable mTriggerMonitoredRegionLogging = new Runnable() {
        @Override
        public void run() {
            if (ProximityManager.debug && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ProximityLog.logDebug(mContext, "ProximitySDK", "Monitored regions check");
            }
            mRegionMonitorHandler.postDelayed(mTriggerMonitoredRegionLogging, 1000 * 300);
        }
    };

    /**
     * Returns null until the first onCreate. After that it returns the most recently created
     * service.
     */
    protected static ProximityService getInstance() {
        return mInstance;
    }

    /**
     * Registered with the NDEF filter built in registerNfcReceiver. Matching intents go to
     * handleNfcIntent, the same path onStartCommand uses for its start intent.
     */
    private BroadcastReceiver mNfcIntentReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            if (ProximityManager.debug) {
                ProximityLog.logDebug(context, "ProximitySDK", "Intent recieved with action " + intent.getAction());
                ProximityLog.logDebug(context, "ProximitySDK", "Category " + intent.getCategories());
                ProximityLog.logDebug(context, "ProximitySDK", "data " + intent.getData());
            }

            if (intent.getAction().equals(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                handleNfcIntent(intent);
            }

        }

    };

    /**
     * Shares one filter with mWifiScanReceiver. Of all the registered actions, this receiver acts
     * only on the service-command action (a debug log) and on connectivity changes; the others
     * fall through untouched.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ProximityManager.debug) {
                ProximityLog.logDebug(context, "ProximitySDK", "Intent recieved with action " + intent.getAction());
                ProximityLog.logDebug(context, "ProximitySDK", "Category " + intent.getCategories());
                ProximityLog.logDebug(context, "ProximitySDK", "Data " + intent.getData());
            }

            if (intent.getAction().equals("com.smartwhere.proximity.servicecommand")) {
                if (ProximityManager.debug) {
                    ProximityLog.logDebug(context, "ProximitySDK", "Intent recieved for servicecommand");
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // On a connectivity change, work happens only when Wi‑Fi is enabled, the network
                // policy allows traffic and one of the stores reports status 2.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ProximityLog.logDebug(context, "ProximitySDK", "Wifi is enabled.");

                    if (isNetworkAvailable() && hasScanPermissions()) {
                        /*
                         * A geofence or an auto-connecting network needs wifi, so scan again
                         * and refresh location and geofences.
                         */
                        startWifiStateScan();
                        // Schedules the same 30000 ms stop check that mTriggerLocationUpdate uses,
                        // so secondary updates still running are shut off when no recent location
                        // update has arrived.
                        mLocationUpdateHandler.postDelayed(mStopTriggerLocationUpdate, 1000 * 30);
                        mGeoFenceUpdateHandler.post(mTriggerGeofenceLoad);
                    }
                }
            }
        }
    };

    /**
     * Registers this service for both connection and failure callbacks, so onConnected,
     * onConnectionSuspended and onConnectionFailed below are driven by this client.
     */
    protected synchronized void buildGoogleApiClient() {

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "buildGoogleApiClient");
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * Builds the primary request from the manager's priority and intervals. onConnected rebuilds
     * it on every connection, so configuration changes take effect after a reconnect.
     */
    protected void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(ProximityManager.getInstance().getLocationPriority());
        mLocationRequest.setInterval(ProximityManager.getInstance().getLocationInterval());
        mLocationRequest.setFastestInterval(ProximityManager.getInstance().getLocationFastestInterval());
    }

    /**
     * Builds the secondary request, which is the one the location duty cycle starts and stops.
     */
    protected void createSecondaryLocationRequest() {
        mSecondaryLocationRequest = LocationRequest.create();
        mSecondaryLocationRequest.setPriority(ProximityManager.getInstance().getSecondaryLocationPriority());
        mSecondaryLocationRequest.setInterval(ProximityManager.getInstance().getSecondaryLocationInterval());
        mSecondaryLocationRequest.setFastestInterval(ProximityManager.getInstance().getSecondaryLocationFastestInterval());
    }

    /**
     * Both permission results are stored in fields. The scan condition itself tests
     * ACCESS_WIFI_STATE and fine location.
     */
    protected void startWifiStateScan() {
        mChangeWifiStatePermission = mContext.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE);
        mAccessWifiStatePermission = mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);

        if (mAccessWifiStatePermission == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A scan is requested when Wi‑Fi is on, or when the system allows scanning while Wi‑Fi
            // is off. mWifiManager stays null until onStartCommand runs initWifiManager, so calls
            // before that reach the debug branch.
            if (mWifiManager != null && (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || mWifiManager.isScanAlwaysAvailable())) {
                try {
                    // The boolean only reports whether the request was accepted. Results arrive
                    // later as SCAN_RESULTS_AVAILABLE_ACTION broadcasts, which the shared receiver
                    // filter includes.
                    boolean scanInitiated = mWifiManager.startScan();
                    if (ProximityManager.debug) {
                        ProximityLog.logDebug(mContext, "ProximitySDK", "startWifiStateScan: Starting scan.  Returned " + (scanInitiated ? "true" : "false"));
                    }
                } catch (SecurityException e) {
                    if (ProximityManager.debug) {
                        ProximityLog.logDebug(mContext, "ProximitySDK", "startWifiStateScan: Security Exception");
                    }
                }
            } else {
                if (ProximityManager.debug) {
                    ProximityLog.logDebug(mContext, "ProximitySDK", "startWifiStateScan: Didn't start scan: " + (mWifiManager == null ? "wifiManager is null." : "") + (mWifiManager != null && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED ? " wifiManager.state = " + mWifiManager.getWifiState() : "") + (mWifiManager != null && mWifiManager.isScanAlwaysAvailable() ? " wifiScanning is always available" : ""));
                }
            }
        }
    }

    /**
     * Decides from store state whether BLE scanning should run. It stops scanning when neither the
     * Wi‑Fi network store nor the fence store is active (status 0) and no beacon is active.
     * Otherwise, if an adapter exists and BLE is supported, it sets the force-disabled flag from
     * store status and network policy and asks for an immediate start. mBLESupported is only set
     * in onStartCommand, so calls before the first start skip the enabling branch.
     */
    protected void updateBleScanning() {

        if (WifiNetworkStore.getInstance(mContext).getConnectionStatus() == 0 && FenceStore.getInstance(mContext).getFenceStatus() == 0 && !BleScanControl.getInstance().hasActiveBeacon()) {

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "No WifiNetworks or Geofences enabled for ble scanning... stopping BLE scan");
            }

            if (mBLEScanControl != null) {
                mBLEScanControl.disableScanning();
            }
            stopBleScan();

            return;
        }

        /*
		 * Enable the scanning control
		 */
        if (mBluetoothAdapter != null && mBLESupported) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "starting BLE Scan");
            }

            // enableScanning and scheduleScanStart(0) run below in both cases; only the
            // force-disabled flag differs.
            if (hasScanPermissions() && isNetworkAvailable()) {
                BleScanControl.setForceDisabled(false);
            } else {
                BleScanControl.setForceDisabled(true);
            }

            if (mBLEScanControl != null) {
                mBLEScanControl.enableScanning();
                mBLEScanControl.scheduleScanStart(0);
            }
        }

    }

    /**
     * Builds a fresh checker on each call, so every answer reflects the current connectivity and
     * the manager's current network policy.
     */
    private boolean isNetworkAvailable() {
        NetworkChecker networkChecker = new NetworkChecker(mContext, (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        return networkChecker.isNetworkAllowed(mGlobalData.getNetworkPolicy());
    }

    /**
     * Reads store state only: returns true when either the fence store or the Wi‑Fi network store
     * reports status 2.
     */
    private boolean hasScanPermissions() {
        return FenceStore.getInstance(mContext).getFenceStatus() == 2 || WifiNetworkStore.getInstance(mContext).getConnectionStatus() == 2;
    }

    /**
     * mConnecting is cleared on entry, so whether connect() is called depends only on the client's
     * own connected and connecting flags. The field is set to true once a connect is issued, and
     * onConnectionFailed clears it.
     */
    final void connectGoogleApi() {

        mConnecting = false;

        ensureGoogleApiClient();

        if (!mGoogleApiClient.isConnected() || (!mGoogleApiClient.isConnecting() && !mConnecting)) {
            mConnecting = true;
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "startProximityMonitoring: attempting to connect to google api");
            }
            mGoogleApiClient.connect();
        }
    }

    /**
     * Builds the client lazily, so connectGoogleApi works even when onConnected has never run and
     * no client exists yet.
     */
    private void ensureGoogleApiClient() {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returning true asks the system to call onRebind for later binds. stopSelf(lastStartId) stops
     * the service only if no newer start request has arrived since that id.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf(lastStartId);
        return true;
    }

    /**
     * The order here matters. Configuration is loaded before any component reads it. Later paths
     * such as stopProximityMonitoring and onBleScanResult depend on mTrackingRunnable,
     * mLocationListener and mBLEScanControl, which are created here. If any credential is missing,
     * the service stops itself and mInitialized stays false, so onStartCommand returns
     * START_NOT_STICKY without doing any work.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Published before anything else runs, so getInstance returns this service while the
        // components below are set up.
        mInstance = this;

        mContext = getApplicationContext();

        ProximityLog.logInfo(mContext, "ProximitySDK", "ProximityService version: " + ProximityManager.getInstance().getVersion());
        ProximityManager.packageName = mContext.getPackageName();
        // The configuration class name is the app's package plus ".ProximityConfiguration".
        // Overrides from ConfigLoader are applied after that class is loaded, and only when load
        // returns a non-null map.
        ConfigHandler.getInstance().loadConfigClass(mContext, getApplicationContext().getPackageName() + ".ProximityConfiguration");
        HashMap<String, String> overrides = ConfigLoader.load(mContext);

        if (overrides != null) {
            ConfigHandler.getInstance().applyOverrides(overrides);
        }

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "Debugging enabled");
        }

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "OnCreate-start");
        }

        // When the flag is set, blocks this thread until a debugger attaches.
        if (ProximityManager.waitForDebugger) {
            Debug.waitForDebugger();
        }

        boolean svcStopped = false;

        // For each of the three credentials, null and empty are treated the same.
        if (ProximityManager.apiKey == null || ProximityManager.apiKey.length() == 0 ||
                ProximityManager.apiSecret == null || ProximityManager.apiSecret.length() == 0 ||
                ProximityManager.appId == null || ProximityManager.appId.length() == 0) {

            svcStopped = true;
            Log.i("ProximitySDK", "ProximityService Stopping!  Credentials are not set");
            stopSelf();
        }

        // stopSelf does not end onCreate, so this flag keeps the rest of setup from running after
        // the stop request.
        if (!svcStopped) {
            startAppDataExecution();
            registerIntentReceiver();
            registerNfcReceiver();
            initBleScanControl();
            initLocationListener();
            startMonitorControl();
            startTracking();
            startApplicationData();

            mInitialized = true;

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "OnCreate-exit");
            }

        }

    }

    /**
     * Runs StartApplicationDataTask on AsyncTask's default executor, off the calling thread, while
     * the rest of onCreate continues.
     */
    private void startAppDataExecution() {
        AsyncTask.execute(new StartApplicationDataTask(this));
    }

    /**
     * Bootstrap defaults are registered and prepared before the data runner is created and started
     * with 10000.
     */
    private void startApplicationData() {
        SdkBootstrap.registerDefaults();
        SdkBootstrap.prepare();

        mApplicationDataRunner = new ApplicationDataRunner(mContext);

        mApplicationDataRunner.start(10000);
    }

    private void initLocationListener() {
        mLocationListener = new LocationTracker(mContext, mGlobalData);
    }

    /**
     * The runnable runs on its own thread. The same object is also called directly through track()
     * from the BLE handling and visit-closing paths.
     */
    private void startTracking() {
        mTrackingRunnable = new TrackingRunnable(mContext);
        mTrackingRunnerThread = new Thread(mTrackingRunnable);
        mTrackingRunnerThread.start();
    }

    /**
     * The monitor control gets a handler bound to the main looper, so anything it posts through
     * that handler runs on the main thread whatever thread it runs on itself.
     */
    private void startMonitorControl() {
        MainLooperHandler mainThreadHandler = new MainLooperHandler(this, Looper.getMainLooper());
        mMonitorControlRunnable = new MonitorControl(this, mContext, mainThreadHandler);
        mMonitorControlRunnerThread = new Thread(mMonitorControlRunnable);
        mMonitorControlRunnerThread.start();
    }

    private void registerNfcReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.nfc.action.NDEF_DISCOVERED");
        filter.addDataScheme("http");
        filter.addDataAuthority(ProximityManager.host, null);
        filter.addDataAuthority("www." + ProximityManager.host, null);
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataPath("/" + ProximityManager.appId + "/.*", PatternMatcher.PATTERN_SIMPLE_GLOB);
        registerReceiver(mNfcIntentReceiver, filter);

    }

    /**
     * Both receivers are registered with the same filter, so each one sees every listed action.
     * onDestroy unregisters them separately.
     */
    private void registerIntentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smartwhere.proximity.servicecommand");
        filter.addAction("com.smartwhere.proximity.permissionRequestResult");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mIntentReceiver, filter);
        registerReceiver(mWifiScanReceiver, filter);
    }

    /**
     * Makes a new LocationProvider on each call. onBleScanResult checks the returned location for
     * null before reading it.
     */
    final Location getLocation() {
        LocationProvider provider = new LocationProvider(mContext);
        return provider.getLocation();
    }

    /**
     * Below API 21 the legacy stop handler reschedules a start in 5 s. From 21 on the scan runs in
     * windows: BluetoothScanStarter starts one and BluetoothScanStopper ends it, exits the beacons
     * it missed and schedules the next.
     */
    private void initBleScanControl() {
        // Before API 21 the legacy runnables serve as the stop and restart actions; from 21 on,
        // the starter and stopper objects receive this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBLEScanControl = new BleScanControl(mContext, new BluetoothScanStopper(this), new BluetoothScanStarter(this));
        } else {
            mBLEScanControl = new BleScanControl(mContext, legacyScanStopped, scanRestart);
        }
    }

    /**
     * Gets the adapter only once, and only on API 18 and later. On older releases it stays null,
     * so the legacy stop branch in stopBleScan does nothing.
     */
    final void initBluetoothAdapter() {
        if (mBluetoothAdapter == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * On API 21 and later, the scanner and its callback are both cleared after stopping, so
     * scanRestart sees a null scanner and builds a new one. Before 21 the adapter is fetched
     * lazily, because stopBleScan can run before onStartCommand has called initBluetoothAdapter.
     */
    final void stopBleScan() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(mBTScanCallback);
                mBluetoothLeScanner = null;
                mBTScanCallback = null;
            }
        } else {
            if (mBluetoothAdapter == null) {
                initBluetoothAdapter();
            }

            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(
                        mLeScanCallback);
            }
        }
    }

    /**
     * Runs on every start command. Once mBLESupported is set to true, nothing here sets it back to
     * false.
     */
    private void checkBluetoothFeature() {

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            mBLESupported = true;


        mBLEPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);

    }

    /**
     * Called on every start command, and replaces the field each time.
     */
    private void initWifiManager() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Copies every stored user attribute into Attribute, turning each value into text with
     * toString. Example: Boolean true becomes "true" and then "1", Boolean false becomes "0",
     * Integer 5 stays "5", and the string "false" also becomes "0".
     */
    private void loadUserAttributes() {

        //load user profile attributes

        SharedPreferences userAttributes = mContext.getSharedPreferences("user_attributes", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = userAttributes.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

            String name = entry.getValue().toString();

            if (name.equals("true")) name = "1";
            if (name.equals("false")) name = "0";

            Attribute.getInstance(mContext).setAttributeValue(entry.getKey(), name);
        }

    }

    /**
     * Work runs only after a successful onCreate. START_STICKY asks the system to restart the
     * service after it is killed, and such a restart can deliver a null intent, which
     * handleNfcIntent ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "onStartCommand-start");
        }

        if (!mInitialized) {
            return START_NOT_STICKY;
        }

        // Recorded before the setup calls below, so onUnbind targets this start.
        lastStartId = startId;

        loadUserAttributes();

        initWifiManager();

        initBluetoothAdapter();

        startWifiStateScan();

        checkBluetoothFeature();

        // A start intent that carries an action goes to the visit manager, the same path that NFC
        // broadcasts take.
        handleNfcIntent(intent);

        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "onStartCommand-exit");
        }

        return START_STICKY;
    }

    /**
     * stopProximityMonitoring runs first, while the tracking runnable and the location listener
     * still exist, because closing visits sends exit events through them. Only after that are the
     * caches dropped, scanning disabled and the worker threads interrupted.
     */
    @Override
    public void onDestroy() {

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "onDestroy");
        }

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "onDestroy: stopProximityMonitoring()");
        }
        stopProximityMonitoring();

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "onDestroy: SWBeaconScanCache.setInstance(null)");
        }

        // Drops the static scan-cache instances so that they do not outlive this service.
        BeaconScanCache.setInstance(null);
        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "onDestroy: SWWifiScanCache.setInstance(null)");
        }

        WifiScanCache.setInstance(null);

        if (mBLEScanControl != null) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: mBLEScanControl.disable()");
            }
            mBLEScanControl.disableScanning();
        }

        // interrupt only signals the threads. They end when their runnables respond to the
        // interrupt.
        if (mTrackingRunnerThread != null) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: mTrackingRunnerThread.interrupt()");
            }
            mTrackingRunnerThread.interrupt();
        }

        if (mMonitorControlRunnerThread != null) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: mMonitorControlRunnerThread.interrupt()");
            }
            mMonitorControlRunnerThread.interrupt();
        }

        if (mApplicationDataRunner != null) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: mApplicationDataRunner.stop()");
            }

            mApplicationDataRunner.stop();
        }


        // Each unregister sits in its own try block. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, which is what happens
        // when onCreate stopped early for missing credentials. One failure therefore does not skip
        // the remaining unregisters or super.onDestroy.
        try {
            unregisterReceiver(mIntentReceiver);
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver)");
            }
        } catch (Exception ex) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver) failed: " + ex.getMessage());
            }
        }
        try {
            unregisterReceiver(mWifiScanReceiver);
        } catch (Exception ex) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mWifiScanReceiver) failed: " + ex.getMessage());
            }
        }
        try {
            unregisterReceiver(mNfcIntentReceiver);
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver)");
            }
        } catch (Exception ex) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver) failed: " + ex.getMessage());
            }
        }

        super.onDestroy();
    }

    /*
     * shuts off scanning
     */
    final void stopProximityMonitoring() {

        // Open visits are closed first, while the stores still list the active beacons and
        // networks. Then fence timers and scheduled runnables are cancelled, location updates
        // stop, geofences are removed, the client disconnects, and the stores are cleared last.
        // Clearing them earlier would leave no active ids to send exits for.
        mConnecting = false;

        closeVisits();

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "stopProximityMonitoring: globalData.cancelAllFenceTimers()");
        }
        // Fence timers are cancelled before the handler callbacks below are removed.
        mGlobalData.cancelAllFenceTimers();

        if (mGeoFenceUpdateHandler != null) {
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mGeoFenceUpdateHandler.removeCallbacks(mTriggerGeofenceLoad)");
            }
            mGeoFenceUpdateHandler.removeCallbacks(new GeofenceServerRunner(mContext).runnable);
        }

        if (mRegionMonitorHandler != null) {
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mRegionMonitorHandler.removeCallbacks(mTriggerMonitoredRegionLogging)");
            }
            mRegionMonitorHandler.removeCallbacks(mTriggerMonitoredRegionLogging);
        }

        if (mWifiHandler != null) {
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mWifiHandler.removeCallbacks(triggerApplicationDataLoad)");
            }
            mWifiHandler.removeCallbacks(new ApplicationDataLoader(mContext).triggerLoad);
        }

        if (mLocationUpdateHandler != null) {

            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mStopTriggerLocationUpdate)");
            }
            mLocationUpdateHandler.removeCallbacks(mStopTriggerLocationUpdate);

            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate)");
            }
            mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate);
        }

        if (mLocationListener != null) {
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mLocationManager.removeUpdates(mLocationListener)");
            }

            // Runs the stop check once directly so any pending secondary updates are handled, then
            // stops updates unconditionally; the trigger the check re-arms is removed again.
            mStopTriggerLocationUpdate.run();
            LocationUpdates.stopUpdates(mContext, mLocationListener);
            mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate);
        }

        // Geofences are removed only while the client is connected, and the removal runs before
        // the disconnect that follows.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
            }
            new GeofenceServerRunner(mContext).removeAllFencesFromGooglePlay();
            if (ProximityManager.debug) {
                ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: mGoogleApiClient.disconnect()");
            }
            mGoogleApiClient.disconnect();
        }

        clearLists();

    }

    /**
     * Empties the fence, beacon and Wi‑Fi network stores. hasScanPermissions, updateBleScanning
     * and the scan-cache notifiers all read these stores.
     */
    final void clearLists() {
        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: FenceList.getInstance(context).clear()");
        }
        FenceStore.getInstance(mContext).clear();
        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: BeaconList.getInstance(context).clear()");
        }
        BeaconStore.getInstance(mContext).clear();
        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: globalData.getWifiNetworks().clear()");
        }
        WifiNetworkStore.getInstance(mContext).clear();
    }

    /**
     * Closes the visit manager's visits first, then sends beacon exits, then Wi‑Fi exits. Each
     * exit goes through the tracking runnable together with the current location.
     */
    private void closeVisits() {
        if (ProximityManager.debug) {
            ProximityLog.logInfo(mContext, "ProximitySDK", "stopProximityMonitoring: closeVisits()");
        }
        VisitManager visitManager = new VisitManager(mContext, ProximityManager.getInstance());
        visitManager.closeVisits();
        closeBLEVisits();
        closeWifiVisits();
    }

    private void closeWifiVisits() {

        JSONArray activeIds = WifiNetworkStore.getInstance(mContext).getActiveNetworkIds();

        // A null id array skips the loop. A bad entry is logged and the loop moves to the next
        // index, and ids the store cannot find are skipped.
        for (int i = 0; activeIds != null && i < activeIds.length(); i++) {
            try {
                WifiNetwork network = WifiNetworkStore.getInstance(mContext).findNetworkById(activeIds.getInt(i));
                if (network != null) {
                    if (ProximityManager.debug) {
                        ProximityLog.logInfo(mContext, "ProximitySDK", "closeVisits: Closing visit for wifi: " + network.getId() + " visit: " + network.getVisitID());
                    }
                    // Reaches the tracking runnable through the static instance rather than
                    // through this.
                    getInstance().mTrackingRunnable.track(mContext, getLocation(), network, TrackingEvent.swWifiExit);
                }
            } catch (JSONException e) {
                ProximityLog.logError(mContext, "ProximitySDK", "closeWifiVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    private void closeBLEVisits() {

        JSONArray activeIds = BeaconStore.getInstance(mContext).getActiveBeaconIds();

        for (int i = 0; activeIds != null && i < activeIds.length(); i++) {
            try {
                // Works the same way as the Wi‑Fi loop above, but looks ids up in the beacon store
                // and sends a BLE exit.
                Beacon beacon = BeaconStore.getInstance(mContext).findBeaconById(activeIds.getInt(i));
                if (beacon != null) {
                    if (ProximityManager.debug) {
                        ProximityLog.logInfo(mContext, "ProximitySDK", "closeVisits: Closing visit for beacon: " + beacon.getId() + " visit: " + beacon.getVisitID());
                    }
                    getInstance().mTrackingRunnable.track(mContext, getLocation(), beacon, TrackingEvent.swBleExit);
                }
            } catch (JSONException e) {
                ProximityLog.logError(mContext, "ProximitySDK", "closeBLEVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Runs after every successful connect, including a reconnect started by onConnectionSuspended.
     * So the requests are rebuilt and the delayed loaders and handler posts are issued again each
     * time.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "Google Play on Connected triggered");
        }

        // Location setup and fence removal need a connected client. The steps after this block run
        // in either case.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onConnected: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
            }

            createLocationRequest();
            createSecondaryLocationRequest();
            LocationUpdates.setClient(mGoogleApiClient);
            LocationUpdates.startUpdates(mContext, mSecondaryLocationRequest, mLocationListener);

            new GeofenceServerRunner(mContext).removeAllFencesFromGooglePlay();
        }


        // The version check sends install tracking only when the stored version key differs.
        // App-start tracking is sent on every connection.
        checkAppVersion(mContext);

        sendAppStartTrackEvent();

        // The application-data loader and the geofence runner both start 10000 ms after the
        // connection.
        ApplicationDataLoader applicationDataLoader = new ApplicationDataLoader(mContext);
        applicationDataLoader.startDelayed(10000);

        GeofenceServerRunner swServerRunner = new GeofenceServerRunner(mContext);
        swServerRunner.startDelayed(10000);

        // Both runnables are posted to the shared static handlers, so stopProximityMonitoring can
        // remove them later.
        mRegionMonitorHandler.post(mTriggerMonitoredRegionLogging);
        mLocationUpdateHandler.post(new LocationUpdateTrigger(this));

    }

    @Override
    public void onConnectionSuspended(int cause) {

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "onConnectionSuspended: Connection suspended");
        }

        if (mGoogleApiClient != null) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onConnectionSuspended: connecting...");
            }
            // On success, the client calls onConnected again, which repeats the setup above.
            mGoogleApiClient.connect();
        } else {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "onConnectionSuspended: mGoogleApiClient is null.");
            }
        }
    }

    /**
     * Only clears the pending flag; no retry is scheduled from here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        mConnecting = false;
    }

    /**
     * Reads the frame at fixed offsets: byte 12 goes to setRssi1m, bytes 13 to 22 form the 10-byte
     * namespace, and bytes 23 to 28 form the 6-byte instance id. The caller must supply at least
     * 29 bytes, which parseScanRecord checks. The uuid, major and minor keep the constructor's
     * fixed arguments rather than values from the frame.
     */
    protected BeaconRecord parseEddystoneFrame(byte[] advertisedData) {

        BeaconRecord parsedRecord = new BeaconRecord("", 0, 0, 0);
        parsedRecord.setRssi1m(advertisedData[12]);
        parsedRecord.setNamespace(Arrays.copyOfRange(advertisedData, 13, 23));
        parsedRecord.setInstanceId(Arrays.copyOfRange(advertisedData, 23, 29));

        return parsedRecord;

    }

    /**
     * Requires more than 11 bytes, so that getEddystoneFrameType can read index 11, plus two fixed
     * header bytes at offsets 5 and 6.
     */
    private boolean isEddystone(byte[] scanRecord) {
        return scanRecord.length > 11 && ((scanRecord[5] & 0xff) == 0xaa) && ((scanRecord[6] & 0xff) == 0xfe);

    }

    /**
     * Callers must first pass isEddystone, which guarantees that index 11 exists.
     */
    private int getEddystoneFrameType(byte[] scanRecord) {
        return (scanRecord[11] & 0xff);
    }

    /**
     * Requires at least 30 bytes, so indexes up to 29 (the power byte read by parseScanRecord) can
     * be read, and bytes 5 to 8 must equal the fixed header values.
     */
    private boolean isIBeacon(byte[] scanRecord) {
        return scanRecord.length >= 30 && (scanRecord[5] & 0xff) == 0x4c && (scanRecord[6] & 0xff) == 0 && (scanRecord[7] & 0xff) == 2 && (scanRecord[8] & 0xff) == 21;
    }

    /**
     * Example: with rssi1m at -59, a reading of -50 passes (-50 > -59) and goes to
     * handleBeaconRange, while -59 or weaker resets the beacon's counter.
     */
    protected void handleRangeResult(Context context, int rssi, BeaconRecord parsed, Beacon beacon) {
        // is signal strength inside hover range when compared of expected RSSI at 1m.
        if (rssi > parsed.rssi1m) {
            handleBeaconRange(context, rssi, beacon);
        } else {
            resetBeaconState(beacon);
        }
    }

    /**
     * Counter 0 is the reset value. The stamp is written only when the counter changes, so
     * repeated weak readings keep the time of the first reset.
     */
    private void resetBeaconState(Beacon beacon) {
        if (beacon.getCounter() != 0) {
            beacon.setCounter(0);
            beacon.setLastUpdate(mTimeSource.now());
        }
    }

    /**
     * Null intents and intents without an action are ignored before any VisitManager is created.
     */
    private void handleNfcIntent(Intent intent) {
        if(intent == null) return;
        if(intent.getAction() == null) return;

        VisitManager vm = new VisitManager(mContext, ProximityManager.getInstance());
        vm.handleIntent(intent);
    }

    /**
     * Adds the beacon once for each fence id, so with three fences the cache receives three
     * entries. Nothing is added when the store-status check or the network policy check fails.
     */
    private void notifyBeaconScanCache(Beacon beacon) {
        if (hasScanPermissions() && isNetworkAvailable()) {
            for (String fenceId : FenceStore.getInstance(mContext).getFenceIds()) {
                BeaconScanCache.getInstance().add(fenceId, beacon);
            }
        }
    }

    /**
     * Follows the same rule as notifyBeaconScanCache, for Wi‑Fi scan results.
     */
    void notifyWifiScanCache(WifiScanResult scanResult) {
        if (hasScanPermissions() && isNetworkAvailable()) {
            for (String fenceId : FenceStore.getInstance(mContext).getFenceIds()) {
                WifiScanCache.getInstance().add(fenceId, scanResult);
            }
        }
    }

    /**
     * Updates the pre-shared key of every saved configuration whose SSID equals network.getSsid().
     * Only when none matches does it add a new configuration; enableNetwork(id, true) then also
     * disables the other saved networks. Passwords are wrapped in double quotes, so secret becomes
     * "secret".
     */
    void connectToNetwork(WifiNetwork network) {
        boolean found = false;
        if (mWifiManager == null) {
            return;
        }
        // getConfiguredNetworks can return null, for example while Wi‑Fi is off, so the loop uses
        // an empty list instead.
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configuredNetworks != null ? configuredNetworks : new ArrayList<WifiConfiguration>()) {
            if (configuration.SSID.equals(network.getSsid())) {
                configuration.SSID = network.getSsid();
                configuration.preSharedKey = "\"" + network.getPassword() + "\"";
                mWifiManager.updateNetwork(configuration);
                found = true;
            }
        }

        // In the non-WPA branch, Wi‑Fi is switched on and the configuration is saved before
        // enableNetwork is called. The WPA branch adds and enables the network only.
        if (!found) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = "\"" + network.getSsid() + "\"";
            String key = "\"" + network.getPassword() + "\"";

            if (network.getSecurityType() == 1) {
                // WPA network
                configuration.preSharedKey = key;
                configuration.status = WifiConfiguration.Status.ENABLED;
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                int networkId = mWifiManager.addNetwork(configuration);
                if (ProximityManager.debug) {
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                }
                boolean enabled = mWifiManager.enableNetwork(networkId, true);
                if (ProximityManager.debug) {
                    Log.d("ProximitySDK", "enableNetwork returned " + enabled);
                }
            } else {
                // WEP network
                configuration.status = WifiConfiguration.Status.DISABLED;
                configuration.priority = 40;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.wepKeys[0] = key;
                configuration.wepTxKeyIndex = 0;

                mWifiManager.setWifiEnabled(true);
                int networkId = mWifiManager.addNetwork(configuration);
                if (ProximityManager.debug) {
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                }
                boolean saved = mWifiManager.saveConfiguration();
                if (ProximityManager.debug) {
                    Log.d("ProximitySDK", "saveConfiguration returned " + saved);
                }
                boolean enabled = mWifiManager.enableNetwork(networkId, true);
                if (ProximityManager.debug) {
                    Log.d("ProximitySDK", "enableNetwork returned " + enabled);
                }
            }
        }
    }

    /**
     * Looks up the parsed beacon by uuid, major and minor, then takes one of four paths. An
     * unknown beacon is built from the scan and the current location, and is enabled only if the
     * scan control matches its uuid. An enabled beacon only refreshes its rssi and state. A stale
     * beacon is refreshed and may be enabled again. Any other known beacon runs the state
     * transitions below. From the legacy callback each call runs on its own thread, so calls can
     * overlap.
     */
    void onBleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

        ProximityManager globalData = ProximityManager.getInstance();

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "BeaconScan: scanned device " + device.getAddress() + " RSSI = " + String.valueOf(rssi) + " Scanrecord " + Arrays.toString(scanRecord));
            Log.i("ProximitySDK", "BeaconScan: name =" + device.getName() + " Type = " + device.getType() + " toString " + device.toString());

        }

        // A null or unrecognised record yields null, and such an advertisement is dropped without
        // touching the store.
        BeaconRecord parsed = parseScanRecord(scanRecord);

        if (parsed != null) {

            Beacon beacon = BeaconStore.getInstance(mContext).findBeacon(parsed.uuid, parsed.major, parsed.minor);

            mTimeSource.refresh();
            if (beacon == null) {
                Beacon newBeacon = new Beacon(parsed.uuid, parsed.major, parsed.minor, device.getName(), parsed.rssi1m);

                newBeacon.setRssi(rssi);
                newBeacon.setStateTime(mTimeSource.now());
                newBeacon.setState(globalData.getDefaultState());
                newBeacon.setData(scanRecord);
                newBeacon.setMetadata(device.getAddress());

                // Latitude and longitude go to map Y and map X. Altitude, speed and bearing are
                // copied only when the location reports them.
                Location loc = getLocation();

                if (loc != null) {
                    newBeacon.setMapY(loc.getLatitude());
                    newBeacon.setMapX(loc.getLongitude());

                    if (loc.hasAltitude()) newBeacon.setDistance(loc.getAltitude());
                    if (loc.hasSpeed()) newBeacon.setAverageRssi(loc.getSpeed());
                    if (loc.hasBearing()) newBeacon.setMaxRssi(loc.getBearing());

                    newBeacon.setEnterTime(loc.getTime());
                    newBeacon.setAccuracy(loc.getAccuracy());
                }

                newBeacon.setHoverStart(mTimeSource.now());

                BeaconStore.getInstance(mContext).addOrUpdateBeacon(newBeacon);

                // A matching beacon starts discovery on a separate thread. A non-matching one
                // stays in the store, stamped only with firstSeen.
                if (mBLEScanControl.matchesBeaconUuid(newBeacon)) {
                    newBeacon.setEnabled(true);

                    BeaconDiscoveryTrigger beaconRangeTask = new BeaconDiscoveryTrigger(this, newBeacon);
                    Thread beaconRangeRunner = new Thread(beaconRangeTask);

                    beaconRangeRunner.start();
                } else {
                    if (ProximityManager.debug)
                        Log.i("ProximitySDK", "New Beacon found but not in uuid list. " + newBeacon.getUuid());
                    newBeacon.setFirstSeen(mTimeSource.now());
                    BeaconStore.getInstance(mContext).updateBeacon(newBeacon);
                }

            } else if (beacon.isEnabled()) {
                // An enabled beacon gets no state transitions or range handling here beyond the
                // rssi check at the end.
                beacon.setRssi(rssi);
                beacon.setStateTime(mTimeSource.now());
                beacon.setState(globalData.getDefaultState());

                BeaconStore.getInstance(mContext).updateBeacon(beacon);

            } else if (beacon.isStale()) {
                // A stale beacon is refreshed and saved before the uuid check decides whether it
                // is enabled again.
                beacon.setRssi(rssi);
                beacon.setStateTime(mTimeSource.now());
                beacon.setState(globalData.getDefaultState());

                BeaconStore.getInstance(mContext).updateBeacon(beacon);

                if (mBLEScanControl.matchesBeaconUuid(beacon)) {
                    beacon.setEnabled(true);

                    BeaconDiscoveryTrigger beaconRangeTask = new BeaconDiscoveryTrigger(this, beacon);
                    Thread beaconRangeRunner = new Thread(beaconRangeTask);

                    beaconRangeRunner.start();
                } else {
                    if (ProximityManager.debug)
                        Log.i("ProximitySDK", "Existing beacon found but not in uuid list. " + beacon.getUuid());
                    beacon.setFirstSeen(mTimeSource.now());
                    BeaconStore.getInstance(mContext).updateBeacon(beacon);
                }
            } else {
                // A known beacon that is neither enabled nor stale gets fresh stamps and location
                // data, and then the state switch below.
                mTimeSource.refresh();
                beacon.setStateTime(mTimeSource.now());
                beacon.setRssi(rssi);

                Location loc = getLocation();

                if (loc != null) {
                    beacon.setMapY(loc.getLatitude());
                    beacon.setMapX(loc.getLongitude());
                    beacon.setEnterTime(loc.getTime());
                    beacon.setAccuracy(loc.getAccuracy());
                    if (loc.hasAltitude()) beacon.setDistance(loc.getAltitude());
                    if (loc.hasSpeed()) beacon.setAverageRssi(loc.getSpeed());
                    if (loc.hasBearing()) beacon.setMaxRssi(loc.getBearing());
                }

                beacon.setHoverStart(mTimeSource.now());

                // State 0 stamps a new visit without changing state. State 1 moves to 2 once the
                // dwell time has passed. State 3 moves to 1, records an enter with a fresh visit
                // id, and resets the counter. Other states pass through unchanged.
                switch (beacon.getState()) {
                    case 0: {
                        beacon.setTimestamp(mTimeSource.now());
                        beacon.generateVisitId();
                        break;
                    }
                    case 1: {

                        // getDwellTime() is in ms. For example, dwell 30000 means a visit stamped
                        // at 100000 dwells once now passes 130000. A rank of 0 or less never dwells.
                        if (beacon.getRank() > 0 && mTimeSource.now() - beacon.getTimestamp() > beacon.getDwellTime()) {

                            Event event = beacon.buildEvent(mContext, EventType.DWELL_EVENT);

                            beacon.setState(2);

                            if (event != null) {
                                VisitTracker tracker = createVisitTracker(mContext);
                                tracker.recordEvent(2, beacon, event);

                                event.setLastShown(mContext, mTimeSource.now());
                                beacon.replaceEvent(EventType.DWELL_EVENT, event);
                            }

                            mTrackingRunnable.track(mContext, beacon, TrackingEvent.swBleDwell);

                        }

                        break;
                    }
                    case 3: {

                        Event event = beacon.buildEvent(mContext, EventType.ENTER_EVENT);

                        beacon.setState(1);

                        mTimeSource.refresh();
                        beacon.setTimestamp(mTimeSource.now());
                        beacon.generateVisitId();
                        // The valid count restarts at the manager's missed-scan limit on each
                        // enter.
                        beacon.setValidCount(globalData.getMissedScanLimit());
                        beacon.setCounter(0);

                        if (event != null) {
                            VisitTracker tracker = createVisitTracker(mContext);
                            tracker.recordEvent(1, beacon, event);

                            mTimeSource.refresh();

                            event.setLastShown(mContext, mTimeSource.now());
                            beacon.replaceEvent(EventType.ENTER_EVENT, event);
                        }

                        mTrackingRunnable.track(mContext, beacon, TrackingEvent.swBleEnter);

                        break;
                    }
                }
                // Saved and passed to the scan caches whatever branch the switch took.
                BeaconStore.getInstance(mContext).updateBeacon(beacon);

                notifyBeaconScanCache(beacon);
            }

            // Null on a first sighting, so range and hover handling start from the second
            // advertisement of a beacon.
            if (beacon != null) {
                handleRangeResult(mContext, rssi, parsed, beacon);
            }
        }
    }

    /**
     * A factory, so a subclass can supply its own tracker. Each recorded event gets a new tracker.
     */
    @NonNull
    protected VisitTracker createVisitTracker(Context context) {
        return new VisitTracker(context);
    }

    /**
     * Also called in checkAppVersion, so each version check gets its own clock.
     */
    protected TimeSource createTimeSource() {
        return new TimeSource();
    }

    /**
     * Steps the hover counter. At 0, markOutside sets it to 1 and stamps lastUpdate. At 1, once
     * more than the hover time has passed since that stamp, handleHover sets it to 2. At 2 nothing
     * happens until resetBeaconState returns it to 0. Example: hover time 5000 and a stamp at
     * 20000; a reading at 24000 waits, and one at 26000 fires the hover.
     */
    private void handleBeaconRange(Context context, int rssi, Beacon beacon) {

		/*
		 *  The beacon is within hover range. Check it's state. If it's idle to hovering
		 */
        if (beacon.getCounter() == 1) {
            mTimeSource.refresh();

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "handleInsideHoverRange now = " + mTimeSource.now());
                Log.i("ProximitySDK", "handleInsideHoverRange start = " + beacon.getLastUpdate());
                Log.i("ProximitySDK", "handleInsideHoverRange diff = " + (mTimeSource.now() - beacon.getLastUpdate()));
                Log.i("ProximitySDK", "handleInsideHoverRange hovertime = " + beacon.getHoverTime());
                Log.i("ProximitySDK", "handleInsideHoverRange rssi = " + rssi);
            }

            // wait until the hover time expires
            if (mTimeSource.now() - beacon.getLastUpdate() > beacon.getHoverTime()) {
                handleHover(context, rssi, beacon);

            }
        } else if (beacon.getCounter() == 0) {
            markOutside(beacon);
        }
    }

    /**
     * Both bounds are strict. Example: with an enter minimum of -80 and a maximum of -20, -70
     * passes while -80 and -20 fail.
     */
    boolean isRssiInRange(int rssi) {

        return (rssi > ProximityManager.getInstance().getEnterMinRssi() && rssi < ProximityManager.getInstance().getMaxRssi());
    }

    private void handleHover(Context context, int rssi, Beacon beacon) {

        Event ev = beacon.buildEvent(context, EventType.HOVER_EVENT);

        // The counter is set to 2 before tracking, so further in-range readings cannot fire a
        // second hover until a reset.
        beacon.setCounter(2);
        mTimeSource.refresh();
        beacon.setStateTime(mTimeSource.now());
        if (ev != null) {
            VisitTracker tracker = createVisitTracker(context);
            tracker.recordEvent(4, beacon, ev);

            ev.setLastShown(context, mTimeSource.now());
            beacon.replaceEvent(EventType.HOVER_EVENT, ev);
        }

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "Hovering Triggered: RSSI = " + String.valueOf(rssi));
        }

        mTrackingRunnable.track(context, beacon, TrackingEvent.swBleHover);

    }

    /**
     * Uses the same strict bounds as isRssiInRange, with the hover minimum as the lower bound.
     */
    boolean isRssiInHoverRange(int rssi) {
        return (rssi > ProximityManager.getInstance().getHoverMinRssi() && rssi < ProximityManager.getInstance().getMaxRssi());
    }

    /**
     * Saves the counter change and the new stamp to the beacon store.
     */
    private void markOutside(Beacon beacon) {
        beacon.setCounter(1);
        mTimeSource.refresh();
        beacon.setLastUpdate(mTimeSource.now());

        BeaconStore.getInstance(mContext).updateBeacon(beacon);

    }

    /**
     * Returns null for a null record or for a record that matches neither format. An Eddystone
     * record with a frame type other than 0, or with fewer than 29 bytes, also returns null.
     */
    private BeaconRecord parseScanRecord(byte[] scanRecord) {

        StringBuilder uuidString;
        String uuidContent;
        String major;
        String minor;
        byte power;
        BeaconRecord result = null;

        if (scanRecord == null) {
            return null;
        }

        if (isIBeacon(scanRecord)) {

            uuidString = new StringBuilder();
            // Bytes 9 to 24 form the uuid. Negative bytes are masked into 0 to 255 so each prints
            // as two hex digits, so -1 becomes "ff".
            int beaconSize = 16;
            for (int i = 0; i < beaconSize; i++) {
                int firstByte = scanRecord[i + 9];
                if (firstByte < 0) {
                    firstByte = firstByte & 0xff;
                }
                uuidString.append(String.format("%02x", firstByte));
            }

            // For a negative byte, Java's %x adds 256 first, so each byte still gives two hex
            // digits. Bytes 0x01 and 0x02 give "0102", which parses to 258.
            major = String.format("%02x", scanRecord[25]);
            major = major + String.format("%02x", scanRecord[26]);

            minor = String.format("%02x", scanRecord[27]);
            minor = minor + String.format("%02x", scanRecord[28]);

            // The signed byte is kept as it is, so 0xC5 is stored as -59.
            power = scanRecord[29];

            uuidContent = uuidString.toString();
            int intMajor = Integer.parseInt(major, 16);
            int intMinor = Integer.parseInt(minor, 16);

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "BeaconScan: uuid = " + uuidContent + " major = " + Integer.toString(intMajor) + " minor = " + Integer.toString(intMinor) + " rssi_1m = " + power);
            }

            // Sixteen bytes at two hex digits each give 32 characters.
            if (uuidContent.length() == 32) {
                result = new BeaconRecord(uuidContent, intMajor, intMinor, power);
            } else {
                return null;
            }
        } else if (isEddystone(scanRecord)) {

            // if uid beacon frame type
            switch (getEddystoneFrameType(scanRecord)) {

                case 0x00: {
                    if (scanRecord.length < 29) {
                        break;
                    }
                    // After parsing, control falls into default, which only breaks.
                    result = parseEddystoneFrame(scanRecord);
                    int intMajor = result.major;
                    int intMinor = result.minor;

                    if (ProximityManager.debug) {
                        Log.i("ProximitySDK", "BeaconScan: EddyStone uuid = " + result.uuid + " major = " + Integer.toString(intMajor) + " minor = " + Integer.toString(intMinor) + " rssi_1m = " + result.rssi1m);
                    }
                }

                default:
                    break;
            }

        }
        return result;
    }

    /*
	 * Check if we need to update our version on the server.  This happens when the app is updated and
	 * the application code checks for an update and notifies the server if the version has changed.
	 */

    protected void checkAppVersion(Context context) {
        // The version key is the package name, "_", and the app identifier, for example "pkg_42".
        // Any difference from the stored key, including no stored key at all, sends install
        // tracking and stores the new key.
        ProximityManager globalData = ProximityManager.getInstance();
        String version = context.getPackageName() + "_" + globalData.getAppIdentifier(context);
        String ver = readVersion(context);

        if (!version.equals(ver)) {

            sendInstallTrackEvent();
            writeVersion(context, version);

            TimeSource timeSource = createTimeSource();

            // Determine if first install or app upgrade
            timeSource.refresh();
            // readVersion returns an empty string when nothing could be read, and that case also
            // stores the first-install time. Every change stores the upgrade time.
            if (ver.equals("")) {
                // First install date
                globalData.storeSetting(context, "sw_instm", String.valueOf(timeSource.now()));
            }
            // App upgrade date
            globalData.storeSetting(context, "sw_ugdtm", String.valueOf(timeSource.now()));

        }
    }

    /**
     * Appends ":" and the current milliseconds before saving. Example: "granted" at 1700 becomes
     * "granted:1700" and returns ["granted", "1700"]. A value that itself contains ":" splits into
     * more parts. A save failure returns ["", "0"].
     */
    final String[] writePermissionString(Context context, String value) {

        String[] result;

        value = value + ":" + String.valueOf(System.currentTimeMillis());

        try {
            new PreferenceStore(context).save("sw_perm", value);
            result = value.split(":");
        } catch (Exception e) {

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "writePermissoinString failed. " + e.getMessage());
            }
            result = new String[]{"", "0"};
        }

        return result;
    }

    /**
     * Failures are only logged, so after a failed write the next checkAppVersion sees a change
     * again and sends install tracking again.
     */
    private void writeVersion(Context context, String version) {
        try {
            new PreferenceStore(context).save("sw_ver", version);
        } catch (Exception e) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "WriteVersion failed. " + e.getMessage());
            }
        }

    }

    /**
     * A ClassNotFoundException is treated as "no version yet". Any failure returns the initial
     * empty string.
     */
    private String readVersion(Context context) {
        String value = "";
        try {
            PreferenceStore prefs = new PreferenceStore(context);
            value = (String) prefs.load("sw_ver");
        } catch (ClassNotFoundException e) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "readVersion. Version not yet set");
            }
        } catch (Exception e) {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "readVersion failed. " + e.getMessage());
            }
        }
        return value;
    }

    String[] readPermissionString(Context context) {

        String[] result;

        String value = "";
        try {
            PreferenceStore prefs = new PreferenceStore(context);
            value = (String) prefs.load("sw_perm");
            // Splits on ":" in the same format writePermissionString saves. Any failure, including
            // a null stored value, falls back to ["", "0"].
            result = value.split(":");
        } catch (Exception e) {

            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "readPermissionString failed. " + e.getMessage());
            }
            result = new String[]{"", "0"};
        }
        return result;
    }

    /**
     * Posts to the shared location handler, so the stop check runs on that handler's thread
     * instead of the caller's.
     */
    protected void postStopLocationUpdate() {
        mLocationUpdateHandler.post(mStopTriggerLocationUpdate);
    }

    /**
     * Posts to the same shared handler, so the start runs on that handler's thread.
     */
    protected void postLocationUpdate() {
        mLocationUpdateHandler.post(mTriggerLocationUpdate);
    }

    /**
     * Each call starts a new thread for the install task.
     */
    protected void sendInstallTrackEvent() {

        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "Sending Intall track event.");
        }

        InstallTrackTask installTrackThread = new InstallTrackTask(this);
        Thread runner = new Thread(installTrackThread);
        runner.start();

    }

    /**
     * Each call starts a new thread. onConnected calls it on every connection.
     */
    protected void sendAppStartTrackEvent() {
        if (ProximityManager.debug) {
            Log.i("ProximitySDK", "Sending App Start track event.");
        }

        TrackingStarter appStartTrackThread = new TrackingStarter(this);
        Thread runner = new Thread(appStartTrackThread);
        runner.start();

    }

    /*
	  * Scan Stopped and Restart Runnables standardize the handling of stopping and starting
	  * different scan plaforms.
	  * Divide them up for easier naming
	  */

    private Runnable legacyScanStopped = new Runnable() {
        // Passed to BleScanControl as the stop action before API 21. It asks for a restart 5000 ms
        // later.
        @Override
        public void run() {
            if (ProximityManager.debug) {
                Log.i("ProximitySDK", "Legacy Scan Stopped.  Scheduling scan restart");
            }
            mBLEScanControl.scheduleScanStart(5000);// try in 5 seconds.
        }
    };

    /**
     * Passed to every BleScanCallback that scanRestart creates. It also asks for a restart 5000 ms
     * later.
     */
    Runnable scanStopped = new Runnable() {
        @Override
        public void run() {
            if (ProximityManager.debug) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Log.i("ProximitySDK", "Legacy Scan Stopped.  Scheduling scan restart");
                } else {
                    Log.i("ProximitySDK", "Scan Stopped.  Scheduling scan restart");
                }
            }
            mBLEScanControl.scheduleScanStart(5000);// try in 5 seconds.
        }
    };

    /**
     * The restart action stops and clears any running API 21+ scan, re-enables the scan control,
     * then starts a new scan on a new thread. On 21 and later it uses the default adapter's LE
     * scanner with a new callback tied to scanStopped. On 19 and 20 it uses the stored adapter's
     * legacy scan. Below 19 nothing starts.
     */
    private Runnable scanRestart = new Runnable() {
        @Override
        public void run() {

            if (ProximityManager.debug) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Log.i("ProximitySDK", "Legacy Scan Restarting. mBLEScanControl.enableScanning()");
                } else {
                    Log.i("ProximitySDK", "Scan Restarting. mBLEScanControl.enableScanning()");
                }
            }

            if (mBTScanCallback != null) {
                mBluetoothLeScanner.stopScan(mBTScanCallback);
                mBTScanCallback = null;
                mBluetoothLeScanner = null;
            }

            mBLEScanControl.enableScanning();

            if (mBluetoothLeScanner == null) {

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                // Assigned on the worker thread. stopBleScan and the next restart
                                // read these same fields.
                                mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                                mBTScanCallback = new BleScanCallback(scanStopped, mContext);
                                mBluetoothLeScanner.startScan(mBTScanCallback);
                            } else {

                                mBluetoothAdapter.startLeScan(mLeScanCallback);// start BLE scanning
                            }
                        }
                    }
                });

                thread.start();

            }
        }
    };

    /**
     * Every legacy scan result is forwarded to onBleScanResult on a new thread.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(
                final BluetoothDevice device,
                final int rssi,
                final byte[] scanRecord) {

            // Note: what happens when we get another scan call back before the first onScanResult has finished processing (time is on it's side)

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    onBleScanResult(device, rssi, scanRecord);
                }
            });

            thread.start();

        }

    };
}
