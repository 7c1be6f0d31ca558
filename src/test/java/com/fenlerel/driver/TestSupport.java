package com.fenlerel.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.fenlerel.driver.controller.Driverlogin;
import com.fenlerel.driver.fcm.MyFirebaseMessagingService;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Parameter;
import com.fenlerel.driver.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the backend stand-in, waiting for answers, and a logged-in session. */
public final class TestSupport {

    public static final String USER = "9876543210";
    public static final String PIN = "1234";

    private TestSupport() {
    }

    /** Starts the backend stand-in and points the app's server setting at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start();
        Parameter.URI = server.baseUri();
        Utility.setSharedPrefStringData(context(), Constants.APP_SERVER_URI, server.baseUri());
        ITMSRestInterface.setServerURL(server.baseUri());
        return server;
    }

    /** The backend stand-in for the length of each test: started before it, stopped after it. */
    public static final class Backend extends ExternalResource {
        private BackendServer server;

        @Override
        protected void before() throws Exception {
            server = startBackend();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The bodies the app sent on a path. */
        public List<JsonObject> received(String path) {
            return server.received(path);
        }
    }

    /** Runs the main looper until done holds (HTTP callbacks and AsyncTask results arrive there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Logs the seed driver in through the app's own Driverlogin, as the login screen does. */
    public static void logIn() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Driverlogin(host, USER, PIN);
        await(host::isFinishing);
    }

    /** Opens a trip of the route through the app's rest client, as the trip screen does; gives its RouteTrackId. */
    public static String startTrip(String routeId, String startTime) throws Exception {
        String[] trip = new String[1];
        new ITMSRestInterface(context()).startRoute(new JSONObject().put("Id", routeId).put("StartTime", startTime),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        trip[0] = new Gson().fromJson(new String(responseBody), JsonObject.class).get("Id").getAsString();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        trip[0] = "";
                    }
                }, context());
        await(() -> trip[0] != null);
        return trip[0];
    }

    /** Hands the app's push service a message with these data, as Android does for the push server. */
    public static void push(String... keysAndValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
