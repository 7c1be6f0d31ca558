/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * ConnectionResult: the result code a connection or availability check gives.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
