/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * SettingsClient: the settings check succeeds when a location provider is enabled, else fails
 * with a ResolvableApiException (RESOLUTION_REQUIRED) that opens the location settings.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Status status = LocationServices.settingsStatus(context);
        if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
            return new Task<>(new LocationSettingsResponse(), null);
        }
        return new Task<>(null, new ResolvableApiException(status));
    }
}
