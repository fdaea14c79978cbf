package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

/**
 * Chooses which location request to register: the primary locationRequest while any fence is below
 * the radius limit, otherwise secondaryLocationRequest.
 */
class LocationUpdateTrigger implements Runnable {

    final ProximityService service;

    LocationUpdateTrigger(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The last known location only feeds the debug log; null prints "unknown".
        Location localLocation = this.service.locationListener.getLastKnownLocation();
        if ((ProximityManager.debugLogging) && (localLocation != null)) {
            Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d", new Object[]{Double.valueOf(localLocation.getLatitude()), Double.valueOf(localLocation.getLongitude()), Float.valueOf(localLocation.getAccuracy()), Integer.valueOf(FenceStore.getInstance(this.service.context).getFenceCount())}));
        } else if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d", new Object[]{Integer.valueOf(FenceStore.getInstance(this.service.context).getFenceCount())}));
        }
        // There is no cross-fallback. If the chosen request is null, nothing is requested and
        // whatever was registered before stays.
        if (FenceStore.getInstance(this.service.context).hasFenceBelowRadiusLimit()) {
            if (this.service.locationRequest != null) {
                if (ProximityManager.debugLogging) {
                    SdkLog.log(this.service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.locationRequest.getPriority()), Long.valueOf(this.service.locationRequest.getInterval()), Long.valueOf(this.service.locationRequest.getFastestInterval())}));
                }
                LocationRequestHelper.requestUpdates(this.service.context, this.service.locationRequest, this.service.locationListener);
            }
        } else if (this.service.secondaryLocationRequest != null) {
            if (ProximityManager.debugLogging) {
                SdkLog.log(this.service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.secondaryLocationRequest.getPriority()), Long.valueOf(this.service.secondaryLocationRequest.getInterval()), Long.valueOf(this.service.secondaryLocationRequest.getFastestInterval())}));
            }
            LocationRequestHelper.requestUpdates(this.service.context, this.service.secondaryLocationRequest, this.service.locationListener);
        }
    }
}
