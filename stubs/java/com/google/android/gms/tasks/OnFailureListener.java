/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * OnFailureListener: receives the exception of a Task that failed.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
