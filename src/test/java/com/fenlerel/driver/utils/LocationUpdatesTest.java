/*
 * Follows a GPS fix from PickUpPointsRowAdapter to LocationUpdates. The adapter is built on Host,
 * a context that also takes the Google API client's callbacks, and it has fused updates delivered
 * to the LocationUpdates intent service. A simulated fix starts that service, and the test runs
 * its intent by hand. The service must broadcast the coordinates under "broadCastName" and post
 * notification 1234 with them as "latitude,longitude".
 */
package com.fenlerel.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenlerel.driver.adaptors.PickUpPointsRowAdapter;
import com.fenlerel.driver.dto.PickUpPoints;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    /** The adapter's context also takes the API client's callbacks, as RequestDetailActivity does. */
    static class Host extends ContextWrapper implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        /**
         * The callbacks are empty because the test checks the delivered fix, not connection
         * events.
         */
        Host(Context base) {
            super(base);
        }

        @Override
        public void onConnected(Bundle connectionHint) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    }

    @Test
    public void fixAfterPickUpPointAskedForUpdatesIsBroadcastAndNotified() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An empty pick-up list and route "R1" are enough here. Idling lets the adapter's client
        // connect and ask for updates.
        PickUpPointsRowAdapter adapter = new PickUpPointsRowAdapter(new Host(app), new ArrayList<PickUpPoints>(), "R1");
        shadowOf(Looper.getMainLooper()).idle();

        // No fix yet: the adapter has fused updates sent to LocationUpdates.
        assertNull(adapter.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        // The values 12.5 and 77.25 are exact in binary, so their string forms stay "12.5" and
        // "77.25".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the started service; buildIntentService then runs it with that
        // same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdates.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(LocationUpdates.class, started).create().handleIntent();

        Intent broadcast = null;
        // The last broadcast with that action is the one kept. If none matches, broadcast stays
        // null and the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("broadCastName".equals(intent.getAction())) {
                broadcast = intent;
            }
        }
        assertEquals("12.5", broadcast.getStringExtra("Latitude"));
        assertEquals("77.25", broadcast.getStringExtra("Longitude"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text is the latitude and longitude joined by a comma.
        assertEquals("12.5,77.25", shadowOf(shadowOf(notifications).getNotification(1234)).getContentText());
    }
}
