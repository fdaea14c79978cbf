/*
 * Chooses which location request the service's listener should run under, based on the stored
 * fences. After an optional debug log of the last known position and fence count, it uses
 * mLocationRequest when FenceStore reports a fence below its radius limit, and
 * mSecondaryLocationRequest otherwise. The chosen request goes to LocationUpdates.startUpdates
 * together with mLocationListener.
 */
package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

class LocationUpdateTrigger implements Runnable {

    final ProximityService service;

    LocationUpdateTrigger(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // mLocationListener is dereferenced without a null check, so it must be set before this
        // runs.
        Location localLocation = this.service.mLocationListener.getLastKnownLocation();
        if ((ProximityManager.debugLogging) && (localLocation != null)) {
            Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d", new Object[]{Double.valueOf(localLocation.getLatitude()), Double.valueOf(localLocation.getLongitude()), Float.valueOf(localLocation.getAccuracy()), Integer.valueOf(FenceStore.getInstance(this.service.mContext).getFenceCount())}));
        } else if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d", new Object[]{Integer.valueOf(FenceStore.getInstance(this.service.mContext).getFenceCount())}));
        }
        // The primary request is used only while at least one small fence exists; with no such
        // fence, the secondary request applies.
        if (FenceStore.getInstance(this.service.mContext).hasFenceBelowRadiusLimit()) {
            // When small fences exist but mLocationRequest is null, nothing is requested; this
            // case does not fall back to the secondary request.
            if (this.service.mLocationRequest != null) {
                if (ProximityManager.debugLogging) {
                    ProximityLog.logDebug(this.service.mContext, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.mLocationRequest.getPriority()), Long.valueOf(this.service.mLocationRequest.getInterval()), Long.valueOf(this.service.mLocationRequest.getFastestInterval())}));
                }
                LocationUpdates.startUpdates(this.service.mContext, this.service.mLocationRequest, this.service.mLocationListener);
            }
        } else if (this.service.mSecondaryLocationRequest != null) {
            if (ProximityManager.debugLogging) {
                ProximityLog.logDebug(this.service.mContext, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.mSecondaryLocationRequest.getPriority()), Long.valueOf(this.service.mSecondaryLocationRequest.getInterval()), Long.valueOf(this.service.mSecondaryLocationRequest.getFastestInterval())}));
            }
            // With no small fences and no secondary request, this run requests nothing.
            LocationUpdates.startUpdates(this.service.mContext, this.service.mSecondaryLocationRequest, this.service.mLocationListener);
        }
    }
}
