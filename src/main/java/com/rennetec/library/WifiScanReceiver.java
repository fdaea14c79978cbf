/*
 * Receives the service's broadcasts and turns Wi-Fi scans and connection changes into visit events
 * for the networks kept in WifiNetworkStore. A "command" extra is checked before the action. After
 * that, permission results are forwarded, scan results are checked first for exits and then for
 * entries and dwells, and network-state changes produce connect and disconnect events. Each
 * network moves through states: 3 goes to 1 on entry, 1 goes to 2 after its dwell time, and 1 or 2
 * goes to 3 when it leaves hover range, while state 0 drives configuration and joining. Every
 * transition saves the network, records any built event in the visit tracker and sends a tracking
 * call.
 */
package com.rennetec.library;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
    /**
     * All time, permission, store access and tracking go through this service's fields, which the
     * receiver both reads and updates.
     */
    final ProximityService service;

    WifiScanReceiver(ProximityService service) {
        this.service = service;
    }

    /**
     * Applies one scan sighting to the stored network with this SSID; an SSID with no stored
     * network is ignored. The checks run in a fixed order. A pending configuration only refreshes
     * the state time; a network that needs configuration is marked pending and configured on a new
     * thread; only otherwise does the state switch run.
     */
    private void processWifiNetwork(String ssid, ArrayList networks) {
        WifiNetwork localWifiNetwork = this.findNetwork(ssid, networks);
        if (localWifiNetwork != null) {
            // While isConfigurationPending() returns true, the network stays out of the state
            // machine, so sightings fire no events.
            if (localWifiNetwork.isConfigurationPending()) {
                this.service.mTimeSource.refresh();
                localWifiNetwork.setStateTime(this.service.mTimeSource.now());
                WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                return;
            }
            if (localWifiNetwork.needsConfiguration()) {
                // The pending flag is saved before the thread starts, so a scan that arrives while
                // the task runs takes the branch above instead of starting a second task.
                localWifiNetwork.setConfigurationPending(true);
                localWifiNetwork.setStateTime(this.service.mTimeSource.now());
                WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                com.rennetec.library.WifiNetworkTask localWifiNetworkTask = new com.rennetec.library.WifiNetworkTask(this.service, localWifiNetwork);
                new Thread(localWifiNetworkTask).start();
                return;
            }
            // States other than 0, 1 and 3, including the dwelled state 2, need no action on a
            // sighting.
            switch (localWifiNetwork.getState()) {
                default:
                    return;
                case 0:
                    // For state 0, the configuration status decides: -1 starts configuration, 1
                    // means the network may be joined, and any other status does nothing.
                    switch (localWifiNetwork.getConfigurationStatus()) {
                        default:
                            return;
                        case -1:
                            localWifiNetwork.setConfigurationPending(true);
                            WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                            // Same start as the needs-configuration branch above, except that the
                            // state time is not updated.
                            com.rennetec.library.WifiNetworkTask localWifiNetworkTask2 = new com.rennetec.library.WifiNetworkTask(this.service, localWifiNetwork);
                            new Thread(localWifiNetworkTask2).start();
                            return;
                        case 1:
                            if (ProximityManager.debugLogging) {
                                ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Entered Wifi Network " + localWifiNetwork.getSsid());
                            }
                            // The connected SSID is the one stored by the
                            // NETWORK_STATE_CHANGED_ACTION handling in onReceive.
                            String connectedSsid = WifiNetworkStore.getInstance(this.service.mContext).getConnectedSsid();
                            // When the device is already on this SSID, no connection attempt is
                            // made and only the log is written.
                            if (connectedSsid != null && ssid.equals(connectedSsid)) {
                                if (ProximityManager.debugLogging) {
                                    ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Already Connected to Wifi Network " + WifiNetworkStore.getInstance(this.service.mContext).getConnectedSsid());
                                }
                            } else if (localWifiNetwork.getNetworkId() > 0) {
                                if (ProximityManager.debugLogging) {
                                    ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Offer to connect to Wifi Network " + ssid);
                                }
                                // Only a network id above 0 leads to connectToNetwork; an id of 0
                                // or below leaves the network alone. Both debug lines are written
                                // around this one call, with no offer step between them.
                                this.service.connectToNetwork(localWifiNetwork);
                                if (ProximityManager.debugLogging) {
                                    ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Skipping offer and auto-connecting to Wifi Network " + ssid);
                                }
                            }
                            return;
                    }
                case 1:
                    // entered long enough ago: move on to the dwell state
                    if (this.service.mTimeSource.now() - localWifiNetwork.getStateTime() > 1000L * localWifiNetwork.getDwellTime()) {
                        // getDwellTime() is scaled by 1000 to compare with millisecond times. For
                        // example, a dwell time of 60 with a state time of 10,000 dwells once now
                        // passes 70,000; at exactly 70,000 the test is still false.
                        localWifiNetwork.setState(2);
                        localWifiNetwork.setStateTime(this.service.mTimeSource.now());
                        Event localEvent = localWifiNetwork.buildEvent(this.service.mContext, EventType.DWELL_EVENT);
                        if (localEvent != null) {
                            // Dwell events use code 2, alongside 1 for enter, 3 for exit, 4 for
                            // connect and 5 for disconnect in this receiver.
                            this.service.createVisitTracker(this.service.mContext).recordEvent(2, localWifiNetwork, localEvent);
                            localEvent.setLastShown(this.service.mContext, this.service.mTimeSource.now());
                            localWifiNetwork.replaceEvent(EventType.DWELL_EVENT, localEvent);
                        }
                        WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                        this.service.mTrackingRunnable.track(this.service.mContext, this.service.getLocation(), localWifiNetwork, TrackingEvent.swWifiDwell);
                        if (ProximityManager.debugLogging) {
                            ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Dwelled Wifi Network " + localWifiNetwork.getSsid());
                        }
                    }
                    return;
                case 3:
                    // An exited network that is seen again starts a new visit: state 1, a fresh
                    // visit id and enter time, and an ENTER event recorded with code 1.
                    localWifiNetwork.setState(1);
                    localWifiNetwork.setStateTime(this.service.mTimeSource.now());
                    localWifiNetwork.generateVisitId();
                    localWifiNetwork.setEnterTime(this.service.mTimeSource.now());
                    Event localEvent = localWifiNetwork.buildEvent(this.service.mContext, EventType.ENTER_EVENT);
                    if (localEvent != null) {
                        this.service.createVisitTracker(this.service.mContext).recordEvent(1, localWifiNetwork, localEvent);
                        localEvent.setLastShown(this.service.mContext, this.service.mTimeSource.now());
                        localWifiNetwork.replaceEvent(EventType.ENTER_EVENT, localEvent);
                    }
                    WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                    this.service.mTrackingRunnable.track(this.service.mContext, this.service.getLocation(), localWifiNetwork, TrackingEvent.swWifiEnter);
                    if (ProximityManager.debugLogging) {
                        ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "(RE)Entered Wifi Network " + localWifiNetwork.getSsid());
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Applies the throttle, then handles each result whose RSSI passes isRssiInRange. Each such
     * result first goes through the network state machine; a WifiScanResult record carrying the
     * service's current location is then built and passed to notifyWifiScanCache.
     */
    private void processScanResults(List scanResults, ArrayList networks) {
        // ignore scan results that arrive less than 500 ms after the last processed batch
        if (this.service.mTimeSource.now() - this.service.lastScanTime < 500) {
            if (ProximityManager.debugLogging) {
                ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION - skipping too soon");
            }
        } else if ((scanResults != null) && (scanResults.size() > 0)) {
            // lastScanTime moves only when a non-empty batch is processed. For example, with
            // lastScanTime at 1,000 a batch at 1,400 is skipped (400 < 500) and one at 1,500 is
            // processed; an empty or null list neither runs nor resets the throttle.
            this.service.lastScanTime = this.service.mTimeSource.now();
            Iterator localIterator = scanResults.iterator();
            while (localIterator.hasNext()) {
                ScanResult localScanResult = (ScanResult)localIterator.next();
                int rssi = localScanResult.level;
                if (this.service.isRssiInRange(rssi)) {
                    // calculateSignalLevel with 5 levels maps the RSSI onto a level from 0 to 4.
                    int signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
                    String ssid = localScanResult.SSID;
                    String bssid = localScanResult.BSSID;
                    // Each access point is handled on its own, so an SSID seen on two BSSIDs
                    // passes through processWifiNetwork twice in one batch. The first pass can
                    // move the shared network object from 3 to 1; the second then sees state 1 and
                    // runs only the dwell check.
                    this.processWifiNetwork(ssid, networks);
                    WifiScanResult localScanRecord = new WifiScanResult(ssid, bssid, "");
                    localScanRecord.setRssi(localScanResult.level);
                    localScanRecord.setFrequency(localScanResult.frequency);
                    localScanRecord.setRawData(localScanResult.toString());
                    // The location fields stay unset when the service has no location; altitude,
                    // speed and bearing are copied only when the fix carries them.
                    Location localLocation = this.service.getLocation();
                    if (localLocation != null) {
                        localScanRecord.setLatitude(localLocation.getLatitude());
                        localScanRecord.setLongitude(localLocation.getLongitude());
                        localScanRecord.setTimestamp(localLocation.getTime());
                        localScanRecord.setAccuracy(localLocation.getAccuracy());
                        if (localLocation.hasAltitude()) {
                            localScanRecord.setAltitude(localLocation.getAltitude());
                        }
                        if (localLocation.hasSpeed()) {
                            localScanRecord.setSpeed(localLocation.getSpeed());
                        }
                        if (localLocation.hasBearing()) {
                            localScanRecord.setBearing(localLocation.getBearing());
                        }
                    }
                    localScanRecord.setLastSeen(this.service.mTimeSource.now());
                    localScanRecord.setSignalLevel(signalLevel);
                    if (ProximityManager.debugLogging) {
                        ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "BSSID " + bssid + " SSID " + ssid + " accuracy " + signalLevel + " - " + rssi);
                    }
                    // Every in-range result reaches the cache, including SSIDs that have no stored
                    // network.
                    this.service.notifyWifiScanCache(localScanRecord);
                }
            }
        }
    }

    /**
     * Linear search that returns the first network whose SSID equals ssid, or null when
     * none matches or the list is empty. ssid must not be null since equals is called on
     * it.
     */
    private WifiNetwork findNetwork(String ssid, ArrayList networks) {
        Iterator localIterator = networks.iterator();
        WifiNetwork localWifiNetwork;
        do {
            if (!localIterator.hasNext()) {
                return null;
            }
            localWifiNetwork = (WifiNetwork) localIterator.next();
        }
        while (!ssid.equals(localWifiNetwork.getSsid()));
        return localWifiNetwork;
    }

    /**
     * Exits every stored network in state 1 or 2 that no scan result keeps within hover range,
     * matching results by exact SSID. An empty result list therefore exits all entered and dwelled
     * networks. An exiting network gets state 3, a new state time, an EXIT event recorded with
     * code 3 when one is built, a save and an swWifiExit tracking call.
     */
    private void checkExitedNetworks(List scanResults, ArrayList networks) {
        Iterator localIterator1 = networks.iterator();
        while (localIterator1.hasNext()) {
            WifiNetwork localWifiNetwork = (WifiNetwork) localIterator1.next();
            switch (localWifiNetwork.getState()) {
                case 0:
                case 3:
                default:
                    break;
                case 1:
                case 2:
                    boolean inHoverRange = false;
                    Iterator localIterator2 = scanResults.iterator();
                    while (localIterator2.hasNext()) {
                        ScanResult localScanResult = (ScanResult) localIterator2.next();
                        // The OR keeps inHoverRange true once any access point with this SSID qualifies;
                        // later results cannot clear it.
                        inHoverRange = ((localScanResult.SSID.equals(localWifiNetwork.getSsid())) && (this.service.isRssiInHoverRange(localScanResult.level))) || (inHoverRange);
                    }
                    // A network still in hover range keeps its state and gets no log.
                    if (inHoverRange) break;
                    switch (localWifiNetwork.getState()) {
                        case 0:
                        case 3:
                        default:
                            if (!ProximityManager.debugLogging) break;
                            ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Exiting wifi " + localWifiNetwork.getSsid() + " but state is not entered or dwelled: " + localWifiNetwork.getState());
                            break;
                        case 1:
                        case 2:
                            localWifiNetwork.setState(3);
                            localWifiNetwork.setStateTime(this.service.mTimeSource.now());
                            Event localEvent = localWifiNetwork.buildEvent(this.service.mContext, EventType.EXIT_EVENT);
                            if (localEvent != null) {
                                this.service.createVisitTracker(this.service.mContext).recordEvent(3, localWifiNetwork, localEvent);
                                localEvent.setLastShown(this.service.mContext, this.service.mTimeSource.now());
                                localWifiNetwork.replaceEvent(EventType.EXIT_EVENT, localEvent);
                            }
                            WifiNetworkStore.getInstance(this.service.mContext).saveNetwork(localWifiNetwork);
                            if (ProximityManager.debugLogging) {
                                ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "queueing wifi exit transition for " + localWifiNetwork.getSsid() + " for visit " + localWifiNetwork.getVisitID());
                            }
                            this.service.mTrackingRunnable.track(this.service.mContext, this.service.getLocation(), localWifiNetwork, TrackingEvent.swWifiExit);
                            break;
                    }
                    // This log is written for every network that left hover range, after its
                    // transition.
                    if (ProximityManager.debugLogging) {
                        ProximityLog.logDebug(this.service.mContext, "ProximitySDK", "Exiting Wifi Network " + localWifiNetwork.getSsid());
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ProximityManager.waitForDebugger) {
            // When the waitForDebugger flag is set, handling blocks until a debugger attaches.
            Debug.waitForDebugger();
        }
        if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", "ProximityService BroadcastReceiver OnReceive");
        }
        String action = intent.getAction();
        // The command extra is tested before the action, so an intent carrying "stop" stops the
        // service whatever its action.
        String command = intent.getStringExtra("command");
        if ("bootstrap".equals(command)) {
            if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", "Bootstrap Command received");
            }
        } else if ("stop".equals(command)) {
            if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", "Stop Command received");
            }
            // stopSelf(int) stops the service only if lastStartId is still the most recent start
            // id.
            this.service.stopSelf(this.service.lastStartId);
        } else if ("com.smartwhere.proximity.permissionRequestResult".equalsIgnoreCase(action)) {
            if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", "com.smartwhere.proximity.permissionRequestResult received");
            }
            // The result is forwarded only when the monitor runnable exists and the intent carries
            // the result extra.
            if ((this.service.mMonitorControlRunnable != null) && (intent.hasExtra("com.smartwhere.proximity.permissionRequestResult"))) {
                this.service.mMonitorControlRunnable.handlePermissionResult(intent.getStringExtra("com.smartwhere.proximity.permissionRequestResult"));
            }
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", "ACTION_BATTERY_CHANGED intent received");
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // The time is refreshed once here, so all transitions in this batch share one now()
            // value unless a handler refreshes again.
            this.service.mTimeSource.refresh();
            if (ProximityManager.debugLogging) {
                ProximityLog.logDebug(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION received");
            }
            // Scan results are read only when there is a Wi-Fi manager, the access-Wi-Fi-state
            // permission and fine-location permission; updateBleScanning below runs even when
            // these checks fail.
            if ((this.service.mWifiManager != null) && (this.service.mAccessWifiStatePermission == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                List localList = this.service.mWifiManager.getScanResults();
                if (ProximityManager.debugLogging) {
                    ProximityLog.logDebug(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION: " + localList.toString());
                }
                // Both lists must be non-null for exits and sightings to be processed.
                ArrayList localArrayList = WifiNetworkStore.getInstance(context).getNetworks();
                if ((localList != null) && (localArrayList != null)) {
                    // Exits are checked before new sightings, so a network exited here is in state
                    // 3 when processScanResults sees it, and it can be entered again in the same
                    // broadcast if a result passes isRssiInRange. The 500 ms throttle applies only
                    // to processScanResults, not to exit checks.
                    this.checkExitedNetworks(localList, localArrayList);
                    this.processScanResults(localList, localArrayList);
                }
            }
            this.service.updateBleScanning();
        } else if ((WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) && (this.service.mChangeWifiStatePermission == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (ProximityManager.debugLogging) {
                ProximityLog.logDebug(context, "ProximitySDK", "NETWORK_STATE_CHANGED_ACTION received");
            }
            if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                NetworkInfo localNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only connected states are handled; a NetworkInfo that is not connected leaves
                // the stored connection untouched.
                if ((localNetworkInfo != null) && (localNetworkInfo.isConnected())) {
                    String typeName = localNetworkInfo.getTypeName();
                    // A connection on a non-Wi-Fi network counts as leaving Wi-Fi. The stored
                    // SSID, when it names a known network, gets a DISCONNECT event with code 5,
                    // and then the stored SSID and BSSID are cleared.
                    if ((typeName == null) || (!typeName.equals("WIFI"))) {
                        if (WifiNetworkStore.getInstance(context).getConnectedSsid() != null) {
                            WifiNetwork disconnectedNetwork = WifiNetworkStore.getInstance(context).getNetwork(WifiNetworkStore.getInstance(context).getConnectedSsid());
                            if (disconnectedNetwork != null) {
                                Event localEvent5 = disconnectedNetwork.buildEvent(context, EventType.DISCONNECT_EVENT);
                                if (localEvent5 != null) {
                                    this.service.createVisitTracker(context).recordEvent(5, disconnectedNetwork, localEvent5);
                                    localEvent5.setLastShown(context, this.service.mTimeSource.now());
                                    disconnectedNetwork.replaceEvent(EventType.DISCONNECT_EVENT, localEvent5);
                                }
                                WifiNetworkStore.getInstance(context).saveNetwork(disconnectedNetwork);
                                this.service.mTrackingRunnable.track(context, this.service.getLocation(), disconnectedNetwork, TrackingEvent.swWifiDisconnect);
                            }
                        }
                        WifiNetworkStore.getInstance(context).setConnectedSsid(null);
                        WifiNetworkStore.getInstance(context).setConnectedBssid(null);
                        return;
                    }
                    WifiInfo localWifiInfo = this.service.mWifiManager.getConnectionInfo();
                    if (localWifiInfo != null) {
                        // getSSID() wraps a readable name in double quotes, so the quotes are
                        // removed to match stored SSIDs and scan results; a name returned as
                        // "Cafe" in quotes becomes Cafe.
                        String ssid = localWifiInfo.getSSID().replace("\"", "");
                        if (WifiNetworkStore.getInstance(context).getConnectedSsid() != null) {
                            // Moving from one SSID to another records a disconnect for the old
                            // network; with Home stored and Cafe now connected, Home gets
                            // DISCONNECT and then Cafe gets CONNECT.
                            if (!ssid.equals(WifiNetworkStore.getInstance(context).getConnectedSsid())) {
                                WifiNetwork localWifiNetwork2 = WifiNetworkStore.getInstance(context).getNetwork(WifiNetworkStore.getInstance(context).getConnectedSsid());
                                if (localWifiNetwork2 != null) {
                                    Event localEvent2 = localWifiNetwork2.buildEvent(context, EventType.DISCONNECT_EVENT);
                                    if (localEvent2 != null) {
                                        this.service.createVisitTracker(context).recordEvent(5, localWifiNetwork2, localEvent2);
                                        localEvent2.setLastShown(context, this.service.mTimeSource.now());
                                        localWifiNetwork2.replaceEvent(EventType.DISCONNECT_EVENT, localEvent2);
                                    }
                                    WifiNetworkStore.getInstance(context).saveNetwork(localWifiNetwork2);
                                    this.service.mTrackingRunnable.track(context, this.service.getLocation(), localWifiNetwork2, TrackingEvent.swWifiDisconnect);
                                }
                            }
                        }
                        // A first connection (no SSID stored) or a new SSID records CONNECT with
                        // code 4, while reconnecting to the same SSID records nothing and only
                        // refreshes the BSSID. The SSID is stored even when no network is known
                        // for it.
                        if (!ssid.equals(WifiNetworkStore.getInstance(context).getConnectedSsid())) {
                            WifiNetworkStore.getInstance(context).setConnectedSsid(ssid);
                            WifiNetwork localWifiNetwork1 = WifiNetworkStore.getInstance(context).getNetwork(ssid);
                            if (localWifiNetwork1 != null) {
                                Event localEvent1 = localWifiNetwork1.buildEvent(context, EventType.CONNECT_EVENT);
                                if (localEvent1 != null) {
                                    this.service.createVisitTracker(context).recordEvent(4, localWifiNetwork1, localEvent1);
                                    localEvent1.setLastShown(context, this.service.mTimeSource.now());
                                    localWifiNetwork1.replaceEvent(EventType.CONNECT_EVENT, localEvent1);
                                }
                                WifiNetworkStore.getInstance(context).saveNetwork(localWifiNetwork1);
                                this.service.mTrackingRunnable.track(context, this.service.getLocation(), localWifiNetwork1, TrackingEvent.swWifiConnect);
                            }
                        }
                        if (ProximityManager.debugLogging) {
                            ProximityLog.logDebug(context, "ProximitySDK", "Connected to Wifi Network " + localWifiInfo.getSSID());
                        }
                        // The BSSID comes from the intent's "bssid" extra, not from WifiInfo.
                        WifiNetworkStore.getInstance(context).setConnectedBssid(intent.getStringExtra("bssid"));
                        return;
                    }
                    if (ProximityManager.debugLogging) {
                        ProximityLog.logWarning(context, "ProximitySDK", "wifiInfo is null");
                    }
                }
            }
        }
    }
}
