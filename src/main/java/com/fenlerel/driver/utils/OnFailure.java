/*
 * Handles failed HTTP calls by status code. A 401 ends the session, while a 500 or a missing
 * response leads to either an "unable to reach host" screen or a generic error dialog. Every path
 * that casts context to Activity needs an Activity context. The SharedPreferences opened in the
 * constructor hold the "firstLogin.emp" flag. The four-argument timeOutResponse also shows the
 * decoded body for a 500, and treats a missing body like a missing response.
 */
package com.fenlerel.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenlerel.driver.controller.Driverlogin;
import com.fenlerel.driver.dto.Login;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;

import java.io.UnsupportedEncodingException;

/**
 *Handle conditional execution in onFailure
 */


public class OnFailure {
    private Context context;
    private SharedPreferences pref;

    public OnFailure(Context context) {

        this.context = context;
        // The preferences file name comes from a string resource, so anything that reads the same
        // flag must open that same name.
        pref = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE);

    }

    /**
     * Only HTTP 401 is handled. With loginAgain, it logs in again using the credentials
     * stored through DBHelper. Either way it opens MainActivity and finishes the current screen,
     * so context must be an Activity.
     */
    public void killSession(int statusCode,boolean loginAgain){
        //Kill session if statusCode is =401
        if (statusCode == 401) {
            if(loginAgain) {
                //Log in again with the stored credentials
                Login login = new DBHelper(context).getLoginDetailsFromDB();

                new Driverlogin(context,login.getUsername(),login.getPassword());

                // The write happens only when the flag already reads true or is absent (default
                // true). The stored value therefore becomes true in those cases and stays false if
                // it was false.
                if (pref.getBoolean("firstLogin.emp", true)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("firstLogin.emp", true);
                    editor.apply();
                }
            }else {
                // Without a fresh login the flag is always forced to true.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("firstLogin.emp", true);
                editor.apply();
            }

            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * When statusCode is 0, throwable must be non-null because its class name is inspected. Codes
     * other than 500 and 0 fall through without any dialog.
     */
    public void timeOutResponse(int statusCode, Throwable throwable,boolean showError){
        Dialogs dialogs = new Dialogs(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf");

        // When Http response code is '500'
        if (statusCode == 500) {
            if(showError) {
                ((Activity) context).setContentView(R.layout.dialog_unable_to_reach_host2);
                ((TextView) ((Activity) context).findViewById(R.id.unable_to_reach_host)).setTypeface(tf);
            }
            dialogs.unableToReachHost();
        }
        // When no Http response was received
        if(statusCode==0){
            // Matching uses a substring of the fully qualified class name, so
            // java.net.SocketTimeoutException matches, as would any class name containing
            // "IOException". Those cases show the generic dialog. Any other throwable shows
            // "unable to reach host" when a network is available, and the generic dialog
            // otherwise.
            if (throwable.getClass().getName().contains("ConnectTimeoutException")||throwable.getClass().getName().contains("SocketTimeoutException")||throwable.getClass().getName().contains("IOException")||throwable.getClass().getName().contains("ConnectException"))
                dialogs.someThingWentWrong();
            else {
                if(dialogs.isNetworkAvailable()) {
                    if(showError) {
                        ((Activity) context).setContentView(R.layout.dialog_unable_to_reach_host2);
                        ((TextView) ((Activity) context).findViewById(R.id.unable_to_reach_host)).setTypeface(tf);
                    }
                    dialogs.unableToReachHost();

                }
                else
                    dialogs.someThingWentWrong();
            }
        }
    }
    /**
     * Example: status 404 with a null body goes through the same checks as status 0, while 404
     * with a body shows nothing.
     */
    public void timeOutResponse(int statusCode, Throwable throwable,boolean showError,byte[] responseBody){
        String responseString = "";
        if (responseBody != null) {
            try {
                // If decoding fails, the 500 screen shows an empty string.
                responseString = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        Dialogs dialogs = new Dialogs(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf");

        // When Http response code is '500'
        if (statusCode == 500) {
            if(showError) {
                ((Activity) context).setContentView(R.layout.dialog_unable_to_reach_host2);
                ((TextView) ((Activity) context).findViewById(R.id.unable_to_reach_host)).setText(responseString);
                ((TextView) ((Activity) context).findViewById(R.id.unable_to_reach_host)).setTypeface(tf);
            }
            dialogs.unableToReachHost();
        }
        // When no Http response or no response body was received (a 500 is handled above)
        else if(statusCode==0||responseBody==null){
            if (throwable.getClass().getName().contains("ConnectTimeoutException")||throwable.getClass().getName().contains("SocketTimeoutException")||throwable.getClass().getName().contains("IOException")||throwable.getClass().getName().contains("ConnectException"))
                dialogs.someThingWentWrong();
            else {
                if(dialogs.isNetworkAvailable()) {
                    if(showError) {
                        ((Activity) context).setContentView(R.layout.dialog_unable_to_reach_host2);
                        ((TextView) ((Activity) context).findViewById(R.id.unable_to_reach_host)).setTypeface(tf);
                    }
                    dialogs.unableToReachHost();

                }
                else
                    dialogs.someThingWentWrong();
            }
        }
    }
}
