/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * GeofencingClient: keeps the added fences with their PendingIntent and, on each LocationManager
 * update, works out each fence's transition from the distance to its centre against its radius:
 * ENTER on coming inside (or on the first update, when the request's initial trigger asks for it),
 * EXIT on going outside, DWELL once inside for its loitering delay. The fences of one PendingIntent
 * with the same transition go out in one send, which GeofencingEvent.fromIntent reads back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final List<Geofence> fences = new ArrayList<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A fence replaces any watched fence with the same request id. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence fence : request.geofences) {
            for (Iterator<Geofence> it = fences.iterator(); it.hasNext(); ) {
                if (it.next().getRequestId().equals(fence.getRequestId())) {
                    it.remove();
                }
            }
            fence.pendingIntent = pendingIntent;
            fence.initialTrigger = request.initialTrigger;
            fence.expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + fence.expirationDuration;
            fence.known = false;
            fence.inside = false;
            fences.add(fence);
        }
        LocationServices.listen(context, GeofencingClient.class, 0, Looper.getMainLooper(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                update(location);
            }
        });
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        for (Iterator<Geofence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        if (fences.isEmpty()) {
            LocationServices.stop(GeofencingClient.class);
        }
        return new Task<>(null, null);
    }

    private void update(Location location) {
        long now = SystemClock.elapsedRealtime();
        // PendingIntent -> transition -> request ids of the fences that made it
        Map<PendingIntent, Map<Integer, ArrayList<String>>> events = new LinkedHashMap<>();
        for (Iterator<Geofence> it = fences.iterator(); it.hasNext(); ) {
            Geofence fence = it.next();
            if (now >= fence.expiresAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.latitude, fence.longitude, distance);
            boolean inside = distance[0] <= fence.radius;
            int transition = 0;
            if (inside && !fence.inside) {
                fence.enteredAt = now;
                fence.dwelled = false;
                if (fence.known || (fence.initialTrigger & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                }
            } else if (!inside && fence.inside) {
                transition = Geofence.GEOFENCE_TRANSITION_EXIT;
            } else if (inside && !fence.dwelled && now - fence.enteredAt >= fence.loiteringDelay) {
                fence.dwelled = true;
                transition = Geofence.GEOFENCE_TRANSITION_DWELL;
            }
            fence.known = true;
            fence.inside = inside;
            if ((fence.transitionTypes & transition) != 0) {
                if (!events.containsKey(fence.pendingIntent)) {
                    events.put(fence.pendingIntent, new LinkedHashMap<Integer, ArrayList<String>>());
                }
                Map<Integer, ArrayList<String>> byTransition = events.get(fence.pendingIntent);
                if (!byTransition.containsKey(transition)) {
                    byTransition.put(transition, new ArrayList<String>());
                }
                byTransition.get(transition).add(fence.getRequestId());
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> event : events.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> fired : event.getValue().entrySet()) {
                Intent fillIn = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, (int) fired.getKey())
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, fired.getValue());
                try {
                    event.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeGeofences(event.getKey());
                }
            }
        }
    }
}
