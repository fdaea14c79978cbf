/*
 * Starts one Bluetooth LE scan for the service and schedules its end. On Android M and later it
 * first requires fine-location permission, and without it turns scanning off through
 * mBLEScanControl; it then also requires mBLEPermission. When both hold, it makes sure an adapter
 * exists, builds a fresh BleScanCallback, and starts the scan with the filters from
 * mBLEScanControl. It then asks mBLEScanControl to stop the scan after the configured scan
 * duration, which hands control to the stopping side of the scan cycle.
 */
package com.rennetec.library;

import android.Manifest;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;

class BluetoothScanStarter implements Runnable {
    final ProximityService service;

    BluetoothScanStarter(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ActivityCompat.checkSelfPermission(this.service.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // If mBLEPermission is not granted, no scan is started and no stop is scheduled.
            if (this.service.mBLEPermission == PackageManager.PERMISSION_GRANTED) {
                if (this.service.mBluetoothAdapter == null) {
                    this.service.initBluetoothAdapter();
                }
                this.service.mBluetoothLeScanner = this.service.mBluetoothAdapter.getBluetoothLeScanner();
                this.service.mBTScanCallback = new BleScanCallback(this.service.scanStopped, this.service.mContext);
                // Scan mode 1 is ScanSettings.SCAN_MODE_BALANCED, and a report delay of 0 delivers
                // each result at once instead of in batches.
                ScanSettings localScanSettings = new ScanSettings.Builder().setScanMode(1).setReportDelay(0L).build();
                ArrayList localArrayList = this.service.mBLEScanControl.buildScanFilters();
                if (this.service.mBluetoothLeScanner != null) {
                    this.service.mBluetoothLeScanner.startScan(localArrayList, localScanSettings, this.service.mBTScanCallback);
                    if (ProximityManager.debugLogging) {
                        Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - starting scan.");
                    }
                }
                else if (ProximityManager.debugLogging) {
                    Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - failed to start scan - mLEScanner is null.");
                }
                // The stop is scheduled even when the scanner was null and no scan began, so the
                // cycle keeps turning.
                this.service.mBLEScanControl.scheduleScanStop(ProximityManager.getInstance().getScanDuration());
            }
        }
        else {
            if (ProximityManager.debugLogging) {
                Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - location permission is denied - disabling scan.");
            }
            this.service.mBLEScanControl.disableScanning();
        }
    }
}
