package com.fenlerel.driver.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.parser.StudentIdsParser;
import com.fenlerel.driver.parser.SuccessParser;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        IAsyncCaller, IHomeCustomization {

    /**
     * This is rebuilt from STUDENT_IDS on each id-sending turn, so stale entries do not carry
     * over.
     */
    public static ArrayList<String> studentIds;

    /**
     * This is static, so the count is shared by every instance and survives the activity being
     * recreated.
     */
    public static int studentIdsSendingTime;

    private Button button;

    private DBHelper dbHelper;

    protected GoogleApiClient googleApiClient;

    private PendingRowList jsonBody;

    private boolean gsendArrivalFlag = false;

    private ITMSRestInterface iface = null;

    /**
     * This request code must match the one checked when the permission result arrives.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;

    private Toast customToast = null;

    private void OfflineCordinates(Location locationss) {
        JSONObject jsonObject = new JSONObject();
        JSONArray coordinates = new JSONArray();
        Locale locale = Locale.getDefault();
        String timeStamp = new SimpleDateFormat("HH:mm:ss", locale).format(new Date());
        try {
            jsonObject.put("time", timeStamp);
            coordinates.put(locationss.getLatitude());
            coordinates.put(locationss.getLongitude());
            jsonObject.put("coordinates", coordinates);
            // Location.getSpeed is in metres per second, and multiplying by 3.6 gives km/h. For
            // example, 10 m/s is stored as 36.0.
            jsonObject.put("speed", locationss.getSpeed() * 3.6f);
            // gpsTime is the fix time in epoch milliseconds. The "time" field is only the device's
            // local time of day, with no date.
            jsonObject.put("gpsTime", locationss.getTime());

            // The point is stored locally rather than sent.
            dbHelper.insertOfflineCoordinatesDetailsFromDB(jsonObject);
        } catch (JSONException e) {
            // The log carries whatever fields were added before the failure.
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("OfflineCordinates", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 801"), true);

        }

    }

    private void reportOverSpeed(String speed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Speed", speed);
            jsonObject.put("VehicleNumber", jsonBody.getVehicleNumber());
        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("sendOverSpeedAlert", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1224"), true);

        }
        // The interface is rebuilt and the server URL is read from APP_SERVER_URI before every
        // alert, so a changed URL takes effect on the next report.
        iface = new ITMSRestInterface(RequestDetailActivity.this);
        String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
        ITMSRestInterface.setServerURL(serverIP);
        iface.sendOverSpeedAlert(jsonObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // clear the over-speed reported flag
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("overSpeedReported", false);
                edit.apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed alert goes through session handling with its status code before the
                // stack trace is logged.
                new OnFailure(RequestDetailActivity.this).killSession(statusCode, true);
                StringWriter stackTrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stackTrace));
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("sendOverSpeedAlert", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + stackTrace + " at RequestDetailActivity line 1231"), true);
            }
        }, this);
    }

    private SharedPreferences preferences;

    private void updateCoordinates() {
        // "-10" marks that no RouteTrackId is stored under this request's id plus ".RouteTrackId".
        // In that case nothing is sent and the counter at the end is not advanced.
        final String RouteTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-10");
        if (RouteTrackId.equals("-10")) {

            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("updateCoordinates/routeTrackID", "RouteTrackId", "DEBUG", "failed to get route track id at RequestDetailActivity. updateCoordinates/routeTrackID"), true);
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("updateCoordinates/routeTrackID", "RouteTrackId", "DEBUG", "failed to get route track id at RequestDetailActivity. updateCoordinates/routeTrackID"), false);

            return;
        }
        final JSONObject jsonObject = new JSONObject();
        // Without network, only the OFFLINE toast is shown. This method queues no coordinates in
        // that case, but the counter still advances.
        if (new Dialogs(RequestDetailActivity.this).isNetworkAvailable()) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                try {
                    // Without fine location permission no fix is read on this call. If a rationale
                    // is due, only a toast is shown; otherwise the permission is requested with
                    // code 320, and the next call tries again.
                    if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)){
                            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                                    .prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 254"), false);
                            Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
                        }else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    } else {

                        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        // getLastLocation returns only a cached fix and may give null. The null
                        // branch below reconnects and rebuilds the client rather than sending
                        // anything.
                        Task<Location> task= mFusedLocationClient.getLastLocation();
                        task.addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location loc) {
                                if (loc != null) {

                                    try {
                                        JSONArray coordinates = new JSONArray();
                                        jsonObject.put("RouteTrackId", RouteTrackId);
                                        coordinates.put(loc.getLatitude());
                                        coordinates.put(loc.getLongitude());
                                        Locale locale = Locale.getDefault();
                                        String timeStampCoordinate = new SimpleDateFormat("HH:mm:ss", locale).format(new Date());


                                        LayoutInflater inflater = RequestDetailActivity.this.getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.layout_status_toast,
                                                (ViewGroup) findViewById(R.id.status_toast_container));
                                        TextView status = (TextView) layout.findViewById(R.id.status_text);
                                        status.setText("ROUTE - ONLINE");
                                        // customToast is only reused here and never created in
                                        // this method; when it is null, the status text is not
                                        // shown.
                                        if (customToast != null) {
                                            customToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                                            customToast.setView(layout); /// Set layout to toast
                                            customToast.show();
                                        }

                                        jsonObject.put("coordinates", coordinates);
                                        jsonObject.put("CoordinatesTime", timeStampCoordinate);
                                        // This is converted to km/h the same way as the stored
                                        // offline points.
                                        jsonObject.put("speed", (loc.getSpeed() * 3.6f));
                                        jsonObject.put("gpsTime", loc.getTime());
                                        jsonObject.put("Mode", jsonBody.getMode());
                                        boolean sendStudentIds = false;
                                        // On the 30000 turn, ids are read from the STUDENT_IDS
                                        // preference as a comma-separated list, and entries equal
                                        // to "null" are skipped. For example, "12,null,7" sends
                                        // [12,7]. Every other entry must parse as an int.
                                        if (studentIdsSendingTime == 30000) {
                                            studentIds = new ArrayList<>();
                                            String studentIdsExistingInSharedPref = Utility.getSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS");
                                            if (studentIdsExistingInSharedPref != null && studentIdsExistingInSharedPref.length() > 0) {
                                                String[] tmpArray = studentIdsExistingInSharedPref.split(",");
                                                for (String str : tmpArray) {
                                                    studentIds.add(str);
                                                }

                                                sendStudentIds = true;
                                                JSONArray studentIdsJSONArray = new JSONArray();
                                                if (studentIds != null && studentIds.size() > 0) {
                                                    for (int i = 0; i < studentIds.size(); i++) {
                                                        if (!studentIds.get(i).equals("null") && studentIds.get(i) != null) {
                                                            Utility.showLog("StUdentIDIDIDIDI", "StUdentIDIDIDIDI" + studentIds.get(i));
                                                            studentIdsJSONArray.put(Integer.parseInt(studentIds.get(i)));
                                                        }
                                                    }
                                                }
                                                jsonObject.put("StudentIds", studentIdsJSONArray);
                                            }

                                        }
                                        // This is true only when the STUDENT_IDS preference held a
                                        // non-empty string on the 30000 turn. On all other calls
                                        // StudentIds is left out and this flag is false.
                                        jsonObject.put("SendArrivalAlert", sendStudentIds);
                                        Utility.showLog("buildUpdatedCoordinates", "buildUpdatedCoordinates : " + jsonObject.toString());
                                        // The request is started on the UI thread.
                                        // StudentIdsParser is used on the id-sending turn and
                                        // SuccessParser otherwise; either result comes back
                                        // through this class as IAsyncCaller.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                                if (studentIdsSendingTime == 30000) {
                                                    StudentIdsParser parser = new StudentIdsParser();
                                                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                                                } else {
                                                    SuccessParser parser = new SuccessParser();
                                                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                                                .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 2922"), true);
                                    }
                                } else {
                                    // A null last location sends nothing. The client is
                                    // reconnected if needed and rebuilt, so a later call can get a
                                    // fix.
                                    if (!googleApiClient.isConnected()) {
                                        googleApiClient.connect();
                                    }
                                    buildGoogleApiClient();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });

                    }
                } catch (NullPointerException e) {
                    // NullPointerException must be caught before Exception; Java rejects a
                    // subclass catch placed after its superclass.
                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                            .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "getLocation returns null at RequestDetailActivity line 913"), true);

                } catch (Exception e) {

                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                            .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "buildUpdatedCoordinates returns null at RequestDetailActivity line 1560"), true);

                }

                if (jsonObject.has("coordinates")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                            if (studentIdsSendingTime == 30000) {
                                StudentIdsParser parser = new StudentIdsParser();
                                Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                            } else {
                                SuccessParser parser = new SuccessParser();
                                Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                            }
                        }
                    });
                }

            } else {
                // GOOGLE API CLIENT not connection in update coordinate failed to get

                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("updateCoordinates/googleApiClient", "RouteTrackId", "DEBUG", "failed to get googleApiClient at RequestDetailActivity. updateCoordinates/googleApiClient"), true);
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("updateCoordinates/googleApiClient", "RouteTrackId", "DEBUG", "failed to get googleApiClient at RequestDetailActivity. updateCoordinates/googleApiClient"), false);


                // The client is rebuilt only when it is missing or not connected.
                if (googleApiClient == null || !googleApiClient.isConnected()) {
                    buildGoogleApiClient();
                }
            }

        } else {
            //show text as OFFLINE

            LayoutInflater inflater = this.getLayoutInflater();
            // This uses a separate toast layout from the ONLINE status, shown in the same
            // bottom-right position.
            View layout = inflater.inflate(R.layout.layout_safehandsalert_toast,
                    (ViewGroup) findViewById(R.id.safehands_toast_container));
            TextView status = (TextView) layout.findViewById(R.id.safehands_text);
            status.setText("ROUTE - OFFLINE");
            if (customToast != null) {
                customToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                customToast.setView(layout); /// Set layout to toast
                customToast.show();
            }

        }
        // This check runs right after the location request is queued, not after its listener
        // fires. The counter is reset here, and gsendArrivalFlag is set whenever the 30000 turn is
        // reached.
        if (studentIdsSendingTime == 30000) {
            Utility.showLog("30000", "studentIdsSendingTime :" + studentIdsSendingTime);
            studentIdsSendingTime = 0;
            gsendArrivalFlag = true;
        }
        // The counter steps by 5000 on every call. After the reset below it reads 5000, so from
        // then on every sixth call finds it at 30000. For example: 5000, 10000, 15000, 20000,
        // 25000, 30000, then 5000 again.
        studentIdsSendingTime = studentIdsSendingTime + 5000;
    }


    /**
     * Ending a trip needs a stored RouteTrackId. Without one, a cancel-only dialog is shown and
     * the blocked attempt is logged. With one, the user must confirm before endTripAction runs.
     */
    public void endTrip(View view) {
        preferences = getSharedPreferences(getString(R.string.sharedPref), MODE_PRIVATE);
        // The same per-request key as updateCoordinates is read here, with "-15" as the marker for
        // "not stored". The preferences field is reloaded from the shared preference file first.
        final String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
        if (routeTrackId.equals("-15")) {
            // No route track id found, so ending the trip is not allowed: show an error dialog

            @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(RequestDetailActivity.this).inflate(R.layout.dialog_end_trip_auth, null);
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertdialogBuilder.setView(dialogLayout);
            alertdialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The commuters list may be absent from the current layout, so
                                    // focus is cleared only if it is found.
                                    ListView listView = findViewById(R.id.commutersListView);
                                    if (null != listView) {
                                        listView.clearFocus();
                                    }
                                }
                            });

            AlertDialog alertDialog = alertdialogBuilder.create();
            // Tapping outside does not close the dialog, but back still does, because
            // setCancelable is true.
            alertDialog.setCanceledOnTouchOutside(false);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Light.ttf");
            Typeface typefaced = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Regular.ttf");
            TextView textView = (TextView) dialogLayout.findViewById(R.id.oops_end_trip);
            textView.setTypeface(typeface);
            // AlertDialog creates its buttons only when shown, so getButton must come after
            // show(); called earlier, it returns null and the styling calls below would throw.
            alertDialog.show();
            Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setTextColor(Color.parseColor("#015B3F"));
            cancel.setTypeface(typefaced);

            // log the blocked end-trip attempt

            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("stopRoute", jsonBody.getId(), "Exception", "User donot have access to end trip, as the route track id was reported as " + routeTrackId + " at RequestDetailActivity line 961"), false);

        } else {

            @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(RequestDetailActivity.this).inflate(R.layout.dialog_end_trip_confirmation, null);
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertdialogBuilder.setView(dialogLayout);
            alertdialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            alertdialogBuilder.setPositiveButton(R.string.yeahSure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stored RouteTrackId is passed through, marked as a manual end.
                    endTripAction(routeTrackId, true, "manual");
                }
            });

            AlertDialog alertDialog = alertdialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Light.ttf");
            Typeface typefaced = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Regular.ttf");
            TextView textView = (TextView) dialogLayout.findViewById(R.id.oops_end_trip_con);
            textView.setTypeface(typeface);
            alertDialog.show();
            Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setTextColor(Color.parseColor("#015B3F"));
            cancel.setTypeface(typefaced);

            // The positive button also exists only after show(), so it is styled here and not
            // before.
            Button yes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            yes.setBackgroundColor(Color.WHITE);
            yes.setTextColor(Color.parseColor("#015B3F"));
            yes.setTypeface(typefaced);
        }
    }
}
