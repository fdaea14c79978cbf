package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the BIS beacon detector: ranges all beacons, reports each one's enter and exit to
 * the BIS server and tells the application's delegate.
 */
public class BISDetector implements BISDetectorInternalDelegate {

    private static final String TAG = "BIS_DETECTOR";

    static Context context;

    private static final BISDetector instance = new BISDetector();
    private static BISDetectorManager manager;
    private static BISDetectorDelegate appDelegate;

    /**
     * @param apiKey the BIS API key, required
     * @param ctx the application context
     * @param delegate the application's callbacks, may be null
     */
    public static void configure(String apiKey, Context ctx, BISDetectorDelegate delegate) {
        // Without a key nothing changes: an earlier key, context and delegate stay.
        if (apiKey == null || apiKey.length() == 0) {
            Log.e(TAG, "An API key is required, the detector is not started");
            return;
        }
        BISDetectorREST.apiKey = apiKey;
        context = ctx;
        appDelegate = delegate;
        BISDetectorManager.setDelegate(instance);
        // One manager per process; a later configure reuses it and initialises it again with the
        // new context.
        if (manager == null) {
            manager = new BISDetectorManager();
        }
        if (!manager.setContextAndInit(ctx)) {
            Log.e(TAG, "Beacon detection could not start");
        }
    }

    @Override
    public void onBeaconEnter(String beaconId) {
        // Forwarded only when the application gave a delegate; with null the callback goes
        // nowhere.
        if (appDelegate != null) {
            appDelegate.onBeaconEnter(beaconId);
        }
    }

    @Override
    public void onBeaconExit(String beaconId) {
        if (appDelegate != null) {
            appDelegate.onBeaconExit(beaconId);
        }
    }

}
