/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * OnSuccessListener: receives the result of a Task that succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
