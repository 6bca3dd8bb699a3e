/*
 * Builds a one-line, pipe-delimited description of the active network for callers that parse it by
 * position. The connectivity service picks the transport: Wi-Fi fills the SSID and link-speed
 * fields, cellular fills the operator, level and dBm fields, and other transports fill only the
 * first field. Every path returns exactly six fields, and any failure becomes the "none" string.
 */
package com.renviren.game1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Exposes a snapshot of the device's active network (Wi-Fi SSID + link speed,
 * or cellular operator + signal level + raw dBm).
 */
public class NetworkInfo {

    /**
     * Returns a pipe (|) delimited snapshot of the active network:
     * <code>link|ssidOrEmpty|wifiLinkSpeed|cellOperator|cellLevel|cellDbm</code>.
     *
     * Examples:
     *   "wifi|HomeNet|144|||"
     *   "cell||0|Operator|4|-87"
     *   "none|||||"
     */
    public static String getInfo(Context context) {
        // Any exception from a system service makes the method report "none" instead of throwing.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Capabilities are null when there is no active network.
            if (caps == null) return "none|||||";

            // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular is reported as
            // "wifi".
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                String ssid = "";
                WifiManager wm = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm != null ? wm.getConnectionInfo() : null;
                if (wi != null) {
                    // The SSID may be wrapped in double-quotes; strip them to
                    // keep the wire format unambiguous.
                    ssid = wi.getSSID();
                    if (ssid == null) ssid = "";
                    // For the quoted string "HomeNet" this yields HomeNet. The length check stops
                    // a lone quote character, which both starts and ends with a quote, from
                    // reaching substring(1, 0) and throwing.
                    if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    // A pipe in the name would split it into two fields and shift the rest.
                    ssid = ssid.replace('|', '/');
                }
                int linkMbps = wi != null ? wi.getLinkSpeed() : 0;
                // The three trailing empty fields keep the six-field layout, as in
                // "wifi|HomeNet|144|||".
                return "wifi|" + ssid + "|" + linkMbps + "|||";
            }

            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String op = tm != null ? tm.getNetworkOperatorName().replace('|', '/') : "";
                int level = 0;
                int dbm = 0;
                // This inner catch keeps the operator name even when the signal query throws, for
                // example on API levels below 28 where getSignalStrength does not exist.
                try {
                    SignalStrength s = tm != null ? tm.getSignalStrength() : null;
                    if (s != null) {
                        level = s.getLevel();
                        // Take dBm from the first non-null cell signal strength entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            for (CellSignalStrength cs : s.getCellSignalStrengths()) {
                                if (cs != null) {
                                    dbm = cs.getDbm();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // Keep the default level and dBm if the signal query fails.
                }
                // The Wi-Fi speed field is set to 0 rather than left empty.
                return "cell||0|" + op + "|" + level + "|" + dbm;
            }

            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet|||||";
            }
            return "other|||||";
        } catch (Throwable t) {
            return "none|||||";
        }
    }
}
