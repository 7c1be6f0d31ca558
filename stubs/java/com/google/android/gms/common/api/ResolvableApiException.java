/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * ResolvableApiException: a failure the user can fix through the PendingIntent it carries.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends ApiException {
    public ResolvableApiException(Status status) {
        super(status);
    }

    public PendingIntent getResolution() {
        return status.getResolution();
    }
}
