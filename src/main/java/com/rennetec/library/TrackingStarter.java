/*
 * Collects the current state of the device's location, Wi-Fi, connectivity, Bluetooth and NFC
 * providers and hands it to ProviderStatusUpdater.updateStatuses in a single call.
 */
package com.rennetec.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.util.Log;

public class TrackingStarter
        implements Runnable {
    final ProximityService service;

    public TrackingStarter(ProximityService paramProximityService) {
        this.service = paramProximityService;
    }

    @Override
    public void run() {
        if (ProximityManager.debugLogging) {
            Log.i("ProximitySDK", "App start Tracking - starting.");
        }
        ProviderStatusUpdater localProviderStatusUpdater = new ProviderStatusUpdater(this.service.mContext);
        // Bluetooth counts as on only when a default adapter exists and is enabled; a device
        // without one reports false.
        BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // NFC is looked up through NfcManager, and a missing manager or adapter likewise yields
        // false.
        NfcManager localNfcManager = (NfcManager) this.service.mContext.getSystemService(Context.NFC_SERVICE);
        NfcAdapter localNfcAdapter = null;
        if (localNfcManager != null) {
            localNfcAdapter = localNfcManager.getDefaultAdapter();
        }
        // The Wi-Fi manager is taken from the service itself, while the location and connectivity
        // managers come from mContext.
        localProviderStatusUpdater.updateStatuses(
                (LocationManager)this.service.mContext.getSystemService(Context.LOCATION_SERVICE),
                (WifiManager)this.service.getSystemService(Context.WIFI_SERVICE),
                (ConnectivityManager)this.service.mContext.getSystemService(Context.CONNECTIVITY_SERVICE),
                (localBluetoothAdapter != null) && (localBluetoothAdapter.isEnabled()),
                (localNfcAdapter != null) && (localNfcAdapter.isEnabled()));
    }
}
