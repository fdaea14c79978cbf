package com.talnodor.android.beacon.detector;

import org.json.JSONArray;

/**
 * The RSSI readings of one beacon since it entered, oldest first.
 */
class BISDetectorRSSICollector {

    private final JSONArray rssiValues = new JSONArray();

    /**
     * Both methods lock the collector, so a reading never lands while the array is being
     * serialised.
     */
    synchronized void add(int rssi) {
        rssiValues.put(rssi);
    }

    synchronized String toJson() {
        return rssiValues.toString();
    }

}
