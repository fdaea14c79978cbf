/*
 * Checks whether the device is on any WiFi network and, if not, forces a reconnect to the saved
 * configuration whose SSID equals targetSsid. desiredSsid appears only in log output, while
 * targetSsid drives the match.
 */
package com.CyroDor;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

final class WifiReconnector implements Runnable {
    final String desiredSsid;
    final WifiManager wifiManager;
    final List networks;
    final String targetSsid;

    WifiReconnector(String desiredSsid, WifiManager wifiManager, List networks, String targetSsid) {
        this.desiredSsid = desiredSsid;
        this.wifiManager = wifiManager;
        this.networks = networks;
        this.targetSsid = targetSsid;
    }

    @Override
    public void run() {
        System.out.println("Verifying connection with desired SSID: " + this.desiredSsid);
        int netId = this.wifiManager.getConnectionInfo().getNetworkId();
        // getNetworkId returns -1 when there is no current network. Any other value counts as
        // success, whichever network it is.
        if (netId == -1) {
            System.out.println("Not connected to the desired WiFi network: " + this.desiredSsid);
            for (WifiConfiguration wifiConfiguration : (List<WifiConfiguration>) this.networks) {
                System.out.println(wifiConfiguration.SSID + " | " + this.targetSsid);
                // Exact string match against the stored SSID, so targetSsid must be in the same
                // form, including any surrounding quotes the configuration keeps.
                if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals(this.targetSsid)) {
                    System.out.println("WiFi Disconnecting...");
                    this.wifiManager.disconnect();
                    System.out.println("WiFi Disconnected... trying to reconnect.");
                    // Passing true disables the other configured networks so the system tries this
                    // one. Only the first matching entry is used.
                    this.wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    System.out.println("Attempting connection to WiFi SSID: " + this.targetSsid);
                    System.out.println("Reconnecting Wifi");
                    this.wifiManager.reconnect();
                    System.out.println("Reconnected Wifi");
                    return;
                }
            }
            return;
        }
        System.out.println("Connection successful: " + this.desiredSsid);
    }
}
