/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * LocationSettingsStates: the states a settings check saw; the app reads none of them.
 */
package com.google.android.gms.location;

public class LocationSettingsStates {
}
