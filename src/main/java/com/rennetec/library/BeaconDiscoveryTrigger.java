/*
 * Handles one sighting of a beacon. It reloads the beacon through ProviderStatusUpdater, queues
 * the next beacon scan, and then either records an entry or only refreshes the beacon's timing. An
 * entry sets state 1, stamps the state and enter times, opens a new visit id, records and stores
 * an ENTER event when one is built, saves the beacon and sends an swBleEnter tracking call. Any
 * other sighting only updates the state time, last-seen time and valid count before saving. The
 * service's time source is refreshed before its now() values are read.
 */
package com.rennetec.library;

import android.util.Log;

public class BeaconDiscoveryTrigger
        implements Runnable {
    final ProximityService service;
    /**
     * run() never changes this field directly; every change goes to the beacon returned by
     * refreshBeacon, and that object is what gets saved.
     */
    private Beacon beacon;

    BeaconDiscoveryTrigger(ProximityService paramProximityService, Beacon paramBeacon) {
        this.service = paramProximityService;
        this.beacon = paramBeacon;
    }

    @Override
    public void run() {
        if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", "mTriggerBeaconDiscovery - starting.");
        }
        ProximityManager localProximityManager = ProximityManager.getInstance();
        Beacon localBeacon = new ProviderStatusUpdater(this.service.mContext).refreshBeacon(this.beacon);
        // The next scan is scheduled before the state is checked, so it is queued even when this
        // sighting changes nothing.
        this.service.mTrackingRunnable.scheduleBeaconScan(localProximityManager.getBeaconScanTime());
        localBeacon.setValidating(false);
        int i = localBeacon.getState();
        // a valid beacon that was unknown or exited is (re)entered
        if ((localBeacon.getValidCount() > 0) && ((i == 0) || (i == 3))) {
            localBeacon.setState(1);
            this.service.mTimeSource.refresh();
            localBeacon.setStateTime(this.service.mTimeSource.now());
            EventType localEventType = EventType.ENTER_EVENT;
            localBeacon.setEnterTime(this.service.mTimeSource.now());
            localBeacon.generateVisitId();
            // Both branches reset the valid count to the missed-scan limit, so a fresh sighting
            // restores the full allowance; with a limit of 3, the count goes back to 3.
            localBeacon.setValidCount(localProximityManager.getMissedScanLimit());
            Event localEvent = localBeacon.buildEvent(this.service.mContext, localEventType);
            // The event is recorded with code 1 and stored on the beacon only when buildEvent
            // returns one; the state change, save and tracking call happen either way.
            if (localEvent != null)
            {
                this.service.createVisitTracker(this.service.mContext).recordEvent(1, localBeacon, localEvent);
                localEvent.setLastShown(this.service.mContext, this.service.mTimeSource.now());
                localBeacon.replaceEvent(localEventType, localEvent);
            }
            BeaconStore.getInstance(this.service.mContext).updateBeacon(localBeacon);
            this.service.mTrackingRunnable.track(this.service.mContext, localBeacon, TrackingEvent.swBleEnter);
        } else {
            this.service.mTimeSource.refresh();
            localBeacon.setStateTime(this.service.mTimeSource.now());
            localBeacon.setValidCount(localProximityManager.getMissedScanLimit());
            localBeacon.setLastSeen(this.service.mTimeSource.now());
            BeaconStore.getInstance(this.service.mContext).updateBeacon(localBeacon);
        }
    }
}
