package com.talnodor.android.beacon.detector;

/**
 * The application's callbacks: the server's id of each beacon entered or exited. They arrive on a
 * background thread.
 */
public interface BISDetectorDelegate {

    /**
     * Arrives on a background thread, so views must be touched only after switching to the main
     * thread.
     */
    void onBeaconEnter(String beaconId);

    void onBeaconExit(String beaconId);

}
