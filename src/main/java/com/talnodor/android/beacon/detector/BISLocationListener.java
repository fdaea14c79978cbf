package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitor and manage beacon location updates
 */
class BISLocationListener extends AsyncTask<String, String, Location> implements LocationListener {

    private static final String TAG = "BIS_LOCATION_LISTENER";

    private static final HashMap<String, Location> beaconLocations = new HashMap<>();
    private static Location currentBestLocation;

    private static final long MAX_MONITORING_PERIOD = 1000 * 15; // 15 sec
    private static final int LOCATION_HALF_LIFE = 1000 * 20; // 20 sec

    private static final int GPS_PROVIDER_LOWER_ACCURACY_BOUND = 8; // w/in 8 meters accuracy is good enough
    private static final int GPS_PROVIDER_UPPER_ACCURACY_BOUND = 12; // if we need to turn on network GPS, keep trying until 12 meters

    private static final int NETWORK_PROVIDER_LOWER_ACCURACY_BOUND = 8; // w/in 8 meters accuracy is good enough

    private static volatile boolean isCurrentlyMonitoring = false;
    private static boolean isMonitoringSatelliteGPS = false;
    private static boolean isMonitoringNetworkGPS = false;

    private Context context;
    private LocationManager locationManager;

    BISLocationListener(Context ctx) {
        context = ctx;
    }

    public static void assignLocationToBeaconId(String beaconId) {
        if (locationIsStillValid(currentBestLocation)) {
            setBeaconIdLocation(beaconId, currentBestLocation); // we're done here
        } else {
            setBeaconIdLocation(beaconId, null); // null the location for now
            // Only one monitoring task runs at a time; later ids stay null and are filled in by
            // onPostExecute of the running task.
            if (!isCurrentlyMonitoring) {
                // Clearing the stale fix makes the next reading win isBetterLocation
                // unconditionally.
                currentBestLocation = null; // null out the current best location
                BISLocationListener locationListener = new BISLocationListener(BISDetector.context); // need to instantiate with some context
                locationListener.execute(beaconId); // start asynchronous task to monitor location
            }
        }
    }

    public static Location getLocationByBeaconId(String beaconId) {
        Location location = beaconLocations.get(beaconId);
        // A stored location is handed out only once; a second lookup for the same id falls back to
        // the current best location.
        beaconLocations.remove(beaconId); // remove location from store
        if (location == null && currentBestLocation != null) {
            location = currentBestLocation;
        }
        return location;
    }

    private static void setBeaconIdLocation(String beaconId, Location location) {
        beaconLocations.put(beaconId, location);
    }

    @Override
    protected Location doInBackground(String... beaconId) {
        beginLocationMonitoring(); // start monitoring location updates
        while (isCurrentlyMonitoring) { }; // run in background until done monitoring, must be set to false
        if (currentBestLocation != null) {
            currentBestLocation.toString();
        }
        return currentBestLocation; // store this because onPostExecute also needs access to it
    }

    @Override
    protected void onPostExecute(Location result) {

        try {

            // update all locations that have been introduced during the monitoring process
            for (Map.Entry<String, Location> entry : beaconLocations.entrySet()) {
                String entryBeaconId = entry.getKey();
                Location entryLocation = entry.getValue();
                if (entryLocation == null) {
                    // This replaces the value of an existing key, so it does not change the map's
                    // structure while the entry set is being iterated.
                    setBeaconIdLocation(entryBeaconId, result);
                }
            }

            super.onPostExecute(result);

        } catch (Exception e) {
            Log.e(TAG, "ERROR "+e.getMessage());
        }

    }

    static boolean locationIsStillValid(Location location) {
        boolean isStillValid = false;
        if (location != null) {
            long locTime = location.getTime();
            long currentTime = System.currentTimeMillis();
            // A fix counts as valid for 20 seconds; for example, a fix taken 19,999 ms ago is
            // reused, while one taken 20,000 ms ago starts a new monitoring run.
            if (currentTime - locTime < LOCATION_HALF_LIFE) {
                isStillValid = true;
            }
        }
        return isStillValid;
    }

