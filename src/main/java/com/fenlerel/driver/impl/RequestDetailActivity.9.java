package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.fcm.iCueGeoFenceBroadcastReceiver;
import com.fenlerel.driver.parser.SuccessOfflineParser;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one route's details. It tracks coordinates, sends stored offline coordinates to the
 * server, registers route geofences and reads student RFID cards over NFC.
 */
public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {

    /**
     * Static, so the flag is shared by every instance of this screen. While it is true, the back
     * button does nothing.
     */
    public static boolean isUpdateCoordinatesOn = false;
    private Button buttonEnd;
    private ProgressDialog progressDialog;
    private Button buttonAttendance;
    private DBHelper dbHelper;
    private SharedPreferences preferences;

    private ArrayList<StudentDetails> selectedStudentItems;

    private ITMSRestInterface iface = null;

    //Geofencing Variable
    private ArrayList<Geofence> geofenceList = new ArrayList<>();
    private PendingIntent geoFencingPendingIntent = null;


    //----------------------NFC implementation --------------
    private NfcAdapter nfcDriverAdapter;
    private PendingIntent nfcIntent;
    /**
     * Tag intents are handled only when this is 2. It starts at 1, so NFC swipes are ignored until
     * the mode is changed.
     */
    private int nSwipeMode = 1;
    public EditText rfid;
    public AlertDialog studentSwipeDialog = null;


    private PendingRowList jsonBody;

    private void sendOfflineCoOrdinatesData() {

        // Send offline coordinates to the server on user request
        preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        // "-15" marks that no route track id is stored for this route. In that case nothing is
        // sent.
        String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
        JSONObject jBodyOfflineCordinatesData = new JSONObject();
        if (!routeTrackId.equalsIgnoreCase("-15")) {
            try {
                jBodyOfflineCordinatesData.put("RouteTrackId", routeTrackId);
                jBodyOfflineCordinatesData.put("OfflineCordinatesData", dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("10"));
            } catch (JSONException e) {
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("sendOfflineCoOrdinatesData", jBodyOfflineCordinatesData.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 4236"), true);
            }

            // The upload is started on the UI thread, because this method may be called from
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SuccessOfflineParser routeManifestResponseParser = new SuccessOfflineParser();
                    String url = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                    String progressDialogMessage = Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait);
                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, progressDialogMessage, false, url + "/updateOfflineCordinatesData", jBodyOfflineCordinatesData, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, routeManifestResponseParser));
                }
            });
        }
    }


    /**
     * Sends offline coordinates in batches. Rows move from NEW to MARK to SENT. A batch goes out
     * only when at least 100 rows are MARK and the network is up.
     */
    private void flushOfflineCoordinatesData() {
        int offSetCount = 100;
        int offlineCordinatesCount = 0;
        if (dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK") != null) {
            offlineCordinatesCount = dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK").length();
        }
        // If this check fails, the NEW rows are moved to MARK so the next call counts them. If the
        // route track id is missing, rows are neither sent nor moved.
        if (offlineCordinatesCount >= offSetCount && Utility.isNetworkAvailable(RequestDetailActivity.this)) {
            JSONArray localOffLineCordianteDetails = dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK");
            preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
            String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
            JSONObject jBodyOfflineCordinatesData = new JSONObject();
            if (!routeTrackId.equalsIgnoreCase("-15")) {
                try {
                    jBodyOfflineCordinatesData.put("RouteTrackId", routeTrackId);
                    jBodyOfflineCordinatesData.put("OfflineCordinatesData", localOffLineCordianteDetails);
                } catch (JSONException e) {
                    new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("flushOfflineCoordinatesData", jBodyOfflineCordinatesData.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 4285"), true);
                }
                iface = new ITMSRestInterface(this);
                String ServerUrl = Utility.getSharedPrefStringData(this, "APP_SERVER_URI");
                ITMSRestInterface.setServerURL(ServerUrl);
                iface.updateOfflineCordinatesData(jBodyOfflineCordinatesData, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            // Only a 200 response moves the batch to SENT. Any waiting NEW rows
                            // then become the next MARK batch.
                            if (statusCode == 200) {
                                dbHelper.updateOfflineCoordinatesDetailsFromDB("MARK", "SENT");
                                int offlineCordinatesCount = dbHelper.getOfflineCoordinatesDetailsFromDB().length();
                                if (offlineCordinatesCount > 0) {
                                    dbHelper.updateOfflineCoordinatesDetailsFromDB("NEW", "MARK");
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("updateOfflineCordinatesData", jsonBody.getId(), "Exception", "failed to parse JSON api response at RequestDetailActivity line 336"), false);
                        }
                    }

                    // On failure the rows stay MARK and are sent again on a later call.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                }, this);
            }
        } else {
            dbHelper.updateOfflineCoordinatesDetailsFromDB("NEW", "MARK");
        }

    }


    //GeoFencing Implementation
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geoFencingPendingIntent != null) {
            // The extras are fixed when the intent is first built. Later changes to jsonBody or
            // RouteTrackId are not picked up while this cached intent is reused.
            return geoFencingPendingIntent;
        }
        Intent intent = new Intent(RequestDetailActivity.this, iCueGeoFenceBroadcastReceiver.class);
        intent.putExtra("RouteDetailsId", jsonBody.getId());
        intent.putExtra("RouteNo", jsonBody.getRouteNo());
        intent.putExtra("Mode", jsonBody.getMode());
        intent.putExtra("StartTime", jsonBody.getRouteStartTime());
        intent.putExtra("EndTime", jsonBody.getRouteEndTime());
        intent.putExtra("AutoEndRoute", jsonBody.getAutoEndRouteAtSchool());

        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        if (preferences != null) {
            String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
            intent.putExtra("RouteTrackId", routeTrackId);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of any existing broadcast with the same request
        // code (0) and target.
        geoFencingPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geoFencingPendingIntent;
    }


    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofenceList);
        // Return a GeofencingRequest.
        return builder.build();
    }


    @Override
    public void updateCoordinateData(String action, ArrayList studentItems) {

        // A non-empty list shows Attendance and hides End. An empty list shows End. A null list
        // hides both. Any other action updates the coordinates. action must not be null.
        if (action.equalsIgnoreCase("SHOW_ATTENDANCE_BUTTON")) {
            if (studentItems != null) {
                if (studentItems.size() > 0) {
                    this.selectedStudentItems = studentItems;
                    buttonAttendance.setVisibility(View.VISIBLE);
                    buttonEnd.setVisibility(View.GONE);
                } else {
                    buttonEnd.setVisibility(View.VISIBLE);
                    buttonAttendance.setVisibility(View.GONE);
                }
            } else {
                buttonAttendance.setVisibility(View.GONE);
                buttonEnd.setVisibility(View.GONE);
            }
        } else {
            updateCoordinates();
        }
    }


    @Override
    public void onBackPressed() {
        // Back is blocked while a coordinate update is running.
        if (isUpdateCoordinatesOn) {
            return;
        }
        Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity goes away. A dialog still showing after destroy
        // leaks its window.
        dismissProgressDialog();
        super.onDestroy();

        if (studentSwipeDialog != null) {
            studentSwipeDialog.dismiss();
            studentSwipeDialog = null;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is enabled only while the screen is resumed. Tags scanned during
        // that time come in through onNewIntent, not a new activity.
        if (nfcDriverAdapter != null)
            nfcDriverAdapter.enableForegroundDispatch(RequestDetailActivity.this, nfcIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcDriverAdapter != null) {
            // Must be undone in onPause. Dispatch left on for a paused activity is not allowed.
            nfcDriverAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (nfcDriverAdapter != null && nSwipeMode == 2) {
            setIntent(intent);
            resolveIntent(intent);
        }
    }

    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            analyzeTag(tag);
        }
    }

    // Builds the decimal RFID number from the tag id bytes, least significant byte first
    private void analyzeTag(Tag tag) {
        // Bytes are read least significant first, so {0x01, 0x02} gives 1 + 2*256 = 513. Each byte
        // is masked with 0xff so it counts as unsigned.
        byte[] tagId = tag.getId();
        long result = 0;
        long tempResult = 1;
        String rfidValue = "";
        for (int i = 0; i < tagId.length; i++) {
            result = result + ((tagId[i]) & 0xff) * tempResult;
            tempResult = tempResult * 256;
        }
        // A zero or negative total is dropped, so there is no swipe. Ids of 8 bytes or more can
        // exceed the range of long.
        if (result > 0) {
            rfidValue = String.valueOf(result);
            // A 9-digit number gets one leading zero, so 123456789 becomes "0123456789". Other
            // lengths are used as they are.
            if (rfidValue.length() == 9)
                rfidValue = "0" + rfidValue;
            rfid.setText(rfidValue);
            Utility.showLog("nfc rfid", "><<<<<<<<<<<<<<<<<<<< : " + rfid.getText().toString());
            swipeAction();
        }
    }

}
