/*
 * Checks Game1DualSense against a simulated controller on USB. DualSenseStandIn.attach registers a
 * device with Robolectric's UsbManager, and tests queue input reports that the shadowed
 * bulkTransfer serves to the reader. The replaced native onReport collects the delivered reports
 * in NativeSideStandIn.reports, which tests poll with timeouts because delivery runs on another
 * thread. Permission replies go through UsbPermissionDialogStandIn, which keeps each requested
 * PendingIntent and answers the latest one.
 */
package com.renviren.game1;

import static com.renviren.game1.DualSenseStandIn.DUALSENSE;
import static com.renviren.game1.DualSenseStandIn.DUALSENSE_EDGE;
import static com.renviren.game1.DualSenseStandIn.IN;
import static com.renviren.game1.DualSenseStandIn.OUT;
import static com.renviren.game1.DualSenseStandIn.SONY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renviren.game1",
        shadows = {DualSenseStandIn.class, UsbPermissionDialogStandIn.class, NativeSideStandIn.class})
public class Game1DualSenseTest {
    // The two reports differ in length, and first holds 0x7f and 0x80 on either side of the signed
    // byte boundary, so a swap, a truncation or a sign change fails assertArrayEquals.
    private final byte[] first = {0x01, 0x7f, (byte) 0x80, 0x00};
    private final byte[] second = {0x31, 0x02, 0x03};
    private Activity activity;
    private UsbPermissionDialogStandIn dialog;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // context that start is given.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is the UsbPermissionDialogStandIn shadow named in @Config, which gives tests its
        // requests list and answer.
        dialog = Shadow.extract(activity.getSystemService(UsbManager.class));
    }

    // Game1DualSense keeps its statics across tests, while Robolectric clears services and
    // receivers, so its cached manager and receiver state go too.
    @After
    public void tearDown() throws InterruptedException {
        Game1DualSense.close();
        // Waiting for the reader means a thread left from this test can't take reports that the
        // next test queues.
        awaitReaderEnd();
        ReflectionHelpers.setStaticField(Game1DualSense.class, "manager", null);
        ReflectionHelpers.setStaticField(Game1DualSense.class, "receiverRegistered", false);
        ReflectionHelpers.setStaticField(Game1DualSense.class, "permissionRequested", false);
        // The queues are static, so leftovers would otherwise reach the next test's assertions.
        DualSenseStandIn.inputReports.clear();
        DualSenseStandIn.outputReports.clear();
        NativeSideStandIn.reports.clear();
    }

    private static void awaitReaderEnd() throws InterruptedException {
        // The reader is found by its thread name from a snapshot of live threads, and join blocks
        // until it has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Game1DualSenseUSB")) thread.join();
        }
    }

    private void assertReportsReachNative() throws InterruptedException {
        DualSenseStandIn.inputReports.add(first);
        DualSenseStandIn.inputReports.add(second);
        // poll returns null after 2 s with nothing delivered, which fails assertArrayEquals;
        // taking first then second also checks that delivery keeps queue order.
        assertArrayEquals(first, NativeSideStandIn.reports.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(second, NativeSideStandIn.reports.poll(2, TimeUnit.SECONDS));
    }

    private static void assertNothingOpen() throws InterruptedException {
        DualSenseStandIn.inputReports.add(new byte[] {0x01});
        // Null after 300 ms means no reader took the queued report; that report stays in
        // inputReports.
        assertNull(NativeSideStandIn.reports.poll(300, TimeUnit.MILLISECONDS));
        // A false result from send shows that no output endpoint is open.
        assertFalse(Game1DualSense.send(new byte[] {0x02}));
    }

    @Test
    public void withPermissionStartStreamsEachReportAsACopyOfItsBytes() throws Exception {
        DualSenseStandIn.attach(SONY, DUALSENSE, true, IN, OUT);
        Game1DualSense.start(activity);
        assertReportsReachNative();
        // Permission was granted at attach, so start must open the device without asking.
        assertTrue(dialog.requests.isEmpty());
    }

    @Test
    public void withoutPermissionStartAsksOnceAndStreamsWhenAllowed() throws Exception {
        UsbDevice device = DualSenseStandIn.attach(SONY, DUALSENSE, false, IN, OUT);
        Game1DualSense.start(activity);
        // A second start while the first request is unanswered must not ask again, so only one
        // request is kept.
        Game1DualSense.start(activity);
        assertEquals(1, dialog.requests.size());

        // answer grants the permission and sends the reply, and the main looper has run it before
        // the call returns.
        dialog.answer(device, true);
        assertReportsReachNative();
        assertTrue(Game1DualSense.send(new byte[] {0x02}));
    }

    /** Drops its own receivers when destroyed, as Android does with an activity's leaked ones. */
    public static class DroppingActivity extends Activity {
        private final List<BroadcastReceiver> receivers = new ArrayList<>();

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            receivers.add(receiver);
            return super.registerReceiver(receiver, filter, flags);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Unregistering here means a receiver that was registered on this activity no longer
            // hears the reply.
            for (BroadcastReceiver receiver : receivers) unregisterReceiver(receiver);
        }
    }

    @Test
    public void theReplyArrivesAfterTheAskingActivityIsGone() throws Exception {
        UsbDevice device = DualSenseStandIn.attach(SONY, DUALSENSE, false, IN, OUT);
        ActivityController<DroppingActivity> asking = Robolectric.buildActivity(DroppingActivity.class).setup();
        Game1DualSense.start(asking.get());
        // Destroying the activity drops its receivers before the reply is sent.
        asking.destroy();
        Game1DualSense.start(activity);
        // answer sends the most recently requested PendingIntent, and the reports must still flow.
        dialog.answer(device, true);
        assertReportsReachNative();
    }

    @Test
    public void refusedOpensNothingAndTheNextStartAsksAgain() throws Exception {
        UsbDevice device = DualSenseStandIn.attach(SONY, DUALSENSE, false, IN, OUT);
        Game1DualSense.start(activity);
        // A refusal sends EXTRA_PERMISSION_GRANTED false and grants nothing.
        dialog.answer(device, false);
        assertNothingOpen();

        Game1DualSense.start(activity);
        // After a refusal, start asks again, so two requests have now been kept.
        assertEquals(2, dialog.requests.size());
    }

    @Test
    public void sendWritesToOutAndCloseStopsUntilTheNextStart() throws Exception {
        DualSenseStandIn.attach(SONY, DUALSENSE, true, IN, OUT);
        Game1DualSense.start(activity);
        byte[] output = {0x02, (byte) 0xff, 0x00, 0x40};
        assertTrue(Game1DualSense.send(output));
        // outputReports holds a copy of the first length bytes of each write, so index 0 is this
        // call's output.
        assertArrayEquals(output, DualSenseStandIn.outputReports.get(0));

        Game1DualSense.close();
        awaitReaderEnd();
        assertNothingOpen();
        // The 0x01 report left by assertNothingOpen would otherwise arrive ahead of first.
        DualSenseStandIn.inputReports.clear();

        Game1DualSense.start(activity);
        assertReportsReachNative();
    }

    @Test
    public void anotherVendorOrProductIsLeftAlone() throws Exception {
        // Another vendor with the DualSense product id, then Sony's DualShock 4.
        DualSenseStandIn.attach(0x045E, DUALSENSE, true, IN, OUT);
        Game1DualSense.start(activity);
        assertNothingOpen();
        DualSenseStandIn.attach(SONY, 0x05C4, true, IN, OUT);
        Game1DualSense.start(activity);
        assertNothingOpen();
    }

    @Test
    public void theEdgeIsTaken() throws Exception {
        // The Edge's product id is accepted alongside the DualSense's.
        DualSenseStandIn.attach(SONY, DUALSENSE_EDGE, true, IN, OUT);
        Game1DualSense.start(activity);
        assertReportsReachNative();
    }

    @Test
    public void aDeviceWithNoInEndpointIsClosedAgain() throws Exception {
        // With only the OUT endpoint present, nothing streams and send fails.
        DualSenseStandIn.attach(SONY, DUALSENSE, true, OUT);
        Game1DualSense.start(activity);
        assertNothingOpen();
    }

    @Test
    public void withNoOutEndpointItStreamsButSendFails() throws Exception {
        DualSenseStandIn.attach(SONY, DUALSENSE, true, IN);
        Game1DualSense.start(activity);
        assertReportsReachNative();
        assertFalse(Game1DualSense.send(new byte[] {0x02}));
    }

    @Test
    public void sendOfNullOrEmptyBytesFails() {
        DualSenseStandIn.attach(SONY, DUALSENSE, true, IN, OUT);
        Game1DualSense.start(activity);
        // Null and empty arrays are refused before any write, as the empty outputReports shows.
        assertFalse(Game1DualSense.send(null));
        assertFalse(Game1DualSense.send(new byte[0]));
        assertTrue(DualSenseStandIn.outputReports.isEmpty());
    }
}
