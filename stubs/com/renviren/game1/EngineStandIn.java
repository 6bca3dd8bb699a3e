/*
 * Stands in for the game engine, whose native code calls this Java side on a device. It does what
 * the game does: starts the controller, has the stand-in player allow USB access, feeds the input
 * reports of a file (one a line, as hex bytes; -Dreports=path names it, stubs/reports.txt by
 * default), sends one output report, closes, and prints the network line.
 * Start it with: mvn -B test -Dtest=EngineStandIn
 */
package com.renviren.game1;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renviren.game1",
        shadows = {DualSenseStandIn.class, UsbPermissionDialogStandIn.class, NativeSideStandIn.class})
public class EngineStandIn {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsbDevice device = DualSenseStandIn.attach(DualSenseStandIn.SONY,
                DualSenseStandIn.DUALSENSE, false, DualSenseStandIn.IN, DualSenseStandIn.OUT);
        Game1DualSense.start(activity);
        UsbPermissionDialogStandIn dialog = Shadow.extract(activity.getSystemService(UsbManager.class));
        dialog.answer(device, true);

        HexFormat hex = HexFormat.of();
        for (String line : Files.readAllLines(Path.of(System.getProperty("reports", "stubs/reports.txt")))) {
            if (line.isBlank()) continue;
            DualSenseStandIn.inputReports.add(hex.parseHex(line.replaceAll("\\s", "")));
            // The native side prints it; waiting keeps the order of the file.
            assertNotNull("not delivered: " + line, NativeSideStandIn.reports.poll(2, TimeUnit.SECONDS));
        }

        // Output report 2: both rumble motors at half.
        boolean sent = Game1DualSense.send(new byte[] {0x02, 0x03, 0x00, (byte) 0x80, (byte) 0x80});
        System.out.println("send " + sent + ", controller got "
                + (DualSenseStandIn.outputReports.isEmpty() ? "nothing" : hex.formatHex(DualSenseStandIn.outputReports.get(0))));
        Game1DualSense.close();
        System.out.println("network " + NetworkInfo.getInfo(activity));
    }
}
