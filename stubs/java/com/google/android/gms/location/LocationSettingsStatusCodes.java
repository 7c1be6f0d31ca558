/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * LocationSettingsStatusCodes: the codes of a settings check. This stand-in never gives
 * SETTINGS_CHANGE_UNAVAILABLE: enabling a provider always fixes the settings.
 */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 1;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 2;
}
