package com.fenlerel.driver.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.customviews.CircleTransform;
import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a route's students that records each swipe with the current location. A swipe is sent
 * to the server, or kept in the local table when the request fails.
 */
public class RequestDetailActivity extends  Activity  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {

    /**
     * Offline badge of the most recent offline popup.
     */
    public static TextView iv_studentOffline;
    /**
     * Static, so the selected student ids are shared by every instance of this activity.
     */
    public static ArrayList<String> mSelectedStudentIds = new ArrayList<>();
    /**
     * IdentificationIds of students whose swipe has already been taken.
     */
    Set<String> alreadySwiped;

    private Button button;
    private DBHelper dbHelper;
    private ITMSRestInterface iface = null;
    /**
     * Request code used for the location permission.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    private List<StudentDetails> studentDetails = new ArrayList<>();
    private ProgressDialog progressDialog;
    private String mTabSelected;
    private PendingRowList jsonBody;
    private Button buttonAttendance;
    private Button buttonEnd;

    // API Call to swipe
    private void SwipeAPICall(final String routeTrackId, final List<StudentDetails> mStudentDetails,
                              final EditText rfid, Set<String> alreadySwiped, final Boolean showDailog) {

        // Show a progress dialog while the swipe is validated.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Validating access, please wait...");
        progressDialog.show();
        // A non-cancelable dialog keeps Back from dismissing it while the location lookup and
        // request are pending.
        progressDialog.setCancelable(false);

        // Get profile info of the driver
        final EmpInfo empInfo = dbHelper.getSessionFromDB();
        final String vehicleNumber = dbHelper.getSessionVehicleNumberFromDB();
        // Request body is {"swipeRecords": [...]}. The array starts with the swipes already stored
        // in the table, and one record per student is appended after them. Stored swipes are
        // therefore re-sent with every new swipe.
        JSONObject parentSwipe = new JSONObject();
        // get current date time with 'T'.
        final String nowAsISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
        final String nowAsISO1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // Get the swipe records stored in the table
        final JSONArray preSwipedFailed = dbHelper.getSwipedDetailsFromDB();
        // Check for permission
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // A true result means the user has already refused once. Only a toast and an error log
            // follow, and no request is made. Neither permission path sends the swipe.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                JSONObject reqString = new ServiceUtils(this).prepareErrorReq("location permision",
                        "General update", "Debug", "location permision at RequestDetailActivity line 1627");
                new ErrorLog(this, reqString, false);
                Toast.makeText(this,"Allow iCue to access location.", Toast.LENGTH_LONG).show();
            } else {
                // The permission result comes back with MY_PERMISSIONS_REQUEST_LOCATION as its
                // request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // Get the last location for swipe
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Declared outside the loop so the last student processed survives
                                // the loop.
                                StudentDetails empDetail = null;
                                for (int i = 0; i < mStudentDetails.size(); i++) {
                                    JSONObject student = new JSONObject();
                                    try {
                                        JSONArray coordArr = new JSONArray();
                                        empDetail = mStudentDetails.get(i);

                                        student.put("StudentId", empDetail.getId());
                                        student.put("Name", empDetail.getStudentName());
                                        student.put("RollNo", empDetail.getRollNo());
                                        student.put("Section", empDetail.getSection());
                                        student.put("ClassId", empDetail.getClassId());
                                        student.put("VehicleNumber", vehicleNumber);
                                        student.put("RouteDetailsId", jsonBody.getId());
                                        student.put("Mobile", empDetail.getPrimaryContact());
                                        student.put("PickDropPoint", empDetail.getArea());
                                        student.put("IdentificationId", empDetail.getIdentificationId());
                                        student.put("RouteNo", jsonBody.getRouteNo());
                                        coordArr.put(location.getLatitude());
                                        coordArr.put(location.getLongitude());
                                        student.put("coordinates", coordArr);
                                        student.put("CoordinatesTime", nowAsISO);
                                        student.put("SwipedTime", nowAsISO1);
                                        student.put("Mode", jsonBody.getMode());
                                        student.put("DriverId", empInfo.getId());
                                        student.put("DriverName", jsonBody.getDriverName());
                                        student.put("RouteStartTime", jsonBody.getRouteStartTime());
                                        student.put("RouteTrackId", routeTrackId);
                                        preSwipedFailed.put(student);
                                        // Each pass puts the same growing array under the key
                                        // again. After two students and one stored record, it
                                        // holds three entries. With an empty student list the key
                                        // is never added, so the stored records stay out of this
                                        // request.
                                        parentSwipe.put("swipeRecords", preSwipedFailed);

                                        Utility.showLog("swipeRecords PARAMS : ", ":" + parentSwipe);
                                    } catch (JSONException e) {
                                        new ErrorLog(RequestDetailActivity.this,
                                                new ServiceUtils(RequestDetailActivity.this).prepareErrorReq(
                                                        "updateSwipeRecord", student.toString(), "Exception",
                                                        "failed to build JSON object at RequestDetailActivity line 499"), true);
                                    }
                                }

                                // setServerURL is static, so the address read from preferences
                                // applies to every ITMSRestInterface.
                                iface = new ITMSRestInterface(RequestDetailActivity.this);
                                String URL = Utility.getSharedPrefStringData(RequestDetailActivity.this,
                                        "APP_SERVER_URI");
                                ITMSRestInterface.setServerURL(URL);
                                // empDetail is left holding the last student of mStudentDetails,
                                // or null when that list is empty. Every later branch that marks,
                                // stores or shows a student acts on this one entry only.
                                final StudentDetails finalEmpDetail = empDetail;
                                iface.updateSwipeRecord(parentSwipe,
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                // hide progress dialog
                                                if (!isFinishing()) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                                Utility.showToastMessage(RequestDetailActivity.this, "Successfully Validated Online");

                                                // After any reply to a swipe, Attendance is hidden
                                                // and End is shown.
                                                buttonAttendance.setVisibility(View.GONE);
                                                buttonEnd.setVisibility(View.VISIBLE);

                                                JSONObject resObj = null;
                                                try {
                                                    // If decoding or parsing fails, resObj stays null.
                                                    // No photo is loaded and the cache is left
                                                    // unchanged.
                                                    String result = new String(bytes, "UTF-8");
                                                    resObj = new JSONObject(result);
                                                    Utility.showLog("SWIPE REC RESPONSE", "--------" + result + "======" + resObj);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Now remove all swipe records from the table.
                                                int mSwipedSize = dbHelper.getSwipedDetailsFromDB().length();
                                                // The stored records read before the request went
                                                // out in this same body, so a success clears the
                                                // whole table.
                                                if (mSwipedSize > 0)
                                                    dbHelper.deleteSwipeDetailsFromDB();

                                                // showDailog true means a single swipe that ends in
                                                // a popup. False means bulk marking of every id in
                                                // mSelectedStudentIds.
                                                if (showDailog) {
                                                    LayoutInflater inflater = LayoutInflater.from(RequestDetailActivity.this);
                                                    View view = inflater.inflate(R.layout.dialog_attanded_student, null);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailActivity.this);
                                                    builder.setView(view);

                                                    builder.setCancelable(false)
                                                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    if (rfid != null) {
                                                                        rfid.getText().clear();
                                                                        dialog.cancel();
                                                                        rfid.requestFocus();
                                                                    } else {
                                                                        dialog.cancel();
                                                                    }
                                                                }
                                                            });

                                                    // finalEmpDetail is null when the student list was
                                                    // empty. In that case no popup is built and nobody
                                                    // is marked present.
                                                    if (finalEmpDetail != null) {
                                                        final Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

                                                        ImageView studentPhoto = view.findViewById(R.id.iv_student);
                                                        TextView studentName = view.findViewById(R.id.student_pop_up_name);
                                                        studentName.setTypeface(custom_font);
                                                        studentName.setText(finalEmpDetail.getStudentName());

                                                        // The photo cache is only updated when the response
                                                        // carries URIPath.
                                                        if (resObj != null && resObj.has("URIPath")) {
                                                            try {
                                                                // Photo URLs are cached by IdentificationId so the
                                                                // offline popup can still show the photo. A later
                                                                // URIPath for the same id replaces the earlier one.
                                                                String mAttandedJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                                                JSONObject mJsonObj;
                                                                if (!Utility.isValueNullOrEmpty(mAttandedJson)) {
                                                                    mJsonObj = new JSONObject("" + mAttandedJson);

                                                                } else {
                                                                    mJsonObj = new JSONObject();
                                                                }
                                                                mJsonObj.put(finalEmpDetail.getIdentificationId(), resObj.optString("URIPath"));

                                                                Utility.setSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON, mJsonObj.toString());

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            Picasso.with(getApplicationContext())
                                                                    .load(resObj.optString("URIPath"))
                                                                    .placeholder(R.drawable.placeholder)
                                                                    .error(R.drawable.placeholder)
                                                                    .transform(new CircleTransform())
                                                                    .into(studentPhoto);
                                                        }

                                                        // Presence is stored as the string "true", not as a
                                                        // boolean.
                                                        dbHelper.insertPresentDetailsInDB(finalEmpDetail.getId(), "true");
                                                        mTabSelected = "ATTENDANCE";
                                                        studentDetails.remove(finalEmpDetail);
                                                        setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
                                                        finalEmpDetail.setIsSwiped(true);
                                                        // This is the method parameter, which shadows the
                                                        // field of the same name. The id goes into the
                                                        // caller's set.
                                                        alreadySwiped.add(finalEmpDetail.getIdentificationId());
                                                        final AlertDialog dialog = builder.create();
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();
                                                        // Clearing focus from the list lets rfid take focus
                                                        // right after.
                                                        ListView listView = findViewById(R.id.commutersListView);
                                                        if (listView != null) {
                                                            listView.clearFocus();
                                                        }
                                                        if (rfid != null) {
                                                            rfid.getText().clear();
                                                            rfid.requestFocus();
                                                        }
                                                        // getButton returns the button only after show(), so
                                                        // this styling must follow dialog.show().
                                                        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                        negativeButton.setBackgroundColor(Color.WHITE);
                                                        negativeButton.setTextColor(Color.parseColor("#015B3F"));
                                                        negativeButton.setTypeface(custom_font);
                                                        // The Handler is bound to the thread running this
                                                        // callback. The delayed click closes the popup 1.5 s
                                                        // after it appears. The listener then clears rfid
                                                        // and gives it focus for the next swipe.
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                negativeButton.performClick();
                                                            }
                                                        }, 1500);
                                                    }
                                                } else {
                                                    // Holds the students left to swipe and becomes the
                                                    // new studentDetails.
                                                    List<StudentDetails> dummyList = new ArrayList();
                                                    List<StudentDetails> onSelectedList = new ArrayList<>();

                                                    // Students not in the selection stay on the list.
                                                    // This split keeps the remaining list in its
                                                    // original order.
                                                    for (int i = 0; i < studentDetails.size(); i++) {
                                                        if (!mSelectedStudentIds.contains(studentDetails.get(i).getId())) {
                                                            dummyList.add(studentDetails.get(i));
                                                        } else {
                                                            onSelectedList.add(studentDetails.get(i));
                                                        }
                                                    }

                                                    // Every selected id is stored as present, even an id
                                                    // that matches no entry in studentDetails.
                                                    for (int i = 0; i < mSelectedStudentIds.size(); i++) {
                                                        dbHelper.insertPresentDetailsInDB(mSelectedStudentIds.get(i), "true");
                                                    }

                                                    studentDetails = dummyList;
                                                    mTabSelected = "ATTENDANCE";
                                                    setListOfStudentsForAttandance(Utility.getAttendedList(dummyList), mTabSelected);

                                                    // The static list is replaced, not cleared, so any
                                                    // other holder of the old list still sees the old
                                                    // ids.
                                                    mSelectedStudentIds = new ArrayList<>();
                                                    // In bulk mode only the last student of
                                                    // mStudentDetails is flagged as swiped and added to
                                                    // alreadySwiped.
                                                    if (finalEmpDetail != null) {
                                                        finalEmpDetail.setIsSwiped(true);
                                                        alreadySwiped.add(finalEmpDetail.getIdentificationId());
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                                if (!isFinishing()) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                                // A 500 only logs the body. Nothing is stored
                                                // offline, the student is not marked present, and no
                                                // popup appears.
                                                if (statusCode == 500) {
                                                    try {
                                                        String responseBody = new String(bytes, "UTF-8");
                                                        Utility.showLog("Response When onFailure ", "*********** Failure : " + responseBody);
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (finalEmpDetail != null) {
                                                    // Any other failure status, a connection failure
                                                    // included, keeps the swipe in the table. The next
                                                    // call reads it back through getSwipedDetailsFromDB
                                                    // and re-sends it. The student is marked present at
                                                    // once, as on success.
                                                    if (statusCode != 500) {
                                                        // Keep the swipe offline so it can be sent later
                                                        List<StudentDetails> dummyList = new ArrayList();
                                                        dummyList.add(finalEmpDetail);
                                                        // Only finalEmpDetail is queued here. Earlier stored
                                                        // records were never deleted on this path, so they
                                                        // stay queued as well.
                                                        storeSwipeDataInDB(routeTrackId, dummyList);

                                                        dbHelper.insertPresentDetailsInDB(finalEmpDetail.getId(), "true");
                                                        mTabSelected = "ATTENDANCE";
                                                        studentDetails.remove(finalEmpDetail);
                                                        setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);

                                                        finalEmpDetail.setIsSwiped(true);
                                                        alreadySwiped.add(finalEmpDetail.getIdentificationId());
                                                        Toast.makeText(RequestDetailActivity.this, "DATA ARCHIVED OFFLINE", Toast.LENGTH_LONG).show();
                                                        LayoutInflater inflater = LayoutInflater.from(RequestDetailActivity.this);
                                                        View view = inflater.inflate(R.layout.dialog_attanded_student, null);

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailActivity.this);
                                                        builder.setView(view);

                                                        builder.setCancelable(false)
                                                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        if (rfid != null) {
                                                                            rfid.getText().clear();
                                                                            dialog.cancel();
                                                                            rfid.requestFocus();
                                                                        } else {
                                                                            dialog.cancel();
                                                                        }
                                                                    }
                                                                });

                                                        final Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

                                                        ImageView studentPhoto = view.findViewById(R.id.iv_student);
                                                        // The static field now points at this popup's
                                                        // offline badge. It stays null until the first
                                                        // offline swipe.
                                                        iv_studentOffline = view.findViewById(R.id.iv_studentOffline);
                                                        iv_studentOffline.setVisibility(View.VISIBLE);
                                                        TextView studentName = view.findViewById(R.id.student_pop_up_name);
                                                        studentName.setTypeface(custom_font);
                                                        studentName.setText(finalEmpDetail.getStudentName());

                                                        try {
                                                            String mAttandedJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                                            // A missing or empty cache makes this constructor
                                                            // throw. The catch below then leaves the placeholder
                                                            // photo in place.
                                                            JSONObject mJsonObj = new JSONObject(mAttandedJson);
                                                            if (mJsonObj.has(finalEmpDetail.getIdentificationId())) {

                                                                Picasso.with(getApplicationContext())
                                                                        .load(mJsonObj.optString(finalEmpDetail.getIdentificationId()))
                                                                        .placeholder(R.drawable.placeholder)
                                                                        .error(R.drawable.placeholder)
                                                                        .transform(new CircleTransform())
                                                                        .into(studentPhoto);
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        final AlertDialog dialog = builder.create();
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();
                                                        if (rfid != null) {
                                                            rfid.getText().clear();
                                                            rfid.requestFocus();
                                                        }

                                                        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                        negativeButton.setBackgroundColor(Color.WHITE);
                                                        negativeButton.setTextColor(Color.parseColor("#015B3F"));
                                                        negativeButton.setTypeface(custom_font);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                negativeButton.performClick();
                                                            }
                                                        }, 1500);
                                                    }
                                                }
                                                // This runs after every failure, a 500 included,
                                                // whether or not a student was marked.
                                                buttonAttendance.setVisibility(View.GONE);
                                                buttonEnd.setVisibility(View.VISIBLE);
                                                // Refocusing after 1000 ms readies rfid for input
                                                // even when no popup was shown. When a popup is
                                                // shown, its 1500 ms auto-close refocuses rfid
                                                // again.
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (rfid != null) {
                                                            rfid.getText().clear();
                                                            rfid.requestFocus();
                                                        }
                                                    }
                                                }, 1000);
                                            }
                                        }, RequestDetailActivity.this);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }
                        }
                    });
        }

    }
}
