package com.fenlerel.driver.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlerel.driver.TestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared setup of the RequestDetailActivity tests: the backend stand-in, a logged-in driver, a fix, the route list. */
class TripScreen {
    static final int PICKUP = 0, DROP = 1;
    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer server;
    private final NetworkInfo network;
    private final List<ActivityController<RequestDetailActivity>> opened = new ArrayList<>();

    TripScreen() throws Exception {
        server = TestSupport.startBackend();
        RequestDetailActivity.isUpdateCoordinatesOn = false;
        RequestDetailActivity.geoFenceData = null;
        for (String flag : new String[]{"isOfflineCoordinatesOn", "isEndTripTriggerOn"}) {
            Field on = RequestDetailActivity.class.getDeclaredField(flag);
            on.setAccessible(true);
            on.setBoolean(null, false);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(12.9602, 77.5801);
        network = connectivity().getActiveNetworkInfo();
        TestSupport.logIn();
    }

    void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // past the fastest interval of the location requests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void online(boolean online) {
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    /** Idles the main looper until the condition holds, for the stand-ins' HTTP answers. */
    void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the route list starts for its row, with extra data = the route as the backend serves it. */
    Intent routeIntent(int row) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.routeListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The same intent with some of the route's fields changed. */
    static Intent withRoute(Intent intent, String key, Object value) throws Exception {
        return intent.putExtra("data", new JSONObject(intent.getStringExtra("data")).put(key, value).toString());
    }

    RequestDetailActivity open(Intent intent) {
        ActivityController<RequestDetailActivity> screen = Robolectric.buildActivity(RequestDetailActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Destroys the opened screens, which unregister from the app-wide local broadcasts, and stops the backend. */
    void close() {
        for (ActivityController<RequestDetailActivity> screen : opened) screen.destroy();
        server.stop();
    }

    /** Starts the route with its start button, then opens it again from the route list, now in trip. */
    RequestDetailActivity inTrip(int row) throws Exception {
        RequestDetailActivity screen = open(routeIntent(row));
        screen.findViewById(R.id.button).performClick();
        await(screen::isFinishing);
        return open(routeIntent(row));
    }

    String trackId(int row) throws Exception {
        return app.getSharedPreferences(app.getString(R.string.sharedPref), 0).getString((row == PICKUP ? "201" : "202") + ".RouteTrackId", null);
    }

    void swipe(RequestDetailActivity screen, String card) {
        EditText rfid = screen.findViewById(R.id.rfid);
        rfid.setText(card);
        rfid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
