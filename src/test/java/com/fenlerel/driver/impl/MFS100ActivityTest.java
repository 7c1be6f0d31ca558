/*
 * Simulates a USB scanner through Robolectric's USB manager shadow. attach builds a device with
 * the given vendor and product ids, a fixed serial, maker and model, and registers it with or
 * without permission. MFS100Activity reacts when it is created and to attach and detach
 * broadcasts. messageOf idles the main looper before it reads lblMessage, so queued work has run.
 * The tests cover init on start, the removal message, re-init for another vendor id, refusal
 * without permission, and the firmware load once permission is given.
 */
package com.fenlerel.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scanner's device events. Nothing in the app starts a capture (MFS100Activity has no control and
 * calls no capture method), so OnPreview and OnCaptureCompleted, and the five FingerData/ files, are unreached.
 */
@RunWith(RobolectricTestRunner.class)
public class MFS100ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The serial reader stub returns "SN1" for any package, and the event log is expected to show
     * that serial with the maker and model.
     */
    private UsbDevice attach(int vid, int pid, boolean permitted) {
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "Maker", "Scanner",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(scanner, permitted);
        return scanner;
    }

    private static String messageOf(MFS100Activity activity) {
        // Idling runs the broadcasts and handlers queued on the main thread, so the label shows
        // the latest event.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.lblMessage)).getText().toString();
    }

    @Test
    public void attachedScannerIsInitialisedAndItsRemovalShown() {
        UsbDevice scanner = attach(1204, 4101, true);
        MFS100Activity activity = Robolectric.buildActivity(MFS100Activity.class).setup().get();
        assertEquals("Init success", messageOf(activity));
        assertTrue(((TextView) activity.findViewById(R.id.txtEventLog)).getText().toString()
                .contains("Serial: SN1 Make: Maker Model: Scanner"));

        // A detach broadcast for the same device changes the message to "Device removed".
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
        assertEquals("Device removed", messageOf(activity));

        // Another vendor id with the same product id is also initialised when its attach broadcast
        // arrives.
        UsbDevice otherVendor = attach(11279, 4101, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, otherVendor));
        assertEquals("Init success", messageOf(activity));
    }

    @Test
    public void aScannerWithoutPermissionIsRefusedAndOneWithoutFirmwareGetsIt() {
        // The device is added without permission before the activity starts, so the start-up check
        // reports "Permission denied".
        attach(1204, 34323, false);
        MFS100Activity activity = Robolectric.buildActivity(MFS100Activity.class).setup().get();
        assertEquals("Permission denied", messageOf(activity));

        // The same ids are added again with permission. The attach broadcast for this product then
        // ends in a firmware load and not an init.
        UsbDevice firmwareless = attach(1204, 34323, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, firmwareless));
        assertEquals("Loadfirmware success", messageOf(activity));
    }
}
