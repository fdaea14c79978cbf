package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

/**
 * "Stopping" here never removes updates; it re-registers the listener with the secondary request.
 * With no listener or no secondary request it does nothing, and any earlier primary request stays.
 */
class LocationUpdateStopper
        implements Runnable {
    final ProximityService service;

    LocationUpdateStopper(ProximityService paramProximityService) {
        this.service = paramProximityService;
    }

    @Override
    public void run() {
        if (this.service.locationListener != null) {
            // The location read only feeds the debug log.
            Location localLocation = this.service.locationListener.getLastKnownLocation();
            if ((ProximityManager.debugLogging) && (localLocation != null)) {
                Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation %f %f %f #fences %d", new Object[]{Double.valueOf(localLocation.getLatitude()), Double.valueOf(localLocation.getLongitude()), Float.valueOf(localLocation.getAccuracy()), Integer.valueOf(FenceStore.getInstance(this.service.context).getFenceCount())}));
            } else if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation unknown #fences %d", new Object[]{Integer.valueOf(FenceStore.getInstance(this.service.context).getFenceCount())}));
            }
            // fall back to the secondary (less demanding) request
            if (this.service.secondaryLocationRequest != null) {
                if (ProximityManager.debugLogging) {
                    SdkLog.log(this.service.context, "ProximitySDK", String.format(Locale.US, "mStopTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", new Object[]{Integer.valueOf(this.service.secondaryLocationRequest.getPriority()), Long.valueOf(this.service.secondaryLocationRequest.getInterval()), Long.valueOf(this.service.secondaryLocationRequest.getFastestInterval())}));
                }
                LocationRequestHelper.requestUpdates(this.service.context, this.service.secondaryLocationRequest, this.service.locationListener);
            }
        }
    }
}
