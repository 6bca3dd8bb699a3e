/*
 * Stands in for the game's native side: takes the place of the native Game1DualSense.onReport,
 * prints each report as hex and keeps it.
 */
package com.renviren.game1;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(Game1DualSense.class)
public class NativeSideStandIn {
    public static final BlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();

    @Implementation
    protected static void onReport(byte[] data) {
        System.out.println("report " + HexFormat.of().formatHex(data));
        reports.add(data);
    }
}
