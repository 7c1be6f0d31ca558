/*
 * Stand-in for the MFS100 USB fingerprint device's SDK (the device can't be had here).
 * MFS100Event: what the device tells the app. This stand-in raises OnDeviceAttached and
 * OnDeviceDetached from Android's USB attach and detach broadcasts; no call here starts a capture,
 * so OnPreview, OnCaptureCompleted and OnHostCheckFailed never come from it.
 */
package com.mantra.mfs100;

public interface MFS100Event {
    void OnDeviceAttached(int vid, int pid, boolean hasPermission);

    void OnDeviceDetached();

    void OnHostCheckFailed(String err);

    void OnPreview(FingerData fingerData);

    void OnCaptureCompleted(boolean status, int errorCode, String errorMsg, FingerData fingerData);
}