    void beginLocationMonitoring() {

        try {
				
			 // get a reference to the LocationManager object.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			 
			boolean isGPSRunning = false;
			boolean isNetworkGPSRunning = false;
			try {
                isGPSRunning = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) { }
            try {
                isNetworkGPSRunning = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) { }

            // With neither provider enabled, the flag stays false, so doInBackground returns right
            // away.
            if (!isGPSRunning && !isNetworkGPSRunning) {
                endLocationMonitoring();
            } else {
                isCurrentlyMonitoring = true;
                if (isGPSRunning) {
                    beginSatelliteGPSMonitoring();
                } else {
                    beginNetworkGPSMonitoring();
                }
                monitorLocationUpdates();
            }

        } catch (SecurityException se) {
            Log.e(TAG, "LOCATION EXCEPTION"+se.getMessage());
            endLocationMonitoring();
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION "+e.getMessage());
        }
    }

    void beginSatelliteGPSMonitoring() {
        try {
            // Updates are delivered on the main looper because the background thread is busy
            // spinning and has no looper of its own; a minimum time and distance of 0 ask for
            // every fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            isMonitoringSatelliteGPS = true;
        } catch (SecurityException se) {
            Log.e(TAG, "Failed to monitor satellite GPS: "+se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION "+e.getMessage());
        }
    }

    void beginNetworkGPSMonitoring() {
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
            isMonitoringNetworkGPS = true;
        } catch (SecurityException se) {
            Log.e(TAG, "Failed to monitor network GPS: "+se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION "+e.getMessage());
        }
    }

    void monitorLocationUpdates() {
        Thread monitorTimer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(MAX_MONITORING_PERIOD); // wait period of time for updates
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        monitorTimer.start(); // let timer begin
        try {
            // Blocking here keeps the background thread inside beginLocationMonitoring for the
            // whole period, so the spin loop afterwards only runs once the timer logic has decided
            // whether to stop.
            monitorTimer.join(); // wait for timer to finish
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // unless monitoring has already been stopped, evaluate propriety of halting location monitoring
        if (isCurrentlyMonitoring) {
            // if not yet monitoring via NETWORK and accuracy is still insufficient, add network GPS and keep listening
            if (!isMonitoringNetworkGPS && (currentBestLocation == null || currentBestLocation.getAccuracy() >= GPS_PROVIDER_UPPER_ACCURACY_BOUND)) {
                beginNetworkGPSMonitoring(); // resume monitoring via Network GPS
                if (isMonitoringNetworkGPS) {
                    monitorLocationUpdates(); // and continue to evaluate its accuracy
                } else {
                    endLocationMonitoring(); // network GPS unavailable, stop location monitoring
                }
            } else {
                endLocationMonitoring(); // stop location monitoring
            }
        }
    }

    void endLocationMonitoring() {
        try {
            locationManager.removeUpdates(this);
            isMonitoringSatelliteGPS = false;
            isMonitoringNetworkGPS = false;
            isCurrentlyMonitoring = false;
        } catch (SecurityException se) {
            Log.e(TAG, "FAILED TO END LOCATION MONITORING"+se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION "+e.getMessage());
        }
    }
	

    public void onLocationChanged(Location location) {
        this.makeUseOfNewLocation(location);
    }

    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location; // assign newly acquired location
            // if this provider has fulfilled lower accuracy bounds, include it and stop monitoring
            if ((location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getAccuracy() <= GPS_PROVIDER_LOWER_ACCURACY_BOUND) ||
                    (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) && location.getAccuracy() <= NETWORK_PROVIDER_LOWER_ACCURACY_BOUND)) {
                endLocationMonitoring(); // simply stop listening
            }
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * A provider becoming enabled restarts monitoring with this listener. Monitoring waits out the
     * 15 second timer, so it runs on a thread of its own rather than the main thread.
     */
    public void onProviderEnabled(String provider) {
        new Thread() {
            @Override
            public void run() {
                beginLocationMonitoring();
            }
        }.start();
    }

    public void onProviderDisabled(String provider) {
        endLocationMonitoring();
    }

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A new fix more than 20 seconds older than the current best is rejected whatever its
        // accuracy.
        boolean isSignificantlyOlder = timeDelta < -LOCATION_HALF_LIFE;
        boolean isNewer = timeDelta > 0;

        // If the new location is more than half-life older, it must be worse
        if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        // Determine location quality using a combination of timeliness and accuracy
        boolean isMoreAccurateAndRecent = isMoreAccurate || (isNewer && !isLessAccurate);
        if (isMoreAccurateAndRecent) {
            return true;
        }

        return false;
    }

}
