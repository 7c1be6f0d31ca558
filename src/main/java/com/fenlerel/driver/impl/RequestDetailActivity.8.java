package com.fenlerel.driver.impl;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.models.ArrivalAlertsModel;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.SuccessOffLineModel;
import com.fenlerel.driver.models.TallyModel;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that starts a route. It checks the fine-location permission and the device location
 * settings, reads a last known fix, posts the start-route request, and on success records the trip
 * state in shared preferences before finishing.
 */
public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {
    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    private PendingRowList jsonBody;
    private SharedPreferences preferences;
    private DBHelper dbHelper;
    private ProgressDialog progressDialog;
    private ITMSRestInterface iface = null;
    /**
     * Request code for the location-settings resolution dialog launched through
     * startIntentSenderForResult in the settings failure listener.
     */
    private static int REQUEST_LOCATION_SETTINGS = 3500;
    /**
     * Request code passed with the fine-location permission request, so the permission result can
     * be matched to it.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    /**
     * Holds "-10" until a successful start response sets it from the "Id" field.
     */
    private String startRouteId = "-10";
    private List<String> groutestudentIds = new ArrayList<>();
    private FusedLocationProviderClient startRoutelocationClient = null;
    private boolean gsendArrivalFlag = false;
    private LocationCallback resetLocationCallback = null;
    private Button button;
    private SettingsClient mSettingsClient;
    /**
     * This is static, so the value is shared by every instance of this screen. It becomes false
     * after a successful start and true again on each failure path.
     */
    private static boolean isClickedForStart = true;

    /**
     * Starts the route in the given mode. In "forcestart" mode every outcome is reported through
     * Utility.acknowledgePush for the RECORDUNDERPROCESSING id, and the screen then returns to
     * MainActivity. Any other mode re-enables the button on failure so the user can retry.
     */
    private void startRoute(final String mode) {
        // getExtras() is null when the intent has no extras, so this screen requires extras to be
        // present. The value read here is captured by the callbacks below.
        String data = getIntent().getExtras().getString("data");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (mode.equals("forcestart")) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Status", "FAILED");
                    jsonObject.put("Reason", "Location Permission Not Available");
                    String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                    // The push is acknowledged only for a positive id. If the stored value is not
                    // numeric, parseInt throws and the empty catch swallows it. The return is then
                    // skipped and execution falls through to the permission prompt below.
                    if (Integer.parseInt(recordUnderProcessing) > 0) {
                        Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                    }
                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    RequestDetailActivity.this.finish();
                    return;
                } catch (Exception e) {
                }
            }
            // When a rationale is due, this branch only logs and shows a toast and does not
            // request again. Otherwise the system dialog is shown, and its result comes back with
            // MY_PERMISSIONS_REQUEST_LOCATION.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new ErrorLog(this, (new ServiceUtils(this)).prepareErrorReq("location permision", "General update", "Debug", "location permision" + " at RequestDetailActivity line 2443"), false);
                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // Re-enabled so the user can press start again once permission is granted.
            if (button != null) {
                button.setEnabled(true);
            }
        } else {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates are requested every 6 s but accepted as often as every 3 s.
            locationRequest.setInterval(6000);
            locationRequest.setFastestInterval(3000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Asks Play Services to show the resolution dialog whenever the settings need
            // changing.
            builder.setAlwaysShow(true);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();
            mSettingsClient = LocationServices.getSettingsClient(RequestDetailActivity.this);
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            startRoutelocationClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
                            // Checked again because this runs asynchronously after the settings
                            // check, and getLastLocation needs the permission at call time.
                            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                startRoutelocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // getLastLocation yields null when no fix is cached. That
                                        // case is handled in the else branch, which starts updates
                                        // instead of sending.
                                        if (location != null) {
                                            if (button != null) {
                                                // Disabled while the request is in flight so the
                                                // route cannot be started twice.
                                                button.setEnabled(false);
                                            }
                                            progressDialog = new ProgressDialog(RequestDetailActivity.this);
                                            progressDialog.setMessage("Starting trip, please wait...");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            // Stops the updates registered by an earlier attempt
                                            // that found no fix.
                                            if (resetLocationCallback != null) {
                                                startRoutelocationClient.removeLocationUpdates(resetLocationCallback);
                                            }
                                            String coordinatesTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                                            // The Z pattern gives a numeric zone offset such as
                                            // +0530. CoordinatesTime above carries the time of day
                                            // only, for example 14:05:09.
                                            String startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
                                            //if there any pending records in db then clear offline data
                                            if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                            }
                                            // Swipe rows are also cleared, so a new trip begins
                                            // with no offline rows left from an earlier one.
                                            if (dbHelper.getSwipedDetailsFromDB().length() > 0) {
                                                dbHelper.deleteSwipeDetailsFromDB();
                                            }
                                            JSONObject jsonObject = new JSONObject();
                                            JSONArray array = new JSONArray();
                                            try {
                                                // The intent data becomes the request body without
                                                // its StudentDetails array. If parsing fails, the
                                                // catch logs the error and the empty object created
                                                // above is still sent.
                                                jsonObject = new JSONObject(data);
                                                jsonObject.remove("StudentDetails");
                                                // Coordinates are ordered latitude first, then
                                                // longitude.
                                                array.put(location.getLatitude());
                                                array.put(location.getLongitude());
                                                jsonObject.put("coordinates", array);
                                                jsonObject.put("CoordinatesTime", coordinatesTime);
                                                // Speed arrives in m/s and is sent in km/h, so 10
                                                // m/s becomes 36.0.
                                                jsonObject.put("speed", location.getSpeed() * 3.6f);
                                                // GPS fix time in milliseconds since the epoch.
                                                jsonObject.put("gpsTime", location.getTime());
                                                jsonObject.put("StartTime", startTime);
                                            } catch (JSONException e) {
                                                new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 316"), false);
                                            }
                                            iface = new ITMSRestInterface(RequestDetailActivity.this);
                                            String baseURL = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                            // The base URL is static and must be set before
                                            // startRoute builds its request.
                                            ITMSRestInterface.setServerURL(baseURL);
                                            Utility.showLog("START ROUTE PARAMS ", "START ROUTE PARMA <<<<><><>< : " + jsonObject);
                                            iface.startRoute(jsonObject, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    // A dialog belonging to a finishing activity is not
                                                    // dismissed.
                                                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    String responseMeggage = "";
                                                    try {
                                                        // If decoding fails, responseMeggage stays "". The
                                                        // JSON parse below then throws and is logged,
                                                        // leaving startRouteId unchanged.
                                                        responseMeggage = new String(responseBody, "UTF-8");
                                                        Utility.showLog("START ROUTE RESPONSE  ", "START ROUTE RESPONSE  <<<<><><>< : " + responseMeggage);
                                                    } catch (UnsupportedEncodingException e) {
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "failed to parse JSON api response" + " at RequestDetailActivity line 336"), false);
                                                    }
                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (button != null) {
                                                            button.setText("Start Route");
                                                        }
                                                    }
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    // The editor collects every key up to apply()
                                                    // further down. Nothing is written before that call.
                                                    editor.putBoolean("start.trip." + jsonBody.getId(), false);
                                                    try {
                                                        JSONObject object1 = new JSONObject(responseMeggage);
                                                        startRouteId = object1.getString("Id");
                                                        // The route track id is stored under "<request
                                                        // id>.RouteTrackId".
                                                        editor.putString(jsonBody.getId() + ".RouteTrackId", startRouteId);
                                                    } catch (JSONException e) {
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "failed to build JSON object at RequestDetailActivity line 348"), false);
                                                    }
                                                    List<StudentDetails> updatedStudentDetailList = new ArrayList<StudentDetails>();
                                                    updatedStudentDetailList.addAll(jsonBody.getStudentDetails());


                                                    for (int i = 0; i < updatedStudentDetailList.size(); i++) {
                                                        groutestudentIds.add(updatedStudentDetailList.get(i).getId());
                                                    }
                                                    // Builds a comma-separated list with no trailing
                                                    // comma. For example, ["12","15"] becomes "12,15".
                                                    // An empty list stores "".
                                                    String stringOfIds = "";
                                                    if (groutestudentIds != null && groutestudentIds.size() > 0) {
                                                        for (int i = 0; i < groutestudentIds.size(); i++) {
                                                            if (i == 0) {
                                                                stringOfIds = stringOfIds + groutestudentIds.get(i);
                                                            } else {
                                                                stringOfIds = stringOfIds + "," + groutestudentIds.get(i);
                                                            }
                                                        }
                                                    }
                                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", stringOfIds);
                                                    gsendArrivalFlag = false;
                                                    editor.putBoolean(jsonBody.getId() + ".new.request", false);
                                                    // Set while a route is running.
                                                    editor.putBoolean("disable.logout", true);
                                                    // Hour of day at start, in the range 0–23.
                                                    editor.putInt("startHr", Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY));
                                                    editor.apply();
                                                    // Set before finish() so the calling activity
                                                    // receives RESULT_OK.
                                                    setResult(Activity.RESULT_OK);
                                                    if (button != null) {
                                                        button.setEnabled(false);
                                                    }
                                                    // finish() only schedules the close. The preference
                                                    // updates and the forcestart acknowledgement below
                                                    // still run in this callback.
                                                    RequestDetailActivity.this.finish();
                                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON, "");
                                                    isClickedForStart = false;
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    // If the stored id is not numeric, parseInt throws
                                                    // before FORCEROUTEISRUNNING is written, so that
                                                    // flag stays unset.
                                                    if (mode.equals("forcestart")) {
                                                        String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("Status", "SUCCESS");
                                                            jsonObject.put("Reason", "");
                                                            if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                                Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                            }
                                                            Utility.setSharedPrefBooleanData(getApplicationContext(), "FORCEROUTEISRUNNING", true);
                                                        } catch (NumberFormatException | JSONException e) {

                                                        }
                                                        Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                        RequestDetailActivity.this.finish();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                                                        error) {
                                                    // Both trigger flags are cleared whatever the
                                                    // outcome, as on the success path.
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    if (mode.equals("forcestart")) {
                                                        String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("Status", "FAILED");
                                                            jsonObject.put("Reason", "Server Error While Starting the Route");
                                                            // The HTTP status code is sent as a string.
                                                            jsonObject.put("Additional Data", Integer.toString(statusCode));
                                                            if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                                Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                            }
                                                        } catch (NumberFormatException | JSONException e) {

                                                        }
                                                    } else {
                                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        // Allows another start attempt after the failure.
                                                        isClickedForStart = true;
                                                        if (button != null) {
                                                            button.setEnabled(true);
                                                        }
                                                        OnFailure onFailure = new OnFailure(RequestDetailActivity.this);
                                                        onFailure.killSession(statusCode, true);
                                                        StringWriter writer = new StringWriter();
                                                        error.printStackTrace(new PrintWriter(writer));
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + writer + " at RequestDetailActivity line 373"), false);
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + writer + " at RequestDetailActivity line 373"), true);
                                                        onFailure.timeOutResponse(statusCode, error, false);
                                                    }
                                                }
                                            }, RequestDetailActivity.this);
                                        } else {
                                            // No cached fix. The button is re-enabled so the user
                                            // can retry once a location is available.
                                            isClickedForStart = true;
                                            if (button != null) {
                                                button.setEnabled(true);
                                            }
                                            if (mode.equals("forcestart")) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("Status", "FAILED");
                                                    jsonObject.put("Reason", "Initial Location Not Available");
                                                    jsonObject.put("Additional Data", "FETCHING LOCATION-RETRY AGAIN");
                                                    String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                    if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                        Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                    }
                                                } catch (Exception e) {

                                                }
                                                // A forced start is reported as failed and abandoned
                                                // here. It does not wait for the location updates
                                                // that a manual start registers.
                                                Utility.setSharedPrefBooleanData(getApplicationContext(), "AUTOSTARTPUSHTRIGGERED", false);
                                                Utility.setSharedPrefBooleanData(getApplicationContext(), "STARTROUTEFROMPUSH", false);
                                                Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                RequestDetailActivity.this.finish();
                                                return;
                                            }

                                            Utility.showToastMessage(RequestDetailActivity.this, "Fetching Location.");
                                            // The callback discards every result; the registration
                                            // itself is what keeps updates running. The next
                                            // attempt that obtains a fix removes it.
                                            resetLocationCallback = new LocationCallback() {
                                                @Override
                                                public void onLocationResult(LocationResult locationResult) {
                                                    if (locationResult == null) {
                                                        return;
                                                    }
                                                    for (Location location : locationResult.getLocations()) {
                                                    }
                                                }
                                            };
                                            // A null looper delivers the callbacks on the calling
                                            // thread's looper.
                                            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                    == PackageManager.PERMISSION_GRANTED && resetLocationCallback != null && locationRequest != null)
                                                startRoutelocationClient.requestLocationUpdates(locationRequest,
                                                        resetLocationCallback,
                                                        null);

                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Re-enabled so the user can retry after the last-location
                                        // lookup fails.
                                        isClickedForStart = true;
                                        if (button != null) {
                                            button.setEnabled(true);
                                        }
                                        if (!googleApiClient.isConnected()) {
                                            googleApiClient.connect();
                                        }
                                        buildGoogleApiClient();
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only RESOLUTION_REQUIRED opens the settings dialog, whose result
                            // returns with REQUEST_LOCATION_SETTINGS. Other status codes end the
                            // attempt here.
                            if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                // Location settings are not satisfied. But could be
                                // fixed by showing the user a dialog.
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    startIntentSenderForResult(rae.getResolution().getIntentSender(), REQUEST_LOCATION_SETTINGS, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException sie) {
                                    // Ignore the error.
                                }
                            }
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                        }
                    });
        }
    }

    /**
     * Dispatches results by model type. A null model is ignored.
     */
    @Override
    public void onComplete(Model model) {
        if (model != null) {
            if (model instanceof SuccessOffLineModel) {
                SuccessOffLineModel successOffLineModel = (SuccessOffLineModel) model;
                // The stored offline coordinates are deleted once SuccessOffLineModel arrives.
                dbHelper.deleteOfflineCoordinatesDetailsFromDB();
            } else if (model instanceof ArrivalAlertsModel) {
                ArrivalAlertsModel arrivalAlertsModel = (ArrivalAlertsModel) model;
                // STUDENT_IDS is replaced only while gsendArrivalFlag is set and the model reports
                // update info 1. A successful start clears the flag.
                if (gsendArrivalFlag) {
                    if (arrivalAlertsModel.getUpdateInfo() == 1) {
                        Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", arrivalAlertsModel.getStudentIds());
                    }
                }
            } else if (model instanceof TallyModel) {
                TallyModel tallyModel = (TallyModel) model;
                if (tallyModel.getmTallyModelModels() != null) {
                    // The count is shown only for a non-empty tally list.
                    if (tallyModel.getmTallyModelModels().size() > 0) {
                        Utility.showToastMessage(RequestDetailActivity.this, "Total students<><>" + tallyModel.getmTallyModelModels().size());
                    }
                }
            }
        }
    }
}
