/*
 * Ends the current Bluetooth LE scan and turns missing beacons into exits before the next scan is
 * queued. After refreshing the time source and stopping the scan, it walks every stored beacon and
 * checks only those in state 1 or 2. A beacon with a positive valid count that reports isGone()
 * gets an EXIT event, state 3, a new state time, a reset valid count and a zeroed last-seen time;
 * it is then saved and tracked as swBleExit. The run ends by scheduling the next scan start after
 * the scan interval, which together with the stop scheduled by BluetoothScanStarter keeps the scan
 * cycle running.
 */
package com.rennetec.library;

import android.util.Log;

import java.util.ArrayList;

class BluetoothScanStopper
        implements Runnable {
    final ProximityService service;

    BluetoothScanStopper(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Refreshed once, so every beacon in this pass reads the same now() value until an exit
        // refreshes it again.
        this.service.mTimeSource.refresh();
        this.service.stopBleScan();
        ProximityManager localProximityManager = ProximityManager.getInstance();
        for (Beacon localBeacon : (ArrayList<Beacon>) BeaconStore.getInstance(this.service.mContext).getBeacons()) {
            switch (localBeacon.getState()) {
                case 1:
                case 2: {
                    long now = this.service.mTimeSource.now();
                    long stateTime = localBeacon.getStateTime();
                    // sinceStateTime only feeds the debug log; the exit decision rests on the valid count and
                    // isGone().
                    long sinceStateTime = now - stateTime;
                    boolean gone = localBeacon.isGone();
                    if (ProximityManager.debugLogging)
                        Log.i("ProximitySDK", String.format("mStopBluetoothSmartScan - Beacon %d Valid %d Validating %b Now %d stateTime %d diff %d isGone %b", new Object[]{Integer.valueOf(localBeacon.getId()), Integer.valueOf(localBeacon.getValidCount()), Boolean.valueOf(localBeacon.isValidating()), Long.valueOf(now), Long.valueOf(stateTime), Long.valueOf(sinceStateTime), Boolean.valueOf(gone)}));
                    // a beacon that was valid but is no longer seen has been exited
                    if (localBeacon.getValidCount() > 0 && gone) {
                        // Refreshed again so the exit event and the state time carry the moment of
                        // this exit.
                        this.service.mTimeSource.refresh();
                        Event localEvent = localBeacon.buildEvent(this.service.mContext, EventType.EXIT_EVENT);
                        if (localEvent != null)
                        {
                            // Exit events are recorded with code 3 and only when buildEvent
                            // returns one; the state change and tracking call still happen without
                            // it.
                            this.service.createVisitTracker(this.service.mContext).recordEvent(3, localBeacon, localEvent);
                            localEvent.setLastShown(this.service.mContext, this.service.mTimeSource.now());
                            localBeacon.replaceEvent(EventType.EXIT_EVENT, localEvent);
                        }
                        localBeacon.setState(3);
                        localBeacon.setStateTime(this.service.mTimeSource.now());
                        localBeacon.setValidCount(localProximityManager.getMissedScanLimit());
                        // Last-seen is cleared to 0 so an exited beacon carries no sighting time.
                        localBeacon.setLastSeen(0);
                        BeaconStore.getInstance(this.service.mContext).updateBeacon(localBeacon);
                        this.service.mTrackingRunnable.track(this.service.mContext, localBeacon, TrackingEvent.swBleExit);
                    }
                    break;
                }
                // Other states, such as 0 or the exited state 3, are left untouched here.
                default:
                    break;
            }
        }
        if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", "mStopBluetoothSmartScan - stopping scan.");
        }
        this.service.mBLEScanControl.scheduleScanStart(ProximityManager.getInstance().getScanInterval());
    }
}
