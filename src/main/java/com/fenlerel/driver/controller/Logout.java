/*
 * Logs the driver out on the server and, once the server confirms, wipes the locally stored
 * session and returns to MainActivity. Creating the object loads the shared preferences and sends
 * the request straight away. The request identifies the driver by the stored session Id and the
 * push token. The context must be an Activity, since a successful logout finishes it.
 */
package com.fenlerel.driver.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout {

    private Context context;
    private SharedPreferences settings;

    public Logout(Context context) {
        this.context = context;
        settings =context.getSharedPreferences(
                context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
        request();
    }

    public void request() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Logging Out, please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // The Id is read from the stored session, which the success handler deletes later, so it
        // has to be read before the request is sent.
        DBHelper dbHelper = new DBHelper(context);
        final EmpInfo sessionDetails = dbHelper.getSessionFromDB();

        JSONObject logoutjsonobj = new JSONObject();
        try {
            logoutjsonobj.put("Type", "Driver");
            logoutjsonobj.put("DeviceId", Utility.getSharedPrefStringData(context, "KEY_FCM_TOKEN"));
            logoutjsonobj.put("Id", sessionDetails.getId());


        } catch (JSONException e) {
        }
        ITMSRestInterface riface = new ITMSRestInterface(context);
        ITMSRestInterface.setServerURL(Utility.getSharedPrefStringData(context, "APP_SERVER_URI"));
        riface.logout(logoutjsonobj,new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                // Only status 200 clears local state. Any other success code just dismisses the
                // dialog and leaves the driver logged in.
                if (statusCode == 200) {
                    SharedPreferences.Editor editor = settings.edit();
                    // Setting firstLogin.emp back to true reverses the flag that Driverlogin
                    // clears. The login, swipe, session and offline-coordinate records and the
                    // vehicle number are emptied before MainActivity is started.
                    editor.putBoolean("firstLogin.emp", true);
                    editor.apply();
                    DBHelper dbHelper=new DBHelper(context);
                    dbHelper.deleteLoginDetailsFromDB();
                    dbHelper.deleteSwipeDetailsFromDB();
                    dbHelper.deleteSessionDetailsFromDB();
                    dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                    Utility.setSharedPrefStringData(context, Constants.VEHICLE_NUM,"");

                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure, session handling goes to OnFailure.killSession, the stack trace is
                // reported through ErrorLog asynchronously, and timeOutResponse then handles the
                // status and exception. Local data is not cleared in this path.
                progressDialog.dismiss();
                OnFailure failure = new OnFailure(context);
                failure.killSession(statusCode, false);
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("logoutFailed", "", "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at MainActivity line 387"), false);

                failure.timeOutResponse(statusCode, e, false);
            }
        },context);
    }

}
