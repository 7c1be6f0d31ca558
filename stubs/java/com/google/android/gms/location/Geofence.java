/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * Geofence: a circle to watch and the transitions wanted from it, plus the state GeofencingClient
 * keeps while it watches it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

public class Geofence {
    /** Transitions, as bits of a mask for setTransitionTypes. */
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1;

    private final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;
    final long expirationDuration;

    // Kept by GeofencingClient while the fence is watched.
    PendingIntent pendingIntent;
    int initialTrigger;
    long expiresAt;
    boolean known;
    boolean inside;
    boolean dwelled;
    long enteredAt;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        transitionTypes = builder.transitionTypes;
        loiteringDelay = builder.loiteringDelay;
        expirationDuration = builder.expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private int loiteringDelay;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** How long, in ms, the device stays inside before DWELL. */
        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        /** How long, in ms from being added, the fence is watched; NEVER_EXPIRE for always. */
        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
