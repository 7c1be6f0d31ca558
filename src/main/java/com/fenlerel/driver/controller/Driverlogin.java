/*
 * Logs a driver in against the REST server and, on success, saves the returned session for the
 * rest of the app. Constructing the object starts the login at once. request() posts the
 * credentials and device details, and the success handler copies the EmpInfo fields into shared
 * preferences and the local database. sendRegistrationToServer() then reads that freshly stored
 * session back to register the push token. The context must be an Activity, because it is finished
 * once registration succeeds.
 */
package com.fenlerel.driver.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.Parameter;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Driverlogin {

    private Context context;
    private String username, password;

    /**
     * The credentials are used both in the request body and in the database copy written on
     * success; the request starts before the constructor returns.
     */
    public Driverlogin(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
        request();
    }

    private void request() {
        // The dialog cannot be cancelled by the user, so only the success or failure handler
        // removes it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Authenticating, please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        JSONObject loginreq = new JSONObject();
        try {
            loginreq.put("username", username);
            loginreq.put("password", password);
            loginreq.put("osname", "Android");
            loginreq.put("osversion", Utility.currentVersion());
            loginreq.put("osversionno", Utility.currentVersionNumber());
            loginreq.put("appversion", "4.8");
        } catch (JSONException e) {

        }
        ITMSRestInterface riface = new ITMSRestInterface(context);
        // The URL is saved under APP_SERVER_URI because sendRegistrationToServer, ErrorLog and
        // Logout read it back from there before each call through the static setServerURL.
        String server_url = Parameter.URI;
        Utility.setSharedPrefStringData(context, "APP_SERVER_URI", server_url);
        ITMSRestInterface.setServerURL(server_url);
        riface.driverlogin(loginreq, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    String json = new String(responseBody, "UTF-8");
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, so the NullPointerException on the next
                    // line falls to the generic catch below and shows the error dialog.
                    EmpInfo empInfo = gson.fromJson(json, EmpInfo.class);
                    // The token is only overwritten when the response carries one, so a missing
                    // token keeps the previously stored value.
                    if (empInfo.getToken() != null) {
                        Utility.setSharedPrefStringData(context, "TOKEN", empInfo.getToken());
                    }
                    Utility.setSharedPrefStringData(context, Constants.VEHICLE_NUM, empInfo.getVehicleNumber());
                    Utility.setSharedPrefBooleanData(context, Constants.IS_ATTENDANCE, empInfo.isAttendance());
                    Utility.setSharedPrefBooleanData(context, Constants.IS_DELAYPARENTPUSH, empInfo.isDelayParentPushEnabled());
                    if (empInfo.isStartRouteAtAnyTime()) {
                        Utility.setSharedPrefBooleanData(context, Constants.isStartRouteAtAnyTime, empInfo.isStartRouteAtAnyTime());
                    } else {
                        Utility.setSharedPrefBooleanData(context, Constants.isStartRouteAtAnyTime, false);
                    }
                    if (empInfo.getSchoolName() != null) {
                        Utility.setSharedPrefStringData(context, Constants.SCHOOLNAME, empInfo.getSchoolName());
                    }
                    // The coordinates are turned into a JSON tree so each zone value can be
                    // checked by key, and a missing key leaves the old stored float untouched. For
                    // example, if only SchoolZoneLatitude and SchoolZoneLongitude are present, the
                    // two gate-zone values keep what an earlier login wrote.
                    if (empInfo.getSchoolCoordinates() != null) {
                        JsonObject schoolObject = new Gson().toJsonTree(empInfo.getSchoolCoordinates()).getAsJsonObject();
                        if (schoolObject.has("SchoolZoneLatitude")) {
                            Utility.setSharedPrefFloatData(context, Constants.SCHOOLZONELATITUDE, schoolObject.get("SchoolZoneLatitude").getAsFloat());
                        }
                        if (schoolObject.has("SchoolZoneLongitude")) {
                            Utility.setSharedPrefFloatData(context, Constants.SCHOOLZONELONGITUDE, schoolObject.get("SchoolZoneLongitude").getAsFloat());
                        }
                        if (schoolObject.has("SchoolGateZoneLatitude")) {
                            Utility.setSharedPrefFloatData(context, Constants.SCHOOLGATEZONELATITUDE, schoolObject.get("SchoolGateZoneLatitude").getAsFloat());
                        }
                        if (schoolObject.has("SchoolGateZoneLongitude")) {
                            Utility.setSharedPrefFloatData(context, Constants.SCHOOLGATEZONELONGITUDE, schoolObject.get("SchoolGateZoneLongitude").getAsFloat());
                        }
                    }
                    // Login and session details are cleared before the new ones are inserted. The
                    // session has to be written before sendRegistrationToServer runs, because that
                    // method reads the driver Id back through getSessionFromDB.
                    DBHelper dbHelper = new DBHelper(context);
                    dbHelper.deleteLoginDetailsFromDB();
                    dbHelper.deleteSessionDetailsFromDB();
                    dbHelper.insertLoginDetailsInDB(username,password);

                    dbHelper.insertSessionDetailsInDB(empInfo);

                    // Logout sets firstLogin.emp back to true. apply() updates the in-memory
                    // values at once and writes them to disk later.
                    SharedPreferences settings = context.getSharedPreferences(
                            context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("firstLogin.emp", false);
                    editor.putBoolean("regSendPushNotification", true);
                    editor.putBoolean("disable.logout", false);
                    editor.apply();
                    sendRegistrationToServer();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    new Dialogs(context).someThingWentWrong();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Every failure dismisses the dialog, but only 401, 500 and 0 give the user
                // feedback, so other codes such as 404 end silently.
                progressDialog.dismiss();
                if (statusCode == 401) {
                    Toast.makeText(context, "Invalid credentials", Toast.LENGTH_LONG).show();
                }
                Dialogs dialogs = new Dialogs(context);
                if (statusCode == 500) {
                    dialogs.unableToReachHost();
                }
                // Status 0 means no HTTP response arrived. The exception class name is matched by
                // substring, so any name containing IOException also counts, and those cases show
                // the generic error. Otherwise the network check chooses between the
                // unreachable-host dialog and the generic one.
                if (statusCode == 0) {
                    if (e.getClass().getName().contains("ConnectTimeoutException") ||
                            e.getClass().getName().contains("SocketTimeoutException") ||
                            e.getClass().getName().contains("IOException") || e.getClass().getName().contains("ConnectException")) {

                        dialogs.someThingWentWrong();
                    } else if (dialogs.isNetworkAvailable()) {
                        dialogs.unableToReachHost();
                    } else {
                        dialogs.someThingWentWrong();
                    }
                }

            }
        }, context);
    }

    /**
     * Registers this device's push token, kept under KEY_FCM_TOKEN, for the driver Id that the
     * login handler has just stored.
     */
    private void sendRegistrationToServer() {
        DBHelper dbHelper = new DBHelper(context);
        final EmpInfo sessionDetails = dbHelper.getSessionFromDB();

        final JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("DeviceId", Utility.getSharedPrefStringData(context, "KEY_FCM_TOKEN"));
            jsonobj.put("Type", "Driver");
            jsonobj.put("Id", sessionDetails.getId());

        } catch (JSONException e) {
            // A build failure is reported through ErrorLog asynchronously, and the object is still
            // sent below.
            new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("updateRegTokens", jsonobj.toString(), "Exception",
                    "failed to build JSON object at RegistrationIntentService line 87"), false);
        }


        ITMSRestInterface riface = new ITMSRestInterface(context);
        ITMSRestInterface.setServerURL(Utility.getSharedPrefStringData(context, "APP_SERVER_URI"));
        riface.updateRegTokens(jsonobj, new AsyncHttpResponseHandler() {
            // Only a successful registration closes the login Activity with RESULT_OK, which needs
            // the constructor's context to be an Activity.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ((Activity) context).setResult(Activity.RESULT_OK, null);
                ((Activity) context).finish();
            }

            // On failure the Activity stays open, and the full stack trace is captured as text and
            // sent to ErrorLog asynchronously.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                StringWriter errors = new StringWriter();
                error.printStackTrace(new PrintWriter(errors));
                new ErrorLog(context, new ServiceUtils(context)
                        .prepareErrorReq("updateRegTokens", jsonobj.toString(), "Exception", "APi request failed with " +
                                "response code: " + statusCode + " and body: " + errors + " at " +
                                "RegistrationIntentService line 106"), false);
            }
        }, context);
    }

}
