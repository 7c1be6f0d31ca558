package com.fenlerel.driver.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.customviews.CircleTransform;
import com.fenlerel.driver.dto.DriverHelperDetails;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.MyJobService;
import com.fenlerel.driver.utils.MyService;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {
    public static JobScheduler jobScheduler;
    public static boolean isUpdateCoordinatesOn;
    private static boolean isEndTripTriggerOn;
    private static boolean isOfflineCoordinatesOn, isStartRouteNotification;
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private static int REQUEST_LOCATION_SETTINGS = 3500;
    private static Timer endTripTriggerTimer;
    private ProgressDialog progressDialog;
    protected LocationRequest locationRequest;
    protected GoogleApiClient googleApiClient;
    private ITMSRestInterface iface = null;
    private PendingRowList jsonBody;
    Set<String> alreadySwiped;
    private ComponentName componentName;
    private JobInfo jobInfo;
    private SettingsClient mSettingsClient;
    private DBHelper dbHelper;
    private SharedPreferences preferences;
    private LocationCallback offlineLocationCallback = null;
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;

    private void DriverHelperSwipeAPICall(String routeId, String mode,
                                          final DriverHelperDetails employeeDetailRes, List<DriverHelperDetails> commuterList,
                                          final EditText rfid, final Set<String> alreadySwiped, final Boolean showDialog) {
        progressDialog = new ProgressDialog(RequestDetailActivity.this);
        progressDialog.setMessage("Validating access, please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        dbHelper.getSessionFromDB();
        dbHelper.getSessionVehicleNumberFromDB();

        JSONObject jsonBody = new JSONObject();

        // Only the device's local time of day is sent, with no date or time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String swipedTime = formatter.format(date);

        try {
            // Driver mode sends IdentificationId as a single value, while helper mode wraps it in
            // a one-element JSON array. Any other mode, or a null detail, sends an empty body.
            if (mode.equals("driver") && employeeDetailRes != null) {
                if (employeeDetailRes != null) {
                    jsonBody.put("isDriverSwiped", true);
                    jsonBody.put("IdentificationId", employeeDetailRes.getIdentificationId());
                    jsonBody.put("RouteTrackId", routeId);
                    jsonBody.put("SwipedTime", swipedTime);
                }
            }

            if (mode.equals("helper")) {
                if (employeeDetailRes != null) {
                    JSONArray commuterArray = new JSONArray();
                    jsonBody.put("isDriverSwiped", false);
                    jsonBody.put("RouteTrackId", routeId);
                    jsonBody.put("SwipedTime", swipedTime);
                    commuterArray.put(employeeDetailRes.getIdentificationId());
                    jsonBody.put("IdentificationId", commuterArray);
                }
            }
        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(this).prepareErrorReq("updateDriverHelperSwipeRecord", jsonBody.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 499"), true);
        }

        iface = new ITMSRestInterface(this);
        iface.setServerURL(Utility.getSharedPrefStringData(this, "APP_SERVER_URI"));


        iface.updateDriverHelperSwipeRecord(jsonBody, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The progress dialog is dismissed only while the activity is not finishing, so no
                // dialog is touched after its window is torn down.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // A 204 reply means the swiped id matched no driver or helper; only a 200 reply
                // goes on to show the confirmation dialog.
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT)
                    Utility.showToastMessage(RequestDetailActivity.this, "Driver/Helper NOT FOUND");
                else if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject response = null;
                    try {
                        String responseBody = new String(body, "UTF-8");

                        response = new JSONObject(responseBody);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (showDialog) {
                        LayoutInflater mInflater = LayoutInflater.from(RequestDetailActivity.this);

                        View view = mInflater.inflate(R.layout.dialog_attanded_student, null);//the custom view of the alert dialog

                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailActivity.this);
                        builder.setView(view);
                        builder.setCancelable(false)
                                .setNegativeButton("", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rfid.getText().clear();
                                        dialog.cancel();
                                        rfid.requestFocus();
                                    }
                                });
                        if (employeeDetailRes != null) {
                            Typeface courierBold = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
                            ImageView employeeImage = (ImageView) view.findViewById(R.id.iv_student);
                            TextView employeeNameTV = (TextView) view.findViewById(R.id.student_pop_up_name);

                            employeeNameTV.setTypeface(courierBold);

                            if (employeeDetailRes.getType().equals("driver"))
                                employeeNameTV.setText(employeeDetailRes.getDriverFirstName());
                            else
                                employeeNameTV.setText(employeeDetailRes.getName());
                            // The photo URI is saved in the ATTENDED_JSON preference under the
                            // identification id, replacing any earlier entry for that id. Earlier
                            // entries for other ids are kept by reparsing the stored JSON first.
                            if (response != null && response.has("URIPath")) {
                                try {
                                    String attendedData = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                    JSONObject attendedJsonObject;
                                    if (!Utility.isValueNullOrEmpty(attendedData))
                                        attendedJsonObject = new JSONObject(attendedData + "");
                                    else
                                        attendedJsonObject = new JSONObject();
                                    attendedJsonObject.put(employeeDetailRes.getIdentificationId(), response.optString("URIPath"));
                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON, attendedJsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Picasso.with(getApplicationContext())
                                        .load(response.optString("URIPath"))
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .transform(new CircleTransform())
                                        .into(employeeImage);
                            }
                            // The swipe is marked as done only when a dialog is shown for a known
                            // person. With showDialog false, alreadySwiped is left unchanged.
                            employeeDetailRes.setIsSwiped(true);
                            alreadySwiped.add(employeeDetailRes.getIdentificationId());
                            final AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show(); //show the alert dialog
                            ListView focus = (ListView) findViewById(R.id.commutersListView);
                            if (focus != null) {
                                focus.clearFocus();
                            }

                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }

                            // getButton returns the button only after show(), so this has to stay
                            // after dialog.show().
                            final Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            b.setBackgroundColor(Color.WHITE);
                            b.setTextColor(Color.parseColor("#015B3F"));
                            b.setTypeface(courierBold);
                            // The dialog closes itself after 1500 ms by clicking its negative
                            // button, which also clears the RFID field and gives it focus for the
                            // next swipe.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    b.performClick();
                                }
                            }, 1500);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // On failure the RFID field is cleared after one second, so the same card can be
                // swiped again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rfid.getText().clear();
                        rfid.requestFocus();
                    }
                }, 1000);


            }
        }, this);
    }

    private void SetSafeHandsTockenApproval(Boolean isApproved, StudentDetails employeeDetail, Set<String> alreadySwiped) {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("StudentId", employeeDetail.getId());
            jsonBody.put("SafeHandsTocken", employeeDetail.getSafeHandsTocken());
            jsonBody.put("IsApproved", isApproved);

        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(this).prepareErrorReq("SetSafeHandsTockenApproval", jsonBody.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1079"), false);
        }

        iface = new ITMSRestInterface(this);
        iface.setServerURL(Utility.getSharedPrefStringData(this, "APP_SERVER_URI"));


        iface.SetSafeHandsTockenApproval(jsonBody, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // An approval adds the id to alreadySwiped and a rejection removes it. The set is
                // shared with the caller, so the change shows up there.
                if (isApproved)
                    alreadySwiped.add(employeeDetail.getIdentificationId());
                else
                    alreadySwiped.remove(employeeDetail.getIdentificationId());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed request always removes the id, so a pending approval never leaves a
                // person marked as swiped.
                alreadySwiped.remove(employeeDetail.getIdentificationId());

                OnFailure onFailure = new OnFailure(RequestDetailActivity.this);
                // The HTTP status code decides whether the session is ended before the error is
                // logged.
                onFailure.killSession(statusCode, true);

                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("SetSafeHandsTockenApproval", RequestDetailActivity.this.jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + sw + " at RequestDetailActivity line 1100"), false);
                onFailure.timeOutResponse(statusCode, error, false);

            }
        }, this);
    }

    public void startBackgroundTask() {
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(getApplicationContext(), MyJobService.class);
        // Job id 1 is fixed, so scheduling again replaces any pending job with that id instead of
        // queuing another. The job waits at least 5000 ms and needs some network connection.
        jobInfo = new JobInfo.Builder(1, componentName)
                .setMinimumLatency(5000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    private void startUpdateCoordinatesTask() {
        if (!isUpdateCoordinatesOn) {
            // From Android O a background start has to go through startForegroundService, and the
            // service must then promote itself to the foreground. Older versions use a plain
            // startService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.setAction("STARTFOREGROUND");
                ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            } else {
                startService(new Intent(this, MyService.class));
            }
        }
        // The flag is static, so it covers every instance of this activity for the life of the
        // process. It is set even when the service was already running.
        isUpdateCoordinatesOn = true;
    }

    private void startEndTripTriggerTask() {

        // The static flag stops a second timer from being created while one is already scheduled.
        if (!isEndTripTriggerOn) {
            endTripTriggerTimer = new Timer("EndTrip-Trigger-timmer");
            // The first run is immediate (delay 0), and later runs follow every 1800000 ms, i.e.
            // 30 minutes. The task runs on the Timer's own background thread, not the UI thread.
            endTripTriggerTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The flag is set only when the task actually runs, so it is static and shared
                    // by every instance of this activity. It is cleared wherever the timer is
                    // cancelled, which lets a later call start a new timer.
                    isEndTripTriggerOn = true;
                    EndTripTrigger();

                }
            }, 0, 1800000);
        }
    }

    /**
     * End of trip is due three hours after the stored start hour. Example: startHr 7 gives 10, so
     * every run from 10:00 onward tries to end the trip. A startHr of 0 means no start is recorded
     * and stops the timer.
     */
    private void EndTripTrigger() {
        int endtrip = preferences.getInt("startHr", 0);
        if (!(endtrip == 0)) {
            endtrip = endtrip + 3;
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (endtrip <= hour) { /*trigger endTrip*/
                preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
                // "-15" is the default used when no RouteTrackId is stored for this route id;
                // every branch below treats it as no active trip and stops the timer instead of
                // ending a trip.
                String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");

                // For drop routes the "drop.endTrip" flag keeps the automatic end from firing
                // again once it has already been called.
                boolean isDropEndTripCalled = preferences.getBoolean("drop.endTrip", false);
                if (jsonBody.getMode().equalsIgnoreCase("drop")) {
                    if (!isDropEndTripCalled) { /*trigger endTrip*/
                        if (!routeTrackId.equals("-15")) { /*trigger endTrip*/
                            endTripAction(routeTrackId, false, "manual");
                        } else {
                            if (endTripTriggerTimer != null)
                                endTripTriggerTimer.cancel();
                            isEndTripTriggerOn = false;
                        }
                    }
                    // A drop route that has trip data but no stored RouteTrackId also stops the
                    // timer, even when the drop end trip was already called.
                    if (jsonBody.isTripData() && routeTrackId.equals("-15")) {
                        if (endTripTriggerTimer != null)
                            endTripTriggerTimer.cancel();
                        isEndTripTriggerOn = false;
                    }
                } else {
                    if (!routeTrackId.equals("-15")) { /*trigger endTrip*/
                        endTripAction(routeTrackId, false, "manual");
                    } else {
                        if (endTripTriggerTimer != null)
                            endTripTriggerTimer.cancel();
                        isEndTripTriggerOn = false;
                    }
                }
            }
        } else {
            if (endTripTriggerTimer != null)
                endTripTriggerTimer.cancel();
            isEndTripTriggerOn = false;
        }
    }

    private void startOfflineCoordinatesTask() {
        if (!isOfflineCoordinatesOn) {
            // Without the permission nothing is started. The result of requestPermissions comes
            // back through onRequestPermissionsResult with request code 320, and the task must be
            // called again to start.
            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                    // Show an explanation to the user.

                    Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(RequestDetailActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);

                    // MY_PERMISSIONS_REQUEST_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                FusedLocationProviderClient FusedClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Offline updates come every 5 seconds and never faster than every 2.5 seconds.
                locationRequest.setInterval(5 * 1000);//5sec
                locationRequest.setFastestInterval(2500);

                offlineLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A null result triggers a reconnect of the API client, and
                        // buildGoogleApiClient then connects it again with a rebuilt location
                        // request.
                        if (locationResult == null) {
                            if (!googleApiClient.isConnected())
                                googleApiClient.connect();
                            buildGoogleApiClient();
                        } else {

                            // Every location in the batch is stored first, then the stored data is
                            // flushed once for the whole batch.
                            for (Location location : locationResult.getLocations()) {
                                if (location != null)
                                    OfflineCordinates(location);
                            }
                            flushOfflineCoordinatesData();
                        }
                    }
                };
                if (offlineLocationCallback != null)
                    FusedClient.requestLocationUpdates(locationRequest, offlineLocationCallback, null);
            }
        }
    }

    private void stopOfflineCoordinatesTask() {
        if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                // Show an explanation to the user.

                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(RequestDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

                // MY_PERMISSIONS_REQUEST_LOCATION is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            FusedLocationProviderClient FusedClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
            // Updates are removed by the same callback instance that registered them. The callback
            // is null when the offline task never started, and then nothing is removed.
            if (offlineLocationCallback != null)
                FusedClient.removeLocationUpdates(offlineLocationCallback);
        }
    }



    private boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // This returns false even when a user-resolvable error dialog is shown; that dialog's
        // result comes back with request code 200.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            }
            Utility.showToastMessage(this, "checkGooglePlayServices Failed");
            return false;
        }
        return true;
    }

    protected synchronized void buildGoogleApiClient() {
        // The client is built only once per activity, but the location request and the settings
        // check are rebuilt on every call.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // These settings are checked with a 6-second interval and a 3-second fastest interval,
        // which differ from the offline updates.
        locationRequest.setInterval(6 * 1000);//6sec
        locationRequest.setFastestInterval(3 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // setAlwaysShow(true) asks for the location settings dialog to be shown without the option
        // to never ask again.
        builder.setAlwaysShow(true);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        mSettingsClient = LocationServices.getSettingsClient(this);
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException to read the status code; any other
                        // exception type would throw here.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog, whose result arrives in onActivityResult().

                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The user's answer to the settings dialog comes back through
                                    // onActivityResult with request code 3500.
                                    startIntentSenderForResult(rae.getResolution().getIntentSender(), REQUEST_LOCATION_SETTINGS, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException sie) {/*intent error*/}

                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                /*no changes can be made to the location settings*/
                                break;
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {

                    }
                });
        googleApiClient.connect();
    }

    private void startRouteNotification() {
        // The start-of-route sound is only considered for a pickup route that is currently in
        // trip.
        if (jsonBody.getStatus().equalsIgnoreCase("intrip") && jsonBody.getMode().equalsIgnoreCase("pickup")) {
            Boolean sendNoti = false;
            Calendar ReqTime = new ServiceUtils(this).getReqCalTime(jsonBody.getRouteStartTime());

            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int StartHour = ReqTime.get(Calendar.HOUR_OF_DAY);
            int StartMinute = ReqTime.get(Calendar.MINUTE);
            // Only the same hour or the hour just before the start can notify; any other gap in
            // hours leaves sendNoti false.
            if (StartHour == currentHour) {
                // Within the same hour any difference of 3 or less passes, including a negative
                // one once the start minute has gone by. The next-hour branch below also requires
                // the difference to be non-negative.
                if (StartMinute - now.get(Calendar.MINUTE) <= 3)
                    sendNoti = true;
                else sendNoti = false;
            } else if (StartHour - currentHour == 1) {
                // Only start minutes 0, 1 and 2 can fall within three minutes of a time in the
                // previous hour, so they are shifted past 59 to compare across the hour boundary.
                // Example: start 09:01 and now 08:59 gives 61 - 59 = 2, which notifies.
                if (StartMinute == 0) StartMinute = 60;
                if (StartMinute == 1) StartMinute = 61;
                if (StartMinute == 2) StartMinute = 62;
                if (StartMinute - now.get(Calendar.MINUTE) <= 3 && StartMinute - now.get(Calendar.MINUTE) >= 0)
                    sendNoti = true;
                else sendNoti = false;
            }

            if (sendNoti) {
                // The sound plays from the app's own raw resource through a resource URI built
                // from the package name.
                Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sounds);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
                isStartRouteNotification = false;

            }

        }
    }

}
