package com.talnodor.android.beacon.detector;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

import org.altbeacon.beacon.Beacon;

/**
 * Calls of the BIS server: a beacon enter or exit is a GET carrying the beacon's data, its RSSI
 * history and a location fix. The system property "bis.server.url" replaces the server's URL.
 */
class BISDetectorREST {

    private static final String TAG = "BIS_REST";
    private static final String SERVER_URL = "https://api.talnodor.com/bis/v1";

    static String apiKey;

    static String getAuthorizationHeader() {
        // HTTP Basic with the API key as user and an empty password, e.g. key abc gives "Basic
        // YWJjOg=="; NO_WRAP keeps the header on one line.
        return "Basic " + Base64.encodeToString((apiKey + ":").getBytes(), Base64.NO_WRAP);
    }

    static String notifyAboutBeaconEnter(Beacon beacon) {
        return notifyAboutBeacon("enter", beacon);
    }

    static String notifyAboutBeaconExit(Beacon beacon) {
        return notifyAboutBeacon("exit", beacon);
    }

    private static String notifyAboutBeacon(String event, Beacon beacon) {
        try {
            String uniqueId = BISDetectorManager.uniqueIdentifierForBeacon(beacon);
            // When set, the system property replaces the base URL; the event becomes the last path
            // segment, e.g. .../beacons/enter.
            Uri.Builder url = Uri.parse(System.getProperty("bis.server.url", SERVER_URL) + "/beacons/" + event).buildUpon();
            url.appendQueryParameter("uniqueId", uniqueId);
            for (Map.Entry<String, String> entry : BISDetectorManager.collectBeaconInfo(beacon).entrySet()) {
                // Null fields are left out of the query rather than sent empty.
                if (entry.getValue() != null) {
                    url.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            String rssi = BISDetectorManager.getBeaconRssiJson(beacon);
            if (rssi != null) {
                // Sent only when the beacon has an RSSI history.
                url.appendQueryParameter("rssi", rssi);
            }
            // The fix is looked up by the beacon's unique id; without one the coordinates are left
            // out.
            Location location = BISLocationListener.getLocationByBeaconId(uniqueId);
            if (location != null) {
                url.appendQueryParameter("latitude", Double.toString(location.getLatitude()));
                url.appendQueryParameter("longitude", Double.toString(location.getLongitude()));
                url.appendQueryParameter("accuracy", Float.toString(location.getAccuracy()));
            }
            // get() blocks the calling thread until the request finishes; on the main thread this
            // would freeze the UI.
            return new BISDetectorAsyncRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url.build().toString()).get();
        } catch (Exception e) {
            Log.e(TAG, "Failed to notify about beacon " + event + ": " + e.getMessage());
            // null on any failure, so callers must handle a null reply.
            return null;
        }
    }

}
