/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * ApiException: a failed call, carrying its Status.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status) {
        super("status " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
