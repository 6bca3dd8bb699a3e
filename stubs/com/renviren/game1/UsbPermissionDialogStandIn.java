/*
 * Stands in for Android's USB permission dialog: keeps each PendingIntent that requestPermission
 * gets (Robolectric leaves it unanswered) and answers it as the system does, by sending that same
 * PendingIntent with a fill-in intent carrying EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
 */
package com.renviren.game1;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;

@Implements(UsbManager.class)
public class UsbPermissionDialogStandIn extends ShadowUsbManager {
    public final List<PendingIntent> requests = new ArrayList<>();

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        requests.add(pendingIntent);
    }

    /** The player's answer to the last request; the reply is delivered before this returns. */
    public void answer(UsbDevice device, boolean allow) throws PendingIntent.CanceledException {
        if (allow) grantPermission(device);
        Intent reply = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow);
        requests.get(requests.size() - 1).send(RuntimeEnvironment.getApplication(), 0, reply);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
