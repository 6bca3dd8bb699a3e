/*
 * Checks NetworkInfo.getInfo, which gives one line of six fields separated by pipes: transport,
 * Wi-Fi SSID and link speed, then operator, signal level and dBm for cellular. Fields that don't
 * apply stay empty. Each test sets the active transport and the Wi-Fi or telephony state through
 * Robolectric shadows on the application context before calling it.
 */
package com.renviren.game1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The capabilities carry just this one transport and are set on the current active network, so
     * each call replaces the transport that getInfo sees.
     */
    private void activeTransport(int transport) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private void wifi(String ssid, int linkMbps) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setLinkSpeed(linkMbps);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    // WifiInfo.getSSID gives a UTF-8 SSID in quotes, as "HomeNet" here.
    @Test
    public void wifiGivesTheSsidWithoutQuotesAndTheLinkSpeed() {
        activeTransport(NetworkCapabilities.TRANSPORT_WIFI);
        wifi("HomeNet", 144);
        // The quotes are stripped and the 144 Mbps speed is given as is, while the three cellular
        // fields stay empty.
        assertEquals("wifi|HomeNet|144|||", NetworkInfo.getInfo(context));
        // A lone quote is kept in the output, so stripping needs a quote at each end of a name at
        // least two characters long.
        wifi("\"", 54);
        assertEquals("wifi|\"|54|||", NetworkInfo.getInfo(context));
    }

    @Test
    public void cellularGivesOperatorLevelAndDbm() {
        activeTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("Operator");
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-87).build();
        // The expected line gives 0 in the link speed field for cellular, where Wi-Fi has its
        // speed.
        shadowOf(tm).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(lte)).build());
        // An RSRP of -87 dBm is level 3 (good) on Android's default LTE thresholds.
        assertEquals("cell||0|Operator|3|-87", NetworkInfo.getInfo(context));
    }

    @Test
    public void otherTransportsFillOnlyTheFirstField() {
        activeTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        // Ethernet is named in the first field.
        assertEquals("ethernet|||||", NetworkInfo.getInfo(context));
        activeTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        // Bluetooth is one of the transports that fall into "other".
        assertEquals("other|||||", NetworkInfo.getInfo(context));
    }

    @Test
    public void noActiveNetworkOrAFailingServiceGivesNone() {
        // With every network cleared, there is no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertEquals("none|||||", NetworkInfo.getInfo(context));
        // Every getSystemService call throws, and getInfo must still give the "none" line rather
        // than fail.
        Context failing = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                throw new SecurityException("no permission");
            }
        };
        assertEquals("none|||||", NetworkInfo.getInfo(failing));
    }
}
