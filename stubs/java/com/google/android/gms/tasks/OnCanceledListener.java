/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * OnCanceledListener: told when a Task is cancelled.
 */
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
