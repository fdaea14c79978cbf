package com.talnodor.android.beacon.detector;

/**
 * Told by BISDetectorManager when the server has accepted a beacon enter or exit.
 */
interface BISDetectorInternalDelegate {

    /**
     * Implemented by BISDetector, which passes the id on to the application's delegate.
     */
    void onBeaconEnter(String beaconId);

    void onBeaconExit(String beaconId);

}
