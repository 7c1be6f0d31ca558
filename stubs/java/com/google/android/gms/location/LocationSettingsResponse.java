/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * LocationSettingsResponse: what a settings check that succeeded gives.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
