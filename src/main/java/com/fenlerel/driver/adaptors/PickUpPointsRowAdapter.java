/*
 * Lists pickup points for one route and lets the driver save the device's current position as a
 * point's coordinates. The constructor builds a Google API client with the context as its
 * connection callbacks, checks the high-accuracy location settings and starts connecting. Tapping
 * a row's mark button checks the network and the fine-location permission, then reads the fused
 * provider's last location. It posts the route id, the point name and [latitude, longitude] to the
 * REST service, and on success stores the coordinates on the item and drops it from the list. The
 * context must be an Activity that implements both GoogleApiClient callback interfaces, or the
 * casts fail.
 */
package com.fenlerel.driver.adaptors;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.LocationUpdates;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpPointsRowAdapter extends BaseAdapter {
    /**
     * Created once in buildGoogleApiClient, and every later call reuses it.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Rebuilt on each buildGoogleApiClient call and also used by getLocation to ask for updates.
     */
    protected LocationRequest locationRequest;
    /**
     * One field shared by all rows: each location read makes a new dialog, and a response handler
     * dismisses whatever dialog the field holds when it runs.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private List<PickUpPoints> rowItems;
    /**
     * Sent as RouteDetailsId with every coordinate update from this adapter.
     */
    private String routeDetailId;
    /**
     * Request code passed to requestPermissions, which the Activity's permission result callback
     * receives.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;


    /*private view holder class*/
    private class ViewHolder {
        TextView PickPoint;
        TextView LandMark;
        ImageButton Mark;
    }

    /**
     * Building the client here casts the context, so construction fails early for a context that
     * is not a suitable Activity.
     */
    public PickUpPointsRowAdapter(Context context, List<PickUpPoints> items, String routeDetailId) {
        this.context = context;
        this.rowItems = items;
        this.routeDetailId = routeDetailId;
        buildGoogleApiClient();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_drop_point_list, null);
            holder = new ViewHolder();
            holder.PickPoint = convertView.findViewById(R.id.custom_text_employee_name);
            holder.LandMark = convertView.findViewById(R.id.custom_text_employee_pickup_point);
            holder.Mark = convertView.findViewById(R.id.custom_text_employee_pickup_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final PickUpPoints rowItem = (PickUpPoints) getItem(position);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf"),
                customRegularTypeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        holder.PickPoint.setText(rowItem.getPickPoint());
        // A locale entry whose lang matches the stored code, ignoring case, replaces the point
        // name, and the last match wins. The request body still sends the non-localized
        // getPickPoint value.
        if (rowItem.getPickPoint_locale() != null && rowItem.getPickPoint_locale().size() > 0) {
            for (int i = 0; i < rowItem.getPickPoint_locale().size(); i++)
                if (rowItem.getPickPoint_locale().get(i).getLang() != null && rowItem.getPickPoint_locale().get(i).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(context, Constants.LANG_CODE)))
                    if (rowItem.getPickPoint_locale().get(i).getName() != null)
                        holder.PickPoint.setText(rowItem.getPickPoint_locale().get(i).getName());
        }

        holder.PickPoint.setTypeface(customRegularTypeface);
        holder.LandMark.setText(rowItem.getLandMark());
        holder.LandMark.setTypeface(tf);

        holder.Mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialog = new Dialogs(context);
                // With no network the dialog's error is shown and nothing else happens.
                if (dialog.isNetworkAvailable()) {
                    if (ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Shown whenever fine-location permission is missing, before either branch
                        // below runs.
                        Toast.makeText(context, "Please turn on GPS location.", Toast.LENGTH_LONG).show();
                        // When the system says to show a rationale, only a debug entry is logged
                        // and no request is made. Otherwise permission is requested, and because
                        // nothing resumes after the grant, the user must tap again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("location permision", "General update", "Debug", "location permision at PickUpPointsRowAdapter line 99"), false);
                        } else {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    } else {
                        // Uses the Tasks-based fused client, while getLocation below uses the
                        // GoogleApiClient-based API.
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(new OnSuccessListener<android.location.Location>() {
                                    @Override
                                    public void onSuccess(android.location.Location location) {
                                        // A null last location ends the tap without any message or
                                        // dialog.
                                        if (location != null) {
                                            progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("Dropping location, please wait...");
                                            progressDialog.show();
                                            // Set after show, but the dialog still becomes
                                            // non-cancelable before the user can dismiss it.
                                            progressDialog.setCancelable(false);
                                            JSONArray coordinates = new JSONArray();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("RouteDetailsId", routeDetailId);
                                                jsonObject.put("PickPoint", rowItem.getPickPoint());
                                                // Coordinates are stored as [latitude, longitude].
                                                // Both values come from getLocation(), or from the
                                                // location passed to this callback when it has none.
                                                Location lastLocation = getLocation();
                                                if (lastLocation == null)
                                                    lastLocation = location;
                                                coordinates.put(lastLocation.getLatitude());
                                                coordinates.put(lastLocation.getLongitude());
                                                jsonObject.put("coordinates", coordinates);
                                                jsonObject.put("Source", "mobile");
                                            } catch (JSONException e) {
                                                new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("drop location", jsonObject.toString(), "Exception", "failed to build JSON object for drop location at PickUpPointsRowAdapter."), true);
                                            }
                                            ITMSRestInterface itmsRestInterface = new ITMSRestInterface(context);
                                            // Points the REST client at the server URI saved under
                                            // APP_SERVER_URI before every call.
                                            ITMSRestInterface.setServerURL(Utility.getSharedPrefStringData(context, "APP_SERVER_URI"));
                                            itmsRestInterface.updatePickupPoint(jsonObject, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    progressDialog.dismiss();
                                                    try {
                                                        // Reads the coordinates back out of the request
                                                        // object rather than the Location. For example,
                                                        // [24.5, 54.3] becomes the list 24.5, 54.3, with
                                                        // latitude first.
                                                        JSONArray jcoordinates = new JSONArray(jsonObject.getString("coordinates"));
                                                        List<Double> coordinatesList = new ArrayList<>();
                                                        coordinatesList.add(Double.parseDouble(jcoordinates.getString(0)));
                                                        coordinatesList.add(Double.parseDouble(jcoordinates.getString(1)));
                                                        rowItem.setCoordinates(coordinatesList);
                                                    } catch (JSONException e) {
                                                        //Nothing to do here.
                                                    }
                                                    // Removal is by equality, and notifyDataSetChanged
                                                    // redraws the list without the marked point.
                                                    rowItems.remove(rowItem);
                                                    notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    // Dismisses the dialog before the session and
                                                    // timeout handling, so the failure handling runs
                                                    // with the dialog already gone.
                                                    progressDialog.dismiss();
                                                    OnFailure handler = new OnFailure(context);
                                                    // Hands the status code to the session handler
                                                    // before the error is logged and the timeout
                                                    // response runs.
                                                    handler.killSession(statusCode, true);
                                                    new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("drop location", jsonObject.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + error.getClass().getName() + " at PickUpPointsRowAdapter"), true);
                                                    handler.timeOutResponse(statusCode, error, false);
                                                    Toast.makeText(context, "Please Try again.", Toast.LENGTH_LONG).show();
                                                }
                                            }, context);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(context, "Please Try again.", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                });
                    }
                } else {
                    dialog.someThingWentWrong();
                }

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }

    /**
     * The client is built only on the first call, but the location request, the settings check and
     * connect run on every call. The ProgressDialog and ErrorLog both get the same Activity
     * context the client casts.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) context)
                    .build();
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are requested every 6000 ms, and are accepted as often as every 3000 ms.
        locationRequest.setInterval(6000);
        locationRequest.setFastestInterval(3000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks the settings dialog to show even if the user turned it down before.
        builder.setAlwaysShow(true);
        com.google.android.gms.common.api.PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED leads to any action. SUCCESS and
                // SETTINGS_CHANGE_UNAVAILABLE do nothing, and neither does any other code.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system dialog for turning on location, and the Activity
                            // gets the outcome with request code 1000.
                            status.startResolutionForResult((Activity) context, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
        googleApiClient.connect();
    }

    /**
     * Returns the last fused location, or null. On a first null with a connected client, it
     * re-runs the settings check, sends updates to the LocationUpdates service and logs a debug
     * entry. With no connection it only starts connecting. Either way it reads the last location
     * once more. Any exception is swallowed, and the value last assigned is returned.
     */
    public Location getLocation() {
        Location lastKnownLocation = null;
        try {
            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastKnownLocation == null) {
                if (googleApiClient.isConnected()) {

                    buildGoogleApiClient();
                    Intent mIntent = new Intent(context, LocationUpdates.class);
                    // Request code 1 with FLAG_UPDATE_CURRENT gives one PendingIntent for this
                    // Intent, so repeated calls update it instead of creating new ones.
                    PendingIntent mPendingIntent = PendingIntent.getService(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            googleApiClient,
                            locationRequest,
                            mPendingIntent);

                    new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("getLocation", "lastKnownLocation: " + lastKnownLocation, "Debug", "failed to get location, values 'googleApiClient: "
                            + googleApiClient + "' and 'locationRequest: " + locationRequest + " and 'mPendingIntent: " +
                            mPendingIntent + "' at RequestDetailActivity line 741"), false);
                } else
                    googleApiClient.connect();
            }
            // This second read covers the case where the calls above made a location available
            // right away, which often leaves it null.
            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        } catch (Exception e) {

        }
        return lastKnownLocation;
    }


}
