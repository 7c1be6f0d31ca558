/*
 * Stand-in for Google Play services, which needs the Play services app on a device.
 * Api: names an API that a GoogleApiClient is built with (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
