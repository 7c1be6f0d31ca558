/*
 * Shows three kinds of one-button alert dialog from layout resources and reports network state for
 * the Context it wraps. Each dialog method inflates its layout, attaches a negative button that
 * closes the dialog, then creates and shows it, and after that restyles the body text and the
 * button with Roboto fonts loaded from assets. someThingWentWrongAndClose differs from the others:
 * it cannot be dismissed any other way, its button ends the app's task stack, and it needs the
 * wrapped Context to be an Activity.
 */
package com.fenlerel.driver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.driver.impl.R;

import java.lang.reflect.Method;

public class Dialogs {
    /**
     * Used for inflation, asset fonts and system services, and cast to Activity in
     * someThingWentWrongAndClose; showing a dialog needs a Context that can host a window.
     */
    private Context mContext;

    public Dialogs(Context mContext) {
        this.mContext = mContext;
    }

    public void unableToReachHost() {
        View dialogView;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the root layout parameters from the XML are not applied;
        // the dialog supplies the container.
        dialogView = layoutInflater.inflate(R.layout.dialog_unable_to_reach_host, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        // Cancelable, so the back key dismisses the dialog as well as the button does.
        alertDialogBuilder.setCancelable(true).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // Typefaces are loaded from assets on every call; a missing font file makes
        // createFromAsset throw.
        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");

        TextView textView = dialogView.findViewById(R.id.unable_to_reach_host);
        textView.setTypeface(typefaceLight);

        // AlertDialog creates its buttons only when it is shown, so getButton would return null
        // before this call; the styling has to follow show().
        alertDialog.show();
        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.WHITE);
        negativeButton.setTextColor(Color.parseColor("#015B3F"));
        negativeButton.setTypeface(typefaceRegular);
    }

    /**
     * False when there is no active network, because getActiveNetworkInfo then returns null, or
     * when a network exists but is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Takes its own Context instead of mContext. It finds getMobileDataEnabled by reflection on
     * the runtime ConnectivityManager class, and getDeclaredMethod sees only methods declared on
     * that exact class. Any failure, including a missing method or a null result being unboxed,
     * yields false, so false means either off or unknown.
     */
    public boolean isMobileDataOnOrOff(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            Method method = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            return (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            // Some problem accessible private API
            return false;
        }
    }

    /**
     * Same steps as unableToReachHost, with the something-went-wrong layout and the letMeCheck
     * button label.
     */
    public void someThingWentWrong() {
        View dialogView;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        dialogView = layoutInflater.inflate(R.layout.dialog_something_went_wrong, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true).setNegativeButton(R.string.letMeCheck,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");

        TextView textView = dialogView.findViewById(R.id.oops);
        textView.setTypeface(typefaceLight);

        alertDialog.show();
        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.WHITE);
        negativeButton.setTextColor(Color.parseColor("#015B3F"));
        negativeButton.setTypeface(typefaceRegular);
    }

    /**
     * Same steps, with the end-route contact layout and the yeahSure button label.
     */
    public void contactServerTeamEndRoute() {
        View dialogView;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        dialogView = layoutInflater.inflate(R.layout.dialog_endroute_contacticueteam, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true).setNegativeButton(R.string.yeahSure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");

        TextView textView = dialogView.findViewById(R.id.oops_end_trip_contact_icueteam);
        textView.setTypeface(typefaceLight);

        alertDialog.show();
        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.WHITE);
        negativeButton.setTextColor(Color.parseColor("#015B3F"));
        negativeButton.setTypeface(typefaceRegular);
    }

    public void someThingWentWrongAndClose() {
        View dialogView;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        dialogView = layoutInflater.inflate(R.layout.dialog_something_went_wrong, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(dialogView);
        // Not cancelable, and touches outside are ignored, so the button is the only way out.
        alertDialogBuilder.setCancelable(false).setNegativeButton(R.string.letMeCheck,
                new DialogInterface.OnClickListener() {
                    // Closes the dialog, finishes this activity and the activities below it in the
                    // task that share its affinity, then shows a toast; the cast throws
                    // ClassCastException if mContext is not an Activity.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ((Activity) mContext).finishAffinity();
                        Toast.makeText(mContext, "Please turn your Mobile data on",
                                Toast.LENGTH_LONG).show();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");

        TextView textView = dialogView.findViewById(R.id.oops);
        textView.setTypeface(typefaceLight);

        alertDialog.show();
        final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.WHITE);
        negativeButton.setTextColor(Color.parseColor("#015B3F"));
        negativeButton.setTypeface(typefaceRegular);
    }
}
