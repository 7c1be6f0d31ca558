/*
 * Lets the user record an unnamed stop on a route by long-pressing a button. The press checks
 * location permission, takes the device's last known location, and reverse-geocodes it into
 * address fields. It then posts the location with the route details id and a sequence number
 * through ITMSRestInterface. A successful send hides the button behind a tick for 20 seconds,
 * after which a Timer hands restoreUITimerTask to the UI thread to show the button again.
 * gsequenceNo is shared by all captures on this screen and moves on only after an HTTP 200, and
 * back is disabled, so goback is the button that leaves.
 */
package com.fenlerel.driver.impl;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnNamedStopPointActivity extends Activity {
    private Button point;
    private TextView goback;
    /**
     * Rebuilt for every capture just before its request.
     */
    private ITMSRestInterface iface = null;
    /**
     * Shown while a capture is in progress. Each outcome dismisses it only if the activity is not
     * finishing.
     */
    private ProgressDialog progressDialog;
    /**
     * Sent as SeqNo. It starts at 1 for each activity instance and rises by one after each reply
     * with status 200, so a failed send is retried with the same number.
     */
    private int gsequenceNo = 1;
    /**
     * Holds at most one result, from the latest reverse geocode.
     */
    List<Address> addresses;
    Geocoder geocoder;
    /**
     * Timer of the latest successful capture, cancelled by goback or by the restore task. Each
     * success replaces this reference with a new Timer.
     */
    private Timer stopPointTimer;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION_STOPPOINTS = 321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();

    }
    private void initUI(){
        setContentView(R.layout.dialog_stop_points);
        point = findViewById(R.id.addpointtext);
        goback = findViewById(R.id.goback);
        Bundle bundle = getIntent().getExtras();
        // Read once and captured by the long-click listener, so every capture on this screen uses
        // the same RouteDetailsId.
        String routeDetailsId = bundle.getString("RouteDetailsId");

        // A long press, not a tap, starts a capture. The listener returns true on every path, so
        // the press is consumed.
        point.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (ContextCompat.checkSelfPermission(UnNamedStopPointActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnNamedStopPointActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Logs this case through ErrorLog and shows a toast before asking again,
                        // so the user sees why location is needed.
                        JSONObject jsonObject = new ServiceUtils(UnNamedStopPointActivity.this).prepareErrorReq("location permission", "Stop Point Collection", "Debug", "location permission at RequestDetailActivity line 80");
                        new ErrorLog(UnNamedStopPointActivity.this, jsonObject, false);
                        Toast.makeText(UnNamedStopPointActivity.this,"Allow iCue to access location.",Toast.LENGTH_LONG).show();
                        // After the explanation, ask again
                        ActivityCompat.requestPermissions(UnNamedStopPointActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION_STOPPOINTS);
                    } else {
                        // No explanation needed; request the permission
                        ActivityCompat.requestPermissions(UnNamedStopPointActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION_STOPPOINTS);
                    }
                } else {
                    progressDialog = new ProgressDialog(UnNamedStopPointActivity.this);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    // Not cancelable, so the dialog stays until one of the four outcomes below
                    // dismisses it.
                    progressDialog.setCancelable(false);
                    // Permission has already been granted

                    //Use the LocationServices's FusedLocationProviderClient to get the user's last known location
                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UnNamedStopPointActivity.this);
                    //Get the last known location using the getLastLocation() method.
                    //This returns a Task, so we can call addOnSuccessListener() and return our result via an anonymous inner class
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The last known location can be null, for example when no fix has
                            // been cached; the else branch below handles that case.
                            if (location != null) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                JSONObject placeObject = new JSONObject();

                                // Capture time in the device's default time zone. The Z pattern
                                // writes the offset as a sign and four digits, such as +0000.
                                String captureTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
                                try {
                                    jsonObject.put("RouteDetailsId", routeDetailsId);
                                    jsonObject.put("SeqNo", gsequenceNo);
                                    // coordinates is sent as [latitude, longitude], in that order.
                                    jsonArray.put(location.getLatitude());
                                    jsonArray.put(location.getLongitude());
                                    jsonObject.put("coordinates", jsonArray);
                                    jsonObject.put("CaptureTime", captureTime);


                                    try {
                                        geocoder = new Geocoder(UnNamedStopPointActivity.this, Locale.getDefault());

                                        // Asks for at most one address for this fix. A network or
                                        // service failure throws IOException.
                                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 1 = max number of results
                                    } catch (IOException e) {
                                        // No address for this fix, not an earlier capture's.
                                        addresses = null;
                                        JSONObject jsonObject1 = new ServiceUtils(UnNamedStopPointActivity.this).prepareErrorReq("stopPointCollection", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 137");
                                        new ErrorLog(UnNamedStopPointActivity.this, jsonObject1, true);
                                    }
                                    // PlaceInfo is added only when an address came back. Any of
                                    // its fields may be null, and JSONObject.put with a null value
                                    // removes that key, so missing parts are simply absent.
                                    if (addresses != null && addresses.size() > 0) {
                                        String address = addresses.get(0).getAddressLine(0);
                                        String city = addresses.get(0).getLocality();
                                        String state = addresses.get(0).getAdminArea();
                                        String country = addresses.get(0).getCountryName();
                                        String postalCode = addresses.get(0).getPostalCode();
                                        String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL
                                        placeObject.put("address", address);
                                        placeObject.put("city", city);
                                        placeObject.put("state", state);
                                        placeObject.put("country", country);
                                        placeObject.put("postalCode", postalCode);
                                        placeObject.put("knownName", knownName);
                                        jsonObject.put("PlaceInfo", placeObject);
                                    }
                                } catch (JSONException e) {
                                    // A JSONException is logged with the object built so far. The
                                    // request below still goes out with the fields that were put
                                    // before the failure.
                                    JSONObject jsonObject1 = new ServiceUtils(UnNamedStopPointActivity.this).prepareErrorReq("stopPointCollection", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 150");
                                    new ErrorLog(UnNamedStopPointActivity.this, jsonObject1, true);
                                }
                                iface = new ITMSRestInterface(UnNamedStopPointActivity.this);
                                String serverHost = Utility.getSharedPrefStringData(UnNamedStopPointActivity.this, "APP_SERVER_URI");
                                // The server base is read from the APP_SERVER_URI preference and
                                // set statically before every request.
                                ITMSRestInterface.setServerURL(serverHost);
                                iface.captureUnNamedStopPoint(jsonObject, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                        // Only status 200 advances the number. Another success
                                        // code still shows the tick, but the next capture reuses
                                        // the same SeqNo.
                                        if (statusCode == 200) {
                                            gsequenceNo += 1;
                                        }
                                        // Looked up by id each time. If the tick view is absent,
                                        // the button stays and no timer is started.
                                        ImageView imageView = findViewById(R.id.addpointsuccesstick);
                                        if (imageView != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            point.setVisibility(View.GONE);
                                            // A new Timer is made for each successful capture. Its
                                            // task runs on the timer's own thread, so restoreUI()
                                            // hands the view changes to the UI thread after 20 *
                                            // 1000 ms = 20 s.
                                            stopPointTimer = new Timer();
                                            stopPointTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    restoreUI();
                                                }
                                            }, 20 * 1000);
                                        }
                                        // Checked before dismissing, so a reply that arrives after
                                        // the screen started closing does not touch the dialog.
                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        // On failure the sequence number is kept and the button
                                        // stays visible for a retry.
                                        Toast.makeText(UnNamedStopPointActivity.this, "ERROR ! RETRY", Toast.LENGTH_LONG).show();
                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }, UnNamedStopPointActivity.this);
                            } else {
                                // No cached location: nothing is sent and the dialog is closed.
                                Toast.makeText(UnNamedStopPointActivity.this, "ERROR ! Location Not Available. RETRY", Toast.LENGTH_LONG).show();
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(UnNamedStopPointActivity.this, "ERROR ! Location Not Available. RETRY", Toast.LENGTH_LONG).show();
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
                return true;
            }
        });

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops a pending restore from running after the screen is gone.
                if (stopPointTimer != null)
                    stopPointTimer.cancel();
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread through restoreUI. It shows the button, hides the tick, then cancels
     * the timer so the timer's thread ends after this single run.
     */
    private Runnable restoreUITimerTask = new Runnable() {
        @Override
        public void run() {
            Button pickupBtn = findViewById(R.id.addpointtext);
            ImageView imageView = findViewById(R.id.addpointsuccesstick);
            if (pickupBtn != null && imageView != null) {
                pickupBtn.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
            if(stopPointTimer != null)
                stopPointTimer.cancel();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // On a grant nothing else happens here, so the user has to long-press again to capture. A
        // denial only shows a toast.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION_STOPPOINTS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted

            } else {
                // permission denied, disable
                Toast.makeText(this,"Allow iCue to access location.",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from the Timer thread. Views may only be changed on the UI thread, hence
     * runOnUiThread.
     */
    private void restoreUI() {
        runOnUiThread(restoreUITimerTask);
    }

    /**
     * Left empty so the system back key does nothing and goback is the way out.
     */
    @Override
    public void onBackPressed() {
        //this is to disable back button!
    }
}
