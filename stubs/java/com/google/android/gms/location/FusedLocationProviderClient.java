/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * FusedLocationProviderClient: the last location and location updates, from Android's
 * LocationManager (see LocationServices). Updates reach the LocationCallback as LocationResults.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.lastLocation(context), null);
    }

    /** Updates are delivered on looper, or on the calling thread's looper when it is null. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationServices.listen(context, callback, request.fastestInterval, looper, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        });
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationServices.stop(callback);
        return new Task<>(null, null);
    }
}
