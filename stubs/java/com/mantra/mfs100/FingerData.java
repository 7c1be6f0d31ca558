/*
 * Stand-in for the MFS100 USB fingerprint device's SDK (the device can't be had here).
 * FingerData: one captured finger, as image, raw data, templates and quality scores.
 */
package com.mantra.mfs100;

public class FingerData {
    private final byte[] fingerImage;
    private final byte[] rawData;
    private final byte[] isoTemplate;
    private final byte[] isoImage;
    private final byte[] wsqImage;
    private final int quality;
    private final int nfiq;

    public FingerData(byte[] fingerImage, byte[] rawData, byte[] isoTemplate, byte[] isoImage,
                      byte[] wsqImage, int quality, int nfiq) {
        this.fingerImage = fingerImage;
        this.rawData = rawData;
        this.isoTemplate = isoTemplate;
        this.isoImage = isoImage;
        this.wsqImage = wsqImage;
        this.quality = quality;
        this.nfiq = nfiq;
    }

    public byte[] FingerImage() {
        return fingerImage;
    }

    public byte[] RawData() {
        return rawData;
    }

    public byte[] ISOTemplate() {
        return isoTemplate;
    }

    public byte[] ISOImage() {
        return isoImage;
    }

    public byte[] WSQImage() {
        return wsqImage;
    }

    public int Quality() {
        return quality;
    }

    public int Nfiq() {
        return nfiq;
    }
}
