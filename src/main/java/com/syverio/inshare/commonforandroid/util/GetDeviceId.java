/*
 * Reads a device MAC address in one of two ways. One asks the Wi-Fi service for the current
 * connection info. The other scans the network interfaces for hardware addresses, prefers the one
 * named wlan0, and formats the bytes as colon-separated lowercase hex.
 */
package com.syverio.inshare.commonforandroid.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class GetDeviceId {

    /** Wi-Fi连接的MAC地址 */
    public static String getWifiLocalMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /** wlan0的硬件地址，没有时取第一个有硬件地址的网卡 */
    public static String getLocalMac(Context context) {
        try {
            String mac = null;
            // The first non-empty address seen is kept as a fallback, and a wlan0 match returns at
            // once wherever it appears in the list.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = face.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                if ("wlan0".equals(face.getName())) {
                    return format(address);
                } else if (mac == null) {
                    mac = format(address);
                }
            }
            return mac;
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String format(byte[] address) {
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
            // Each byte becomes two hex digits, and a negative byte prints as its unsigned value,
            // e.g. bytes 0x0a and -1 give "0a:ff".
            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        return mac.toString();
    }
}
