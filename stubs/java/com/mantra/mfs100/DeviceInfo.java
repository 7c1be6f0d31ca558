/*
 * Stand-in for the MFS100 USB fingerprint device's SDK (the device can't be had here).
 * DeviceInfo: serial number, make and model of the attached device, as its USB descriptor gives
 * them.
 */
package com.mantra.mfs100;

public class DeviceInfo {
    private final String serialNo;
    private final String make;
    private final String model;

    DeviceInfo(String serialNo, String make, String model) {
        this.serialNo = serialNo;
        this.make = make;
        this.model = model;
    }

    public String SerialNo() {
        return serialNo;
    }

    public String Make() {
        return make;
    }

    public String Model() {
        return model;
    }
}
