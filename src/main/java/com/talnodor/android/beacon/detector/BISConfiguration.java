package com.talnodor.android.beacon.detector;

import java.util.HashMap;

/**
 * Detector settings as strings; the scan periods are in milliseconds.
 */
class BISConfiguration {

    private static final HashMap<String, String> values = new HashMap<String, String>();

    static {
        values.put("foregroundBluetoothScanPeriod", "1100");
        // 0 ms between foreground scans means scanning runs without pause in the foreground.
        values.put("foregroundBluetoothBetweenScanPeriod", "0");
        values.put("backgroundBluetoothScanPeriod", "10000");
        // In the background: scan for 10 s, then pause 300 s (5 minutes).
        values.put("backgroundBluetoothBetweenScanPeriod", "300000");
    }

    static String get(String key) {
        // null for a key not set above.
        return values.get(key);
    }

}
