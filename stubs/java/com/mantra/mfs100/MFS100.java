/*
 * Stand-in for the MFS100 USB fingerprint device's SDK (the device can't be had here).
 * MFS100: once given the application context, it tells its MFS100Event of every USB device that
 * is already attached or attaches later (vendor id, product id, whether the app may use it), and
 * of detaches. LoadFirmware and Init answer 0 when an attached device may be used, else an error
 * code that GetErrorMsg turns into text; GetDeviceInfo reads the device's USB descriptor.
 */
package com.mantra.mfs100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class MFS100 {
    private static final int NO_DEVICE = -1;
    private static final int NO_PERMISSION = -2;

    private final MFS100Event event;
    private UsbManager usbManager;
    private UsbDevice device;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice changed = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                attached(changed);
            } else if (device != null && device.equals(changed)) {
                device = null;
                event.OnDeviceDetached();
            }
        }
    };

    /** version is the SDK version the app was written for; this stand-in has only one. */
    public MFS100(MFS100Event event, int version) {
        this.event = event;
    }

    public void SetApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        if (usbManager == null) {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(usbReceiver, filter);
            }
        }
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        for (UsbDevice present : usbManager.getDeviceList().values()) {
            attached(present);
        }
    }

    private void attached(UsbDevice attached) {
        device = attached;
        event.OnDeviceAttached(attached.getVendorId(), attached.getProductId(), usbManager.hasPermission(attached));
    }

    private int check() {
        if (device == null) {
            return NO_DEVICE;
        }
        return usbManager.hasPermission(device) ? 0 : NO_PERMISSION;
    }

    public int LoadFirmware() {
        return check();
    }

    public int Init() {
        return check();
    }

    public String GetErrorMsg(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Success";
            case NO_DEVICE:
                return "No MFS100 device attached";
            case NO_PERMISSION:
                return "No permission to use the MFS100 device";
            default:
                return "Unknown error " + errorCode;
        }
    }

    public DeviceInfo GetDeviceInfo() {
        if (device == null) {
            return null;
        }
        return new DeviceInfo(device.getSerialNumber(), device.getManufacturerName(), device.getProductName());
    }
}
