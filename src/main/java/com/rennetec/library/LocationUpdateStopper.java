/*
 * Ends the high-priority location phase by moving the service's listener onto the secondary
 * location request. Nothing happens when mLocationListener is null. Otherwise it logs the last
 * known position and fence count when debug logging is on, and requests updates with
 * mSecondaryLocationRequest if that request exists.
 */
package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

class LocationUpdateStopper
        implements Runnable {
    final ProximityService service;

    LocationUpdateStopper(ProximityService paramProximityService) {
        this.service = paramProximityService;
    }

    @Override
    public void run() {
        if (this.service.mLocationListener != null) {
            // The last known location may be null, in which case the log reports it as unknown.
            Location localLocation = this.service.mLocationListener.getLastKnownLocation();
            if ((ProximityManager.debugLogging) && (localLocation != null)) {
                Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation %f %f %f #fences %d", new Object[]{Double.valueOf(localLocation.getLatitude()), Double.valueOf(localLocation.getLongitude()), Float.valueOf(localLocation.getAccuracy()), Integer.valueOf(FenceStore.getInstance(this.service.mContext).getFenceCount())}));
            } else if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation unknown #fences %d", new Object[]{Integer.valueOf(FenceStore.getInstance(this.service.mContext).getFenceCount())}));
            }
            // fall back to the secondary (less demanding) request
            if (this.service.mSecondaryLocationRequest != null) {
                if (ProximityManager.debugLogging) {
                    ProximityLog.logDebug(this.service.mContext, "ProximitySDK", String.format(Locale.US, "mStopTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.mSecondaryLocationRequest.getPriority()), Long.valueOf(this.service.mSecondaryLocationRequest.getInterval()), Long.valueOf(this.service.mSecondaryLocationRequest.getFastestInterval())}));
                }
                // No updates are removed here; the switch rests on calling
                // LocationUpdates.startUpdates with the same listener, and with no secondary
                // request this run changes nothing.
                LocationUpdates.startUpdates(this.service.mContext, this.service.mSecondaryLocationRequest, this.service.mLocationListener);
            }
        }
    }
}
