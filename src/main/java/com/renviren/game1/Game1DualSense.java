/*
 * Finds a DualSense-family USB controller among the attached devices, obtains USB permission,
 * opens it and streams its input reports to native code. `start` either opens the device at once
 * or asks for permission. In the second case the broadcast receiver calls `open` once the user
 * grants it. `open` claims interfaces, records the interrupt IN and OUT endpoints, and starts a
 * daemon reader thread that passes each report to `onReport`. `send` writes to the OUT endpoint
 * and `close` resets all the shared static state. Every method except the reader loop is
 * synchronized on the class, and the loop polls the volatile `running` flag.
 */
package com.renviren.game1;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public final class Game1DualSense {
    private static final String ACTION_USB_PERMISSION = "com.renviren.game1.USB_PERMISSION";
    private static final int SONY_VID = 0x054C;
    // Sony DualSense + DualSense Edge.
    private static final int DUALSENSE_PID = 0x0CE6;
    private static final int DUALSENSE_EDGE_PID = 0x0DF2;

    // Weak, so that a destroyed activity isn't kept alive by this class.
    private static WeakReference<Activity> activityRef;
    private static UsbManager manager;
    private static UsbDevice device;
    private static UsbDeviceConnection connection;
    private static UsbEndpoint endpointIn;
    private static UsbEndpoint endpointOut;
    /**
     * Volatile because the reader thread polls it without taking the class lock; `close` clears it
     * to end the loop.
     */
    private static volatile boolean running;
    private static boolean receiverRegistered;
    private static boolean permissionRequested;

    /**
     * Clearing `permissionRequested` after every reply, granted or denied, lets a later `start`
     * request permission again.
     */
    private static final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_USB_PERMISSION.equals(intent.getAction())) {
                return;
            }
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if (granted) {
                open();
            }
            permissionRequested = false;
        }
    };

    public static synchronized void start(Activity activity) {
        // Returns early while reading is already active, so repeated calls are no-ops until
        // `close` runs.
        if (activity == null || running) return;
        activityRef = new WeakReference<>(activity);
        if (manager == null) {
            manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        }
        if (manager == null) return;

        // The found device is cached across calls and only cleared by `close`, so a pending
        // permission request keeps targeting the same device.
        if (device == null) {
            HashMap<String, UsbDevice> devices = manager.getDeviceList();
            for (UsbDevice candidate : devices.values()) {
                if (candidate.getVendorId() == SONY_VID) {
                    int pid = candidate.getProductId();
                    if (pid == DUALSENSE_PID || pid == DUALSENSE_EDGE_PID) {
                        device = candidate;
                        break;
                    }
                }
            }
        }
        if (device == null) return;

        // Without permission, `start` ends here and `open` runs later from the receiver.
        if (!manager.hasPermission(device)) {
            // The receiver is registered once and reused for every later request. It goes on the
            // application: an activity drops its receivers when destroyed, and would be kept alive.
            if (!receiverRegistered) {
                Context app = activity.getApplicationContext();
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // From API 33 a receiver for a non-system broadcast must declare an export flag;
                // NOT_EXPORTED keeps other apps from delivering to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(permissionReceiver, filter);
                }
                receiverRegistered = true;
            }
            if (!permissionRequested) {
                permissionRequested = true;
                Intent intent = new Intent(ACTION_USB_PERMISSION);
                // Setting the package makes the broadcast explicit, so only this app's receiver
                // gets it, as Android 14 asks of a mutable PendingIntent.
                intent.setPackage(activity.getPackageName());
                // Mutable, so the system can fill in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED;
                // an immutable one drops them and the receiver would always read "denied".
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent, flags);
                manager.requestPermission(device, pi);
            }
            return;
        }
        open();
    }

    private static synchronized void open() {
        if (connection != null || device == null || manager == null) {
            return;
        }
        connection = manager.openDevice(device);
        if (connection == null) {
            return;
        }

        // Claim interfaces until both an interrupt IN and OUT endpoint are found.
        endpointIn = null;
        endpointOut = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // Force-claims each interface, detaching any kernel driver. Interfaces that can't be
            // claimed are skipped.
            if (!connection.claimInterface(usbInterface, true)) {
                continue;
            }
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint ep = usbInterface.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN && endpointIn == null) {
                    endpointIn = ep;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT && endpointOut == null) {
                    endpointOut = ep;
                }
            }
            // Stops scanning once both directions are found. Interfaces claimed on earlier passes
            // stay claimed.
            if (endpointIn != null && endpointOut != null) {
                break;
            }
        }
        // A device with no IN endpoint is unusable and gets closed. A missing OUT endpoint is
        // allowed, and `send` then returns false.
        if (endpointIn == null) {
            close();
            return;
        }

        running = true;
        // The reader keeps its own connection and endpoint, so a `close` on another thread can't
        // null them under it, and it ends once `close` or a later `open` replaces the connection.
        final UsbDeviceConnection readerConnection = connection;
        final UsbEndpoint readerIn = endpointIn;
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[128];
                while (running && connection == readerConnection) {
                    // Waits up to 100 ms per read. Each report read, n > 0 bytes, goes to
                    // `onReport` as a new n-byte array. When n is 0 the loop retries at once, and a
                    // negative result means a timeout or error, so the loop pauses 50 ms.
                    int n = readerConnection.bulkTransfer(readerIn, buf, buf.length, 100);
                    if (n > 0) {
                        onReport(Arrays.copyOf(buf, n));
                    } else if (n < 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }, "Game1DualSenseUSB");
        // As a daemon thread the reader doesn't keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public static synchronized boolean send(byte[] data) {
        if (connection == null || endpointOut == null || data == null || data.length == 0) {
            return false;
        }
        // Waits at most 80 ms. Any non-negative byte count counts as success.
        return connection.bulkTransfer(endpointOut, data, data.length, 80) >= 0;
    }

    public static synchronized void close() {
        // Clearing `running` first lets the reader loop exit after its current read times out.
        running = false;
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignored) {
            }
        }
        connection = null;
        endpointIn = null;
        endpointOut = null;
        device = null;
    }

    /**
     * Implemented in native code. It is called on the reader thread with a new copy of each
     * report.
     */
    public static native void onReport(byte[] data);
}
