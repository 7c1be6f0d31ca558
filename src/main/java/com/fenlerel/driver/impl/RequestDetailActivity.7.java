package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenlerel.driver.adaptors.PickUpPointsRowAdapter;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private static int REQUEST_LOCATION_SETTINGS = 3500;
    private static boolean isClickedForStart = true;
    protected GoogleApiClient googleApiClient;
    private DBHelper dbHelper;
    private Button button;
    private ProgressDialog progressDialog;
    private ITMSRestInterface iface = null;
    private PendingRowList jsonBody;
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;

    /**
     * Sends locally stored swipe records to the server and, only on success, clears them from the
     * DB, so a failed push leaves them for a later call. isAsync picks updateSwipeRecord or
     * updateSwipeRecordSYNC; both share the same handlers.
     */
    private void pushPendingSwipe(final boolean isAsync) {
        JSONArray jsonArray = dbHelper.getSwipedDetailsFromDB();
        // With no stored records no request is made at all.
        if (jsonArray.length() > 0) {
            JSONObject finalswipedRecord = new JSONObject();
            try {
                // The server expects the array under the "swipeRecords" key. If put fails, the
                // error is logged and the object is still sent as built.
                finalswipedRecord.put("swipeRecords", jsonArray);
            } catch (JSONException e) {
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("updateSwipeRecord", finalswipedRecord.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 499"), true);
            }
            iface = new ITMSRestInterface(RequestDetailActivity.this);
            String serverURI = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
            iface.setServerURL(serverURI);

            if (isAsync) {
                iface.updateSwipeRecord(finalswipedRecord, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        //Success code
                        if (dbHelper.getSwipedDetailsFromDB().length() > 0) {
                            dbHelper.deleteSwipeDetailsFromDB();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The dialog is touched only while the activity is alive and the dialog is
                        // showing, so a late callback on a finishing activity skips it.
                        if (!isFinishing() && (progressDialog != null && progressDialog.isShowing()))
                            progressDialog.dismiss();
                        // Session and timeout handling run before logging, and the stored records
                        // are kept.
                        new OnFailure(RequestDetailActivity.this).killSession(statusCode, true);
                        new OnFailure(RequestDetailActivity.this).timeOutResponse(statusCode, error, false);
                        StringWriter sw = new StringWriter();
                        // The stack trace is captured as text so it can go into the error log
                        // payload.
                        error.printStackTrace(new PrintWriter(sw));
                        new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("updateSwipeRecord", finalswipedRecord.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + sw + " at RequestDetailActivity line 2532"), false);
                    }
                }, RequestDetailActivity.this);
            } else {
                iface.updateSwipeRecordSYNC(finalswipedRecord, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        //Success code
                        if (dbHelper.getSwipedDetailsFromDB().length() > 0) {
                            dbHelper.deleteSwipeDetailsFromDB();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (!isFinishing() && (progressDialog != null && progressDialog.isShowing()))
                            progressDialog.dismiss();
                        new OnFailure(RequestDetailActivity.this).killSession(statusCode, true);
                        new OnFailure(RequestDetailActivity.this).timeOutResponse(statusCode, error, false);
                        StringWriter sw = new StringWriter();
                        error.printStackTrace(new PrintWriter(sw));
                        new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("updateSwipeRecord", finalswipedRecord.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + sw + " at RequestDetailActivity line 2532"), false);
                    }
                }, RequestDetailActivity.this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any failure or suspension rebuilds the client rather than retrying the old one.
        buildGoogleApiClient();
    }

    @Override
    public void onConnectionSuspended(int i) {
        buildGoogleApiClient();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Result codes other than OK and CANCELED are ignored for both requests.
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            if (resultCode == RESULT_OK) {
                // Connect only if no attempt is under way or done, so a second connect is never
                // started.
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(RequestDetailActivity.this, "Google Play Services must be installed.",
                        Toast.LENGTH_SHORT).show();
                // Canceling either resolution screen closes the activity, since it cannot work
                // without it.
                finish();
            }
        }
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (resultCode == RESULT_OK) {
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
                // isClickedForStart is static, so this flag is shared by every instance of this
                // activity.
                if (isClickedForStart) {
                    startRoute("Manual");
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(RequestDetailActivity.this, "Location Services Have to be Enabled.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when stop points are captured and the status is "inprogress",
        // in any letter case. True is returned either way, so otherwise the menu is empty.
        if (jsonBody.getCaptureStopPoints() && jsonBody.getStatus().equalsIgnoreCase("inprogress")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Named mode opens the pickup dialog here; unnamed mode opens UnNamedStopPointActivity for
        // this route id.
        if (id == R.id.drop_pickup && jsonBody.getCaptureStopPoints() && !jsonBody.getCaptureUnNamedStopPointMode()) {
            dropPickup();
            return true;
        } else if (id == R.id.drop_pickup && jsonBody.getCaptureStopPoints() && jsonBody.getCaptureUnNamedStopPointMode()) {
            Intent stopsIntent = new Intent(RequestDetailActivity.this, UnNamedStopPointActivity.class);
            stopsIntent.putExtra("RouteDetailsId", jsonBody.getId());
            startActivity(stopsIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void dropPickup() {
        List<PickUpPoints> pickUpPointsList = jsonBody.getPickUpPoints();
        String id = jsonBody.getId();

        // Nothing is shown if there are no pickup points or the route has no id.
        if (pickUpPointsList != null && !pickUpPointsList.isEmpty() && id != null) {
            LayoutInflater inflater = LayoutInflater.from(RequestDetailActivity.this);
            final View dialog_pickup_point = inflater.inflate(R.layout.dialog_pickup_point, null);
            ListView pickup_points_list = (ListView) dialog_pickup_point.findViewById(R.id.pickup_points_list);

            List<PickUpPoints> droppedPickupPoints = new ArrayList<>();

            for (PickUpPoints pickUpPoints : pickUpPointsList) {

                // A point counts as not yet dropped unless it has exactly two coordinates. A point
                // with [lat, lng] is left out; one with an empty list is listed.
                if (pickUpPoints.getCoordinates().size() != 2) {
                    droppedPickupPoints.add(pickUpPoints);
                }
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);

            alertDialogBuilder.setView(dialog_pickup_point);
            // With nothing left to drop, the list is hidden and a message is shown instead.
            if (droppedPickupPoints.isEmpty()) {
                Typeface boldFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
                TextView no_drop_points = (TextView) dialog_pickup_point.findViewById(R.id.no_drop_points);
                no_drop_points.setVisibility(View.VISIBLE);
                pickup_points_list.setVisibility(View.GONE);
                no_drop_points.setTypeface(boldFont);
            } else {
                pickup_points_list.setAdapter(new PickUpPointsRowAdapter(RequestDetailActivity.this, droppedPickupPoints, id));
            }

            // make the dialog cancelable with a cancel button
            alertDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Touching outside does not close it; only the cancel button or back does.
            alertDialog.setCanceledOnTouchOutside(false);

            Typeface defaultFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

            // getButton returns null until the dialog is shown, so styling must come after show().
            alertDialog.show();

            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundColor(Color.WHITE);
            nbutton.setTextColor(Color.parseColor("#015B3F"));
            nbutton.setTypeface(defaultFont);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // grantResults is empty when the request is interrupted, which counts as a denial
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isClickedForStart) {
                    startRoute("Manual");
                }
            } else {
                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.",
                        Toast.LENGTH_LONG).show();
                // On denial the start flag and button are reset so the user can tap start again.
                isClickedForStart = true;
                if (button != null)
                    button.setEnabled(true);
            }
        }
    }

}
