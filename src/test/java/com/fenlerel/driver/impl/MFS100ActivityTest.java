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

@RunWith(RobolectricTestRunner.class)
public class MFS100ActivityTest {

    @Test
    public void attachedScannerIsInitialisedAndItsRemovalShown() {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", 1204, 4101, 0, 0, 0, "Maker", "Scanner",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(scanner, true);

        MFS100Activity activity = Robolectric.buildActivity(MFS100Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.lblMessage);
        assertEquals("Init success", message.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtEventLog)).getText().toString()
                .contains("Serial: SN1 Make: Maker Model: Scanner"));

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device removed", message.getText().toString());
    }
}
