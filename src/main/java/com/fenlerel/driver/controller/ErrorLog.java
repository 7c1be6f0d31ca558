/*
 * Sends an error report to the server along with the current driver's identity. The constructor
 * sends it at once. updateErrorLog adds the source, the application, the driver's Id and mobile
 * from the stored session, and blank student fields to the caller's JSON. It then uploads the
 * report to the server URL saved under APP_SERVER_URI.
 */
package com.fenlerel.driver.controller;

import android.content.Context;
import android.util.Log;

import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLog {

    private Context context;

    /**
     * jsonReq is modified in place. sync must be non-null because it is unboxed, and true selects
     * the synchronous upload call.
     */
    public ErrorLog(Context context, JSONObject jsonReq, Boolean sync) {
        this.context = context;
        updateErrorLog(jsonReq, sync);
    }


    private void updateErrorLog(final JSONObject json, Boolean syncRequest) {
        DBHelper dbHelper = new DBHelper(context);
        // The driver details come from the session stored at login, so reports are tied to
        // whichever driver is currently saved.
        EmpInfo sessionDetails = dbHelper.getSessionFromDB();

        try {
            json.put("Source", "Android");
            json.put("Application", "DriverApp");
            json.put("DriverId", sessionDetails.getId());
            json.put("DriverNumber", sessionDetails.getMobile());
            json.put("ClassId", "");
            json.put("StdentId", "");
            json.put("Standard", "");
            json.put("Section", "");


        } catch (JSONException e) {

        }

        // synchronous or asynchronous upload depending on the caller's request
        if (syncRequest) {
            // Both branches ignore success and, on failure, only log the enriched JSON under the
            // errorLog tag, so a lost report is not retried here.
            ITMSRestInterface riface = new ITMSRestInterface(context);
            ITMSRestInterface.setServerURL(Utility.getSharedPrefStringData(context, "APP_SERVER_URI"));
            riface.writeLogToDataBaseSync(json, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("errorLog", "failed: " + json.toString());
                }
            }, context);

        } else {
            ITMSRestInterface riface = new ITMSRestInterface(context);
            ITMSRestInterface.setServerURL(Utility.getSharedPrefStringData(context, "APP_SERVER_URI"));
            riface.writeLogToDataBase(json, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("errorLog", "failed: " + json.toString());
                }
            }, context);
        }


    }

}
