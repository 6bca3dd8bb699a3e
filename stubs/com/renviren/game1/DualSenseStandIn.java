/*
 * Stands in for a DualSense controller on USB: a shadow of UsbDeviceConnection, since Robolectric's
 * own writes IN and OUT transfers into one pipe and can't serve an IN endpoint. Reads on the
 * interrupt IN endpoint hand out the queued input reports; writes to OUT are kept.
 */
package com.renviren.game1;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class DualSenseStandIn {
    public static final int SONY = 0x054C;
    public static final int DUALSENSE = 0x0CE6;
    public static final int DUALSENSE_EDGE = 0x0DF2;
    // Endpoint addresses as the controller has them: bit 7 gives the direction.
    public static final int IN = 0x84;
    public static final int OUT = 0x03;

    public static final BlockingQueue<byte[]> inputReports = new LinkedBlockingQueue<>();
    public static final List<byte[]> outputReports = new CopyOnWriteArrayList<>();

    /**
     * Attaches a device with one HID interface holding an interrupt endpoint at each address
     * given, so that a DualSense is (SONY, DUALSENSE, true, IN, OUT).
     */
    public static UsbDevice attach(int vendorId, int productId, boolean permission,
                                   int... endpointAddresses) {
        UsbEndpoint[] endpoints = new UsbEndpoint[endpointAddresses.length];
        for (int i = 0; i < endpoints.length; i++) {
            endpoints[i] = new UsbEndpoint(endpointAddresses[i], UsbConstants.USB_ENDPOINT_XFER_INT, 64, 4);
        }
        UsbInterface hid = new UsbInterface(3, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 250);
        configuration.setInterfaces(new UsbInterface[] {hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId,
                0, 0, 0, "Sony", "Controller", "1.00", new UsbConfiguration[] {configuration},
                "", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    /** IN: the next queued report, or -1 when none comes within the timeout. OUT: kept. */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
            throws InterruptedException {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            outputReports.add(Arrays.copyOf(buffer, length));
            return length;
        }
        byte[] report = inputReports.poll(timeout, TimeUnit.MILLISECONDS);
        if (report == null) return -1;
        int n = Math.min(report.length, length);
        System.arraycopy(report, 0, buffer, 0, n);
        return n;
    }
}
