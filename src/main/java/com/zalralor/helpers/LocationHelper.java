/*
 * Keeps one process-wide best location fix and passes improvements on to registered listeners. The
 * static initializer subscribes NETWORK_LISTENER and GPS_LISTENER to whichever of those two
 * providers are enabled. Each incoming fix replaces recentLocation only if isBetterLocation
 * prefers it, and every external listener is then called with it. getRecentLocation returns that
 * fix, or falls back to the providers' last known locations before any fix arrives. All state is
 * static and shared by every caller.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.zalralor.events.LocationAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHelper {

	public static final String TAG = LocationHelper.class.getName();
	private static Location recentLocation;
	/**
	 * Shared list rewritten by refreshProviders. It holds enabled providers at class load and all
	 * providers after getRecentLocation's fallback runs.
	 */
	private static List<String> providers = new ArrayList<String>();
	private static List<LocationListener> externalListeners = new ArrayList<LocationListener>();
	private static LocationManager locMgr = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);

	private static final float DISTANCE_THRESHOLD = 10;
	/**
	 * Minimum milliseconds between updates, passed with DISTANCE_THRESHOLD metres to
	 * requestLocationUpdates.
	 */
	private static final int GPS_FREQUENCY = 1200000; //20 min.
	private static final int NETWORK_FREQUENCY = 300000; //5 min.
	/**
	 * Window in milliseconds within which two fixes are compared by accuracy instead of by age.
	 */
	private static final int STALE_LOCATION_TIME = 300000; //5 min

	private LocationHelper(){}

	private static LocationListener NETWORK_LISTENER = new LocationAdapter(LocationHelper.class.getSimpleName()) {
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			// The first fix always wins, because recentLocation starts null.
			if ( isBetterLocation(location, recentLocation) ) {
				recentLocation = location;
				L.i(TAG, 
						Strings.build(
								"New network location set; ",
								String.valueOf(externalListeners.size()),
								" external listeners notified; ",
								"location: ",
								latLonString(recentLocation)
								)
						);
				notifyExternalListenersOfNewLocation(recentLocation);
			}
		}
	};

	private static LocationListener GPS_LISTENER = new LocationAdapter(LocationHelper.class.getSimpleName()) {
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			if ( isBetterLocation(location, recentLocation)  ) {
				recentLocation = location;
				L.i(TAG, 
						Strings.build(
								"New GPS location set; ",
								String.valueOf(externalListeners.size()),
								" external listeners notified; ",
								"location: ",
								latLonString(recentLocation)
								)
						);
				notifyExternalListenersOfNewLocation(recentLocation);
			}
		}
	};

	// Runs when the class is first used; init() only forces class loading
	static {
		// requestLocationUpdates without a Looper argument delivers on the calling thread's
		// Looper, so the class must first be touched on a thread that has one, such as the main
		// thread.
		refreshProviders(true);
		if(providers.contains(LocationManager.NETWORK_PROVIDER)) {
			startListeningNetwork();
		}

		if(providers.contains(LocationManager.GPS_PROVIDER)) {
			startListeningGps();
		}
	}
	
	public static void init() {}


	public static Location getRecentLocation() {
		if(recentLocation==null){
			// Passing false lists disabled providers too, so a cached fix from a switched-off
			// provider can still be returned. It also replaces the enabled list stored at class
			// load.
			refreshProviders(false);
			Location l = null;
			for (String provider : providers) {
				// Uses the first provider in getProviders order that has a cached fix. The result
				// is not stored in recentLocation, so the next call searches again.
				l = locMgr.getLastKnownLocation(provider);
				if ( l != null ) {
					L.w(TAG, 
							Strings.build(
									"Recent location null; reverting to last known location: provider=",
									provider,
									", network=",
									latLonString(l)
									)
							);
					break;
				}
			}
			if(l!=null) {
				return l;
			} else {
				L.e(TAG, "Last known location cannot be determined!");
			}
		}
		// Null when no provider has ever produced a fix.
		return recentLocation;
	}

	private static void refreshProviders(boolean enabledOnly) {
		providers.clear();
		providers.addAll(locMgr.getProviders(enabledOnly));
		String type = (enabledOnly ? "Enabled" : "All");
		StringBuilder sb = new StringBuilder(type + " providers: ");
		for (Iterator<String> itr = providers.iterator(); itr.hasNext(); ) {
			sb.append(itr.next());
			if ( itr.hasNext() ) sb.append(", ");
		}
		L.i(TAG, sb.toString());
	}

	/**
	 * @param listener will be called at {@link LocationListener#onLocationChanged(Location)} each time a new, better 
	 * fix is available.  NOTE: it is the responsibility of the listener to have its own minDistance check
	 */
	public static void addListener(LocationListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice until it is removed
		// twice.
		externalListeners.add(listener);
		if(recentLocation != null) {
			L.d(TAG, "Listener added; callback with most recent location: " + latLonString(recentLocation));
			// A new listener hears the current fix at once rather than waiting for the next better
			// one.
			listener.onLocationChanged(recentLocation);
		}
	}

	public static void removeListener(LocationListener listener) {
		externalListeners.remove(listener);
	}


	private static void startListeningGps() {
		locMgr.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 
				GPS_FREQUENCY, 
				DISTANCE_THRESHOLD, 
				GPS_LISTENER
				);
	}

	private static void startListeningNetwork() {
		try {
			locMgr.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					NETWORK_FREQUENCY,
					DISTANCE_THRESHOLD,
					NETWORK_LISTENER
					);
		} catch(IllegalArgumentException e) {
			// When this happens, network updates stay off for the life of the process.
			L.e(TAG, "Network provider not available", e);
		}
	}

	private static void notifyExternalListenersOfNewLocation(Location location) {
		// Listeners must not add or remove listeners inside onLocationChanged, because this
		// ArrayList is iterated directly and fails on modification.
		for (LocationListener listener : externalListeners) {
			listener.onLocationChanged(location);
		}
	}

	/*
	 * Helper methods for weeding out bad updates
	 */

	private static boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetterLocation = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			L.d(TAG, "isBetterLocation() true: currentBestLocation is null");
			isBetterLocation = true;
		} else if(location == null) {
			L.w(TAG, "isBetterLocation() false: new location is null");
			isBetterLocation = false;
		} else { 
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// For example, a fix 6 minutes newer gives timeDelta 360000, which is above 300000, so
			// it wins whatever its accuracy. A fix 6 minutes older loses.
			boolean isSignificantlyNewer = timeDelta > STALE_LOCATION_TIME;
			boolean isSignificantlyOlder = timeDelta < -STALE_LOCATION_TIME;
			boolean isNewer = timeDelta > 0;

			// If it's been more than STALE_LOCATION_TIME since the current location, then use the new location
			if (isSignificantlyNewer) {
				L.i(TAG, "isBetterLocation() true: isSignificantlyBetter");
				isBetterLocation = true;
				// If the new location is more than STALE_LOCATION_TIME older, it must be worse
			} else if (isSignificantlyOlder) {
				L.i(TAG, "isBetterLocation() false: isSignificantlyOlder");
				isBetterLocation = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = Utils.isEqual(location.getProvider(), currentBestLocation.getProvider());

				 // Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					L.i(TAG, "isBetterLocation() true: isMoreAccurate");
					isBetterLocation = true;
				} else if (isNewer && !isLessAccurate) {
					L.i(TAG, "isBetterLocation() true: isNewer && !isLessAccurate");
					isBetterLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					L.i(TAG, "isBetterLocation() true: isNewer && !isSignificantlyLessAccurate && isSameProvider");
					isBetterLocation = true;
				}
			}
		}
		return isBetterLocation;
	}

	public static String latLonString(Location l) {
		return Strings.build(
				"lat=",
				String.valueOf(l.getLatitude()),
				" lon=",
				String.valueOf(l.getLongitude())
				);
	}
}
