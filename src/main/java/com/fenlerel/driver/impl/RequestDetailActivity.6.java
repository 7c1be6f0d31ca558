package com.fenlerel.driver.impl;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.MyService;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {

    private PendingRowList jsonBody;
    private ProgressDialog progressDialog;
    private ITMSRestInterface iface = null;
    protected GoogleApiClient googleApiClient;
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    private SharedPreferences preferences;
    private Button button;
    public static boolean isUpdateCoordinatesOn;
    /**
     * The timers and their flags are static, so they are shared by every instance and outlive this
     * activity. A successful end cancels them.
     */
    private static Timer updateCoordinatesTimer;
    private static Timer offlineCoordinatesTimer;
    private static Timer endTripTriggerTimer;
    private static boolean isOfflineCoordinatesOn;
    private static boolean isEndTripTriggerOn;
    private static Timer updateOffLineCoordinatesTimer;
    /**
     * Reset to true when an end request finishes, whether it succeeds or fails.
     */
    private static boolean isClickedForStart = true;
    private DBHelper dbHelper;

    private boolean gsendArrivalFlag = false;
    /**
     * Static, so the client and geoFenceData are shared by every instance. geoFenceData is cleared
     * when a push-driven route with zone detection ends.
     */
    private static GeofencingClient geofencingClient = null;
    public static HashMap<String, JSONObject> geoFenceData = null;

    /**
     * Ends the trip for jsonBody's request. Both per-request flags are written false before any
     * check, so they are already cleared even when the method stops early: no network, a
     * disconnected API client, no location permission or no last location. Only a successful end
     * request removes these keys and returns to MainActivity. isProgress picks stopRoute, with a
     * dialog and a full cleanup, or stopRouteSYNC, with a smaller cleanup. A mode of "forcestop"
     * answers the push stored under RECORDUNDERPROCESSING.
     */
    private void endTripAction(final String routeTrackId, final boolean isProgress, final String mode) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("start.trip." + jsonBody.getId(), false);
        editor.putBoolean(jsonBody.getId() + ".new.request", false);
        editor.apply();
        final Dialogs dialogs = new Dialogs(this);
        if (dialogs.isNetworkAvailable()) {
            // Offline coordinate collection stops here, before the client and permission checks,
            // so it stays stopped even when the method goes no further.
            stopOfflineCoordinatesTask();
            if (googleApiClient.isConnected()) {
                if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if(mode.equals("forcestop")){
                        try {
                            JSONObject acknowledgeResponse = new JSONObject();
                            acknowledgeResponse.put("Status", "FAILED");
                            acknowledgeResponse.put("Reason", "Location Permission Not Available");
                            String pushId =  Utility.getSharedPrefStringData(this.getApplicationContext(), "RECORDUNDERPROCESSING");
                            if(Integer.parseInt(pushId) > 0) {
                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, this.getApplicationContext());
                            }
                            // The return sits inside the try, so if parseInt throws, the empty
                            // catch swallows it and control falls through to the permission prompt
                            // below. An id of zero or less skips the acknowledgement but still
                            // returns.
                            return;
                        }catch (Exception e){

                        }
                    }
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // With a rationale due, permission is not requested again here. The user
                        // only sees a toast.
                        new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                        Toast.makeText(this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
                    } else {
                        // The request code MY_PERMISSIONS_REQUEST_LOCATION identifies the reply to
                        // this prompt.
                        ActivityCompat.requestPermissions(RequestDetailActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);

                    }
                } else {

                    // Geofences are removed only when zone detection and push-driven start and end
                    // are both on for this request.
                    if(jsonBody.getZoneDetection() && jsonBody.getStartEndRouteWithPush()) {
                        if (geofencingClient != null) {
                            geofencingClient.removeGeofences(getGeofencePendingIntent())
                                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    })
                                    .addOnFailureListener(this, new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {

                                        }
                                    });
                        }
                        // The map is cleared straight away, whether or not a client exists and
                        // before the geofence removal finishes. The removal listeners are empty,
                        // so its result is never checked.
                        geoFenceData = null;
                    }

                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                    fusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {

                                    if (location != null) {
                                        // Time and date come from two separate new Date() calls,
                                        // and both follow the device clock and default locale.
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                        String endTime = sdf.format(new Date());

                                        // Z writes a numeric zone offset, such as +0530, after the
                                        // local time.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                                        String endDate = sdfDate.format(new Date());

                                        JSONArray latLang = null;
                                        JSONObject updateRequest = new JSONObject();
                                        latLang = new JSONArray();
                                        // Runs before swipeRecords is read from dbHelper below.
                                        pushPendingSwipe(isProgress);
                                        if (isProgress) {
                                                // A forced stop shows no blocking dialog, even when
                                                // isProgress is set.
                                                if(!mode.equals("forcestop")) {
                                                    progressDialog = new ProgressDialog(RequestDetailActivity.this);
                                                    progressDialog.setMessage("Ending route, please wait...");
                                                    progressDialog.show();
                                                    // Once shown, the dialog cannot be cancelled by the
                                                    // user. Only the response handlers dismiss it.
                                                    progressDialog.setCancelable(false);
                                                }
                                        }

                                        try {
                                            updateRequest.put("RouteTrackId", routeTrackId);
                                            updateRequest.put("IsUpdatedApp", "true");
                                            updateRequest.put("EndTime",endDate);
                                            updateRequest.put("Mode",jsonBody.getMode());
                                            // m/s to km/h
                                            updateRequest.put("speed",(location.getSpeed() * 3.6f));
                                            // The array order is latitude first, then longitude.
                                            latLang.put(location.getLatitude());
                                            latLang.put(location.getLongitude());
                                            // gpsTime is the fix time in epoch milliseconds, which
                                            // may be earlier than EndTime.
                                            updateRequest.put("gpsTime", location.getTime());

                                            updateRequest.put("coordinates", latLang);
                                            updateRequest.put("CoordinatesTime", endTime);
                                            // The offline coordinates are sent only when the DB
                                            // returns a non-null value. A null leaves the key out.
                                            if(dbHelper.getRemainingOfflineCoordinatesDetailsFromDB() != null) {
                                                updateRequest.put("OfflineCordinatesData", dbHelper.getRemainingOfflineCoordinatesDetailsFromDB());
                                            }

                                            updateRequest.put("swipeRecords", dbHelper.getSwipedDetailsFromDB());
                                        } catch (JSONException e) {
                                            // The error is logged and the request is still sent,
                                            // carrying only the keys put before the exception.
                                            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1064"), true);

                                        }
                                        iface = new ITMSRestInterface(RequestDetailActivity.this);
                                        // The server URL is read from preferences on every call.
                                        String vmsBaseUrl = com.fenlerel.driver.utils.Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                        iface.setServerURL(vmsBaseUrl);
                                        // Only this path shows the progress dialog, and only this
                                        // path acknowledges a forced stop that fails.
                                        if (isProgress) {
                                            iface.stopRoute(updateRequest, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                                                    if (Build.VERSION.SDK_INT >= 26) {
                                                        Intent startIntent = new Intent(RequestDetailActivity.this, MyService.class);
                                                        stopService(startIntent);
                                                    } else {
                                                        Intent startIntent = new Intent(RequestDetailActivity.this, MyService.class);
                                                        stopService(startIntent);
                                                    }


                                                    // Stops the offline coordinate upload timer. Only
                                                    // the stopRoute path does this.
                                                    if(updateOffLineCoordinatesTimer != null){
                                                        updateOffLineCoordinatesTimer.cancel();
                                                    }
                                                    dbHelper.deleteSwipeDetailsFromDB();
                                                    dbHelper.deleteAttenedFromDB();

                                                    // The dialog is dismissed only while the activity is
                                                    // not finishing.
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }
                                                    // Lets the start button be used again.
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", "");
                                                    gsendArrivalFlag = false;
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    // Timer.cancel may be called more than once, so a
                                                    // pickup that is not trip data, cancelled here and
                                                    // again below, is not affected.
                                                    if (!jsonBody.isTripData()) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }

                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                    }
                                                    // A pickup end always stops all three timers and
                                                    // clears their flags, even for trip data.
                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                        // A pickup end removes the stored RouteTrackId, the
                                                        // offline coordinates, overSpeedReported and
                                                        // startHr. A drop keeps them.
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        editor.remove(jsonBody.getId() + ".RouteTrackId");
                                                        dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        editor.remove("overSpeedReported");
                                                        editor.remove("startHr");
                                                        editor.apply();
                                                    } else {
                                                        // For a drop route, drop.endTrip is set only when
                                                        // offline coordinates are still stored, and those
                                                        // coordinates are then deleted. If none are stored,
                                                        // neither step runs.
                                                        if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putBoolean("drop.endTrip", true);
                                                            editor.apply();
                                                            dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        }
                                                    }
                                                    // Removes the keys written false at the top of this
                                                    // method and allows logout again.
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.remove("start.trip." + jsonBody.getId());
                                                    editor.remove(jsonBody.getId() + ".new.request");
                                                    editor.putBoolean("disable.logout", false);
                                                    editor.apply();
                                                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    // finish() does not return early, so the
                                                    // acknowledgement and flag resets below still run.
                                                    // They use the application context because the
                                                    // activity is finishing.
                                                    finish();
                                                    if(mode.equals("forcestop")){
                                                        Utility.getBatteryStatus(getApplicationContext());
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            acknowledgeResponse.put("Status", "SUCCESS");
                                                            acknowledgeResponse.put("Reason", "");
                                                            // The success acknowledgement is sent only for a
                                                            // push id above zero.
                                                            if(Integer.parseInt(pushId) > 0)
                                                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException e){

                                                        }
                                                    }
                                                    // The force-route and push-end flags are reset last,
                                                    // after the acknowledgement.
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"FORCEROUTEISRUNNING",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                                                    // These push flags are cleared before the forcestop
                                                    // return, so they are reset on every failure,
                                                    // whatever the mode.
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                    // A forced stop that fails acknowledges the push as
                                                    // FAILED and returns early. No progress dialog was
                                                    // shown in this mode. The button, isClickedForStart
                                                    // and the session are left as they are.
                                                    if(mode.equals("forcestop")){
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            StringWriter errors = new StringWriter();
                                                            e.printStackTrace(new PrintWriter(errors));
                                                            // The status code and the stack trace are joined
                                                            // with no separator, so a 500 gives "500" followed
                                                            // directly by the trace text.
                                                            String additionalData = Integer.toString(statusCode) + errors;
                                                            acknowledgeResponse.put("Status", "FAILED");
                                                            acknowledgeResponse.put("Reason", "Server Error While Ending The Route");
                                                            acknowledgeResponse.put("Additional Data", additionalData);
                                                            if(Integer.parseInt(pushId) > 0)
                                                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException jsonException){

                                                        }
                                                        return;
                                                    }
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }

                                                    // The session handling gets the status code before
                                                    // the button is restored.
                                                    OnFailure failure = new OnFailure(RequestDetailActivity.this);
                                                    failure.killSession(statusCode,true);
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    // 413 is the HTTP status for a body the server
                                                    // rejects as too large. The body carries every
                                                    // remaining offline coordinate and every swipe
                                                    // record.
                                                    if(statusCode == 413){
                                                        dialogs.contactServerTeamEndRoute();
                                                    }
                                                    StringWriter errors = new StringWriter();
                                                    e.printStackTrace(new PrintWriter(errors));
                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), true);

                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), false);

                                                    // Runs after the dialog is dismissed, the button is
                                                    // re-enabled and the error is logged.
                                                    failure.timeOutResponse(statusCode, e, false);
                                                }
                                            },RequestDetailActivity.this);
                                        } else {
                                            // Unlike stopRoute, a success here does not stop
                                            // MyService, cancel updateOffLineCoordinatesTimer,
                                            // delete attended records, or clear STUDENT_IDS and
                                            // gsendArrivalFlag. A failure does not clear the push
                                            // flags and sends no forcestop acknowledgement.
                                            iface.stopRouteSYNC(updateRequest, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                                    dbHelper.deleteSwipeDetailsFromDB();
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    if (!jsonBody.isTripData()) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                    }

                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        editor.remove(jsonBody.getId() + ".RouteTrackId");
                                                        dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        editor.remove("overSpeedReported");
                                                        editor.remove("startHr");
                                                        editor.apply();
                                                    } else {
                                                        if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putBoolean("drop.endTrip", true);
                                                            editor.apply();
                                                            dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        }
                                                    }
                                                    // The push-start flags are cleared here after the
                                                    // route data cleanup. On the stopRoute path they are
                                                    // cleared earlier.
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"FORCEROUTEISRUNNING",false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this,"AUTOSTARTPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this,"STARTROUTEFROMPUSH",false);
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.remove("start.trip." + jsonBody.getId());
                                                    editor.remove(jsonBody.getId() + ".new.request");
                                                    editor.putBoolean("disable.logout", false);
                                                    editor.apply();
                                                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    if(mode.equals("forcestop")){
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            acknowledgeResponse.put("Status", "SUCCESS");
                                                            acknowledgeResponse.put("Reason", "");
                                                            if(Integer.parseInt(pushId) > 0)
                                                               Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException e){

                                                        }
                                                    }
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                }

                                                // No forcestop acknowledgement is sent on this path.
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }

                                                    OnFailure failure = new OnFailure(RequestDetailActivity.this);
                                                    failure.killSession(statusCode,true);
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    if(statusCode == 413){
                                                        dialogs.contactServerTeamEndRoute();
                                                    }
                                                    StringWriter errors = new StringWriter();
                                                    e.printStackTrace(new PrintWriter(errors));
                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), true);

                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), false);

                                                    failure.timeOutResponse(statusCode, e, false);
                                                }
                                            },RequestDetailActivity.this);
                                        }

                                    } else {
                                        // With no known last location the route is not ended. The
                                        // button is re-enabled and the client is reconnected, then
                                        // rebuilt. The end is not retried automatically.
                                        isClickedForStart = true;
                                        if (button != null) {
                                            button.setEnabled(true);
                                        }
                                        if (!googleApiClient.isConnected()) {
                                            googleApiClient.connect();
                                        }
                                        buildGoogleApiClient();
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                // A location failure is only printed. The button and
                                // isClickedForStart are left as they are.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                }
                            });
                }
            } else {
                // With the client disconnected the route is not ended here. The flags above are
                // already false and offline collection is already stopped.
                buildGoogleApiClient();
            }
        } else {
            // Without a network nothing else runs, but the per-request flags written above stay
            // false.
            dialogs.someThingWentWrong();
        }
    }

}
