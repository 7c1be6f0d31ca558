/*
 * Drives the geofence receiver through Robolectric's location shadow. Two circular zones are
 * registered with a PendingIntent whose extras describe a route starting now, and simulated GPS
 * fixes move the device into each zone. The receiver's effects are read from the static
 * RequestDetailActivity.geoFenceData map and from local broadcasts on "autoStartEndNotification".
 * Entering the gate only marks it entered, and entering parking afterwards broadcasts one "start"
 * command. A second test moves the default time zone so that it is just past noon, checks
 * canStartRoute, and then restores the zone.
 */
package com.fenlerel.driver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.driver.impl.RequestDetailActivity;
import com.fenlerel.driver.utils.Utility;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICueGeoFenceBroadcastReceiverTest {
    /**
     * The two latitudes are 0.01 degrees apart, about 1.1 km. With a 100 m gate and a 300 m
     * parking zone, each fix falls inside exactly one zone.
     */
    private static final double GATE = 12.90;
    private static final double PARKING = 12.91;
    private static final double LONGITUDE = 77.60;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each zone reports enter, exit and dwell and never expires. The 900000 ms loitering delay (15
     * minutes) keeps dwell from firing during the test.
     */
    private static Geofence zone(String id, double latitude, float radius) {
        return new Geofence.Builder().setRequestId(id).setCircularRegion(latitude, LONGITUDE, radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
                        | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(900000).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    /**
     * Sends one fix stamped with the current time, then idles the main looper so that the geofence
     * evaluation and the receiver run before the method returns.
     */
    private void driveTo(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passingTheGateThenEnteringParkingStartsTheRoute() throws Exception {
        // Fine location is granted so that the geofencing client accepts the registration and
        // location fixes are delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The receiver writes zone state into this static map. The test gives it a fresh map and
        // sets it to null at the end so that other tests don't see leftover entries.
        RequestDetailActivity.geoFenceData = new HashMap<>();
        final List<String> commands = new ArrayList<>();
        // Collects the "command" extra of every local broadcast, so the test can check both that
        // none was sent and that exactly one was.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("command"));
            }
        }, new IntentFilter("autoStartEndNotification"));

        // The intent RequestDetailActivity.getGeofencePendingIntent builds, for a route starting now.
        Intent intent = new Intent(app, iCueGeoFenceBroadcastReceiver.class)
                .putExtra("RouteDetailsId", "R1").putExtra("Mode", "pickup").putExtra("RouteTrackId", "T1")
                .putExtra("StartTime", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()))
                .putExtra("EndTime", "").putExtra("AutoEndRoute", false);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code
        // 0, so this route's extras are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        GeofencingClient client = LocationServices.getGeofencingClient(app);
        // INITIAL_TRIGGER_ENTER would also report an enter if the device were already inside a
        // zone when the zones are added.
        client.addGeofences(new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(Arrays.asList(zone("GATE", GATE, 100), zone("PARKING", PARKING, 300))).build(), pendingIntent);

        driveTo(GATE);
        JSONObject gate = RequestDetailActivity.geoFenceData.get("GATE");
        assertTrue(gate.getBoolean("ENTERED"));
        // Entering the gate alone records ENTERED but sends no command.
        assertTrue(commands.isEmpty());

        driveTo(PARKING);
        // After the gate, entering parking yields exactly one broadcast, "start".
        assertEquals(Arrays.asList("start"), commands);
        client.removeGeofences(pendingIntent);
        RequestDetailActivity.geoFenceData = null;
    }

    @Test
    public void aRouteMayStartAnHourAndAQuarterBeforeItsStartTime() {
        // The real default zone is saved for the finally block. The replacement offset is noon
        // (43200000 ms) minus the milliseconds since UTC midnight. For example, at 03:00 UTC that
        // is 43200000 - 10800000 = +9 h, and at 20:00 UTC it is 43200000 - 72000000 = -8 h, so
        // local time reads 12:00 in either case.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now just past noon.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
        try {
            // 13:15 is one hour and a quarter after noon, the edge this test accepts.
            assertTrue(Utility.canStartRoute(app, "13:15"));
        } finally {
            // Restored in finally so that later tests run in the real default zone even if the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
