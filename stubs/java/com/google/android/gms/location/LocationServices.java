/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * LocationServices: the entry to the location clients. Everything works from Android's own
 * LocationManager: the last location is the newest last-known location of the enabled providers,
 * updates are the LocationManager's own, and the settings check asks whether a provider is enabled.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedApi FusedLocationApi = new FusedApi();
    public static final SettingsCheckApi SettingsApi = new SettingsCheckApi();

    /** The extra under which a location reaches a PendingIntent. */
    static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";

    /** How to stop each running update, by the callback or PendingIntent the updates go to. */
    private static final Map<Object, Runnable> running = new HashMap<>();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    /** The GoogleApiClient form of the fused location calls. */
    public static class FusedApi {
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation(client.getContext());
        }

        /** Each update is sent to intent with the location under EXTRA_LOCATION. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent intent) {
            final Context context = client.getContext();
            listen(context, intent, request.fastestInterval, Looper.getMainLooper(), new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        intent.send(context, 0, new Intent().putExtra(EXTRA_LOCATION, location));
                    } catch (PendingIntent.CanceledException e) {
                        stop(intent);
                    }
                }
            });
        }
    }

    /** The GoogleApiClient form of the settings check. */
    public static class SettingsCheckApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<>(new LocationSettingsResult(settingsStatus(client.getContext())));
        }
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Newest last-known location of the enabled providers, or null when none has one. */
    static Location lastLocation(Context context) {
        LocationManager manager = manager(context);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** SUCCESS when a provider other than the passive one is enabled, else RESOLUTION_REQUIRED
     * with an intent that opens the location settings. */
    static Status settingsStatus(Context context) {
        List<String> enabled = new ArrayList<>(manager(context).getProviders(true));
        enabled.remove(LocationManager.PASSIVE_PROVIDER);
        if (!enabled.isEmpty()) {
            return new Status(LocationSettingsStatusCodes.SUCCESS, null);
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, settings);
    }

    /** Hands every provider's updates to listener on looper (the caller's looper when null),
     * in place of any earlier updates registered under key. */
    static void listen(Context context, Object key, long minTime, Looper looper, final LocationListener listener) {
        stop(key);
        final LocationManager manager = manager(context);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0, listener, looper);
            }
        }
        running.put(key, new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(listener);
            }
        });
    }

    static void stop(Object key) {
        Runnable stopper = running.remove(key);
        if (stopper != null) {
            stopper.run();
        }
    }
}
