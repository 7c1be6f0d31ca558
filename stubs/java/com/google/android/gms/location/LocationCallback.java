/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * LocationCallback: receives the location updates requested from a FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
