package com.fenlerel.driver.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenlerel.driver.R;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.parser.TallyParser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {

    /**
     * Static, so the selection is shared by every instance and outlives a recreated activity. It
     * is cleared whenever the attendance list is rebuilt, and its size decides whether the
     * attendance or the end button shows.
     */
    public static ArrayList<String> mSelectedStudentIds = new ArrayList<>();
    private PendingRowList jsonBody;
    private DBHelper dbHelper;
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    private List<StudentDetails> studentDetails = new ArrayList<>();
    private LinearLayout lly_row_student;
    private Button buttonAttendance;
    private Button buttonEnd;
    ArrayList showOffStudents;
    Set<String> alreadySwiped;

    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows a token dialog for one student. The outcome is written into jsonObject under
     * "safehandsresult" only when a button is tapped, which is after this method has returned.
     * Button styling below needs the dialog already shown.
     */
    private void safeHandsValidationFlow(final JSONObject jsonObject, String type, final EditText rfid, final StudentDetails mStudentDetails, final String routeTrackId, final Set<String> alreadySwiped) {

        LayoutInflater inflater_token = LayoutInflater.from(RequestDetailActivity.this);
        View dialogView_token = inflater_token.inflate(R.layout.dialog_student_pop_up, null);
        AlertDialog.Builder alertDialogBuilder_token = new AlertDialog.Builder(RequestDetailActivity.this);
        alertDialogBuilder_token.setView(dialogView_token);
        alertDialogBuilder_token.setCancelable(false).
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mSelectedStudentIds.size() > 0) {
                            buttonAttendance.setVisibility(View.VISIBLE);
                            buttonEnd.setVisibility(View.GONE);

                        } else {
                            buttonAttendance.setVisibility(View.GONE);
                            buttonEnd.setVisibility(View.VISIBLE);
                        }

                        if (rfid != null) {
                            rfid.getText().clear();
                            dialog.cancel();
                            rfid.requestFocus();
                        } else {
                            dialog.cancel();
                        }

                    }
                });

        Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
        TextView studentPopupName = (TextView) dialogView_token.findViewById(R.id.student_pop_up_name);
        studentPopupName.setTypeface(typeface_bold);
        studentPopupName.setText(mStudentDetails.getStudentName());

        TextView studentPopupRoltno = (TextView) dialogView_token.findViewById(R.id.student_pop_up_roll_no);
        studentPopupRoltno.setTypeface(typeface_bold);
        // Shows only the first character of the student name, so an empty name throws
        // StringIndexOutOfBoundsException here.
        studentPopupRoltno.setText(mStudentDetails.getStudentName().substring(0, 1));

        final EditText safeHandsToken = (EditText) dialogView_token.findViewById(R.id.safe_hands_token);
        safeHandsToken.setVisibility(View.VISIBLE);
        alertDialogBuilder_token.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The typed text must equal the token's decimal form. A token of 4821 matches
                // "4821" but not "04821" or " 4821", and case-insensitivity has no effect on
                // digits.
                if (safeHandsToken.getText().toString().equalsIgnoreCase(String.valueOf(mStudentDetails.getSafeHandsTocken()))) {

                    // The approval is recorded before the swipe call sends this single student.
                    SetSafeHandsTockenApproval(true, mStudentDetails, alreadySwiped);

                    List<StudentDetails> mStudentDetailsList = new ArrayList<>();
                    mStudentDetailsList.add(mStudentDetails);
                    SwipeAPICall(routeTrackId, mStudentDetailsList, rfid, alreadySwiped, true);
                    // The token dialog forced the keyboard visible, so it is hidden again once the
                    // swipe is accepted.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // The attendance button shows while at least one student is selected.
                    // Otherwise the end button shows instead.
                    if (mSelectedStudentIds.size() > 0) {
                        buttonAttendance.setVisibility(View.VISIBLE);
                        buttonEnd.setVisibility(View.GONE);

                    } else {
                        buttonAttendance.setVisibility(View.GONE);
                        buttonEnd.setVisibility(View.VISIBLE);
                    }

                    // rfid is null when the flow did not start from the card field. When present,
                    // it is cleared and refocused so the next card can be read straight away.
                    if (rfid != null) {
                        rfid.getText().clear();
                        dialog.cancel();
                        rfid.requestFocus();
                    } else {
                        dialog.cancel();
                    }

                    // A JSONException here is swallowed, so the result key may be missing.
                    try {
                        jsonObject.put("safehandsresult", "Success");
                    } catch (JSONException e) {
                    }

                } else {
                    // A wrong token records a failed approval and opens a separate notice.
                    // AlertDialog buttons dismiss their dialog, so the token dialog has already
                    // closed by then.
                    SetSafeHandsTockenApproval(false, mStudentDetails, alreadySwiped);

                    LayoutInflater inflater_token = LayoutInflater.from(RequestDetailActivity.this);
                    View dialogView_token = inflater_token.inflate(R.layout.dialog_invalid_token, null);
                    AlertDialog.Builder alertDialogBuilder_token = new AlertDialog.Builder(RequestDetailActivity.this);
                    alertDialogBuilder_token.setView(dialogView_token);
                    alertDialogBuilder_token.setCancelable(true).
                            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (mSelectedStudentIds.size() > 0) {
                                        buttonAttendance.setVisibility(View.VISIBLE);
                                        buttonEnd.setVisibility(View.GONE);

                                    } else {
                                        buttonAttendance.setVisibility(View.GONE);
                                        buttonEnd.setVisibility(View.VISIBLE);
                                    }

                                    if (rfid != null) {
                                        rfid.getText().clear();
                                        dialog.cancel();
                                        rfid.requestFocus();
                                    } else {
                                        dialog.cancel();
                                    }

                                    // The notice is cancelable, so tapping back skips this
                                    // listener and leaves the keyboard mode and card field
                                    // untouched.
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                }
                            });
                    AlertDialog alertDialog_token = alertDialogBuilder_token.create();
                    alertDialog_token.setCanceledOnTouchOutside(false);

                    Typeface typeface_token = Typeface.createFromAsset(RequestDetailActivity.this.getAssets(), "font/Roboto-Light.ttf");
                    Typeface typeface_bold_token = Typeface.createFromAsset(RequestDetailActivity.this.getAssets(), "font/Roboto-Regular.ttf");

                    TextView message_invalid_emp = (TextView) dialogView_token.findViewById(R.id.oops_invalid_emp);
                    message_invalid_emp.setTypeface(typeface_token);

                    alertDialog_token.show();

                    // getButton returns null until the dialog is shown, so styling has to follow
                    // show().
                    Button button_frgt_psswrd_token = alertDialog_token.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button_frgt_psswrd_token.setBackgroundColor(Color.WHITE);
                    button_frgt_psswrd_token.setTextColor(Color.parseColor("#015B3F"));
                    button_frgt_psswrd_token.setTypeface(typeface_bold_token);

                    try {
                        jsonObject.put("safehandsresult", "Failed");
                    } catch (JSONException e) {
                    }
                }
            }
        });

        // Replaces the negative button set on the builder earlier. A builder keeps only one
        // negative button, so this label and listener are the ones used.
        alertDialogBuilder_token.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Removing the id from alreadySwiped lets the same card be swiped again after a
                // cancelled token check.
                alreadySwiped.remove(mStudentDetails.getIdentificationId());
                if (mSelectedStudentIds.size() > 0) {
                    buttonAttendance.setVisibility(View.VISIBLE);
                    buttonEnd.setVisibility(View.GONE);

                } else {
                    buttonAttendance.setVisibility(View.GONE);
                    buttonEnd.setVisibility(View.VISIBLE);
                }

                if (rfid != null) {
                    rfid.getText().clear();
                    dialog.cancel();
                    rfid.requestFocus();
                } else {
                    dialog.cancel();
                }

                try {
                    jsonObject.put("safehandsresult", "Failed");
                } catch (JSONException e) {
                }

            }
        });

        AlertDialog alertDialog_token = alertDialogBuilder_token.create();
        // The keyboard opens with the dialog so the token can be typed without tapping the field
        // first.
        alertDialog_token.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog_token.setCanceledOnTouchOutside(false);

        alertDialog_token.show();

        // Must come after show(), as getButton returns null before that.
        Button button_frgt_psswrd_token = alertDialog_token.getButton(AlertDialog.BUTTON_NEGATIVE);
        button_frgt_psswrd_token.setBackgroundColor(Color.WHITE);
        button_frgt_psswrd_token.setTextColor(Color.parseColor("#015B3F"));
        button_frgt_psswrd_token.setTypeface(typeface_bold);

        Button button_submit_token = alertDialog_token.getButton(AlertDialog.BUTTON_POSITIVE);
        button_submit_token.setBackgroundColor(Color.WHITE);
        button_submit_token.setTextColor(Color.parseColor("#015B3F"));
        button_submit_token.setTypeface(typeface_bold);
    }

    /**
     * Queues one "student" row per given student, stamped with the device's last known location.
     * Nothing is stored if the location permission is missing or the last location is null.
     */
    private void storeSwipeDataInDB(String routeTrackId, List<StudentDetails> studentDetailsListOffline) {
        final EmpInfo loginResult = dbHelper.getSessionFromDB();
        final String vehicleNo = dbHelper.getSessionVehicleNumberFromDB();
        // Produces e.g. 14:05:09 with a numeric zone offset such as +0530 after the seconds. Both
        // times are taken when this method runs, not when the location arrives.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        final String getCurrentTimeStamp = simpleDateFormat.format(new Date());

        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        final String getSwipedTime = simpleDateFormat1.format(new Date());

        final JSONObject offlineStudentJsonObject = new JSONObject();
        // Without permission this call stores nothing. It either logs and shows a toast, or asks
        // for permission, and the swipe data is not kept for a retry.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("location permision",
                        "General update", "Debug", "location permision at RequestDetailActivity line 1421"), false);
                Toast.makeText(this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {

                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // One JSONObject is reused for every student and rewritten key by key on
                        // each pass, then handed to the database helper.
                        for (int m = 0; m < studentDetailsListOffline.size(); m++) {
                            try {
                                JSONArray jsonArray = new JSONArray();
                                offlineStudentJsonObject.put("StudentId", studentDetailsListOffline.get(m).getId());
                                offlineStudentJsonObject.put("Name", studentDetailsListOffline.get(m).getStudentName());
                                offlineStudentJsonObject.put("RollNo", studentDetailsListOffline.get(m).getRollNo());
                                offlineStudentJsonObject.put("Section", studentDetailsListOffline.get(m).getSection());
                                offlineStudentJsonObject.put("ClassId", studentDetailsListOffline.get(m).getClassId());
                                offlineStudentJsonObject.put("VehicleNumber", vehicleNo);
                                offlineStudentJsonObject.put("RouteDetailsId", jsonBody.getId());
                                offlineStudentJsonObject.put("Mobile", studentDetailsListOffline.get(m).getPrimaryContact());
                                offlineStudentJsonObject.put("PickDropPoint", studentDetailsListOffline.get(m).getArea());
                                offlineStudentJsonObject.put("IdentificationId", studentDetailsListOffline.get(m).getIdentificationId());
                                offlineStudentJsonObject.put("RouteNo", jsonBody.getRouteNo());
                                // Coordinates are stored as [latitude, longitude], in that order.
                                jsonArray.put(location.getLatitude());
                                jsonArray.put(location.getLongitude());
                                offlineStudentJsonObject.put("coordinates", jsonArray);
                                offlineStudentJsonObject.put("CoordinatesTime", getCurrentTimeStamp);
                                offlineStudentJsonObject.put("SwipedTime", getSwipedTime);
                                offlineStudentJsonObject.put("Mode", jsonBody.getMode());
                                offlineStudentJsonObject.put("DriverId", loginResult.getId());
                                offlineStudentJsonObject.put("DriverName", jsonBody.getDriverName());
                                offlineStudentJsonObject.put("RouteStartTime", jsonBody.getRouteStartTime());
                                offlineStudentJsonObject.put("RouteTrackId", routeTrackId);
                                dbHelper.insertSwipedDetailsInDB("student", offlineStudentJsonObject);
                            } catch (JSONException e) {
                                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("storeSwipeDataInDB",
                                        offlineStudentJsonObject.toString(), "Exception", "failed to build JSON object " +
                                                "at RequestDetailActivity line 1468"), true);
                            }
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }

    /**
     * Posts the route id to the tally endpoint. The response comes back through this activity's
     * IAsyncCaller callback, parsed by TallyParser.
     */
    private void tallyAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DropRouteId", jsonBody.getId());

            TallyParser tallyParser = new TallyParser();
            String serverURL = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
            // The base URL comes from shared preferences, and "/tallyAttendance" is appended to it
            // directly.
            Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this,
                    Utility.getResourcesString(this, R.string.please_wait), true,
                    serverURL + "/tallyAttendance", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, tallyParser));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one section per map key, in the map's insertion order. showOffStudents is rebuilt on
     * every call. An empty map shows a single message instead.
     */
    private void setListOfStudentsForAttandance(LinkedHashMap<String, ArrayList<StudentDetails>> listLinkedHashMap, String mFrom) {
        showOffStudents = new ArrayList();
        ArrayList<String> listOfPickPoint = new ArrayList();
        listOfPickPoint.addAll(listLinkedHashMap.keySet());

        if (listOfPickPoint.size() > 0) {
            lly_row_student.removeAllViews();
            for (int i = 0; i < listOfPickPoint.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_attandance, null);

                TextView textHeader = (TextView) view.findViewById(R.id.tv_drop_point_header);
                int locationNo = i + 1;
                String pickupAreea = locationNo + "." + listOfPickPoint.get(i);
                LinearLayout llt_row = (LinearLayout) view.findViewById(R.id.llt_student);

                // The header may later be replaced by a localized area name. With several
                // students, the last match among them wins.
                textHeader.setText(Utility.getRealName(jsonBody.getPickUpPoints(), listOfPickPoint.get(i), RequestDetailActivity.this));
                ArrayList<StudentDetails> studentDetails1 = listLinkedHashMap.get(listOfPickPoint.get(i));
                if (studentDetails1.size() > 0) {
                    llt_row.removeAllViews();
                    for (final StudentDetails studentDetails : studentDetails1) {
                        LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewInner = inflater1.inflate(R.layout.layout_employee_list, null);

                        LinearLayout llt_item = (LinearLayout) viewInner.findViewById(R.id.lly_item_main);
                        final TextView mTextView = (TextView) viewInner.findViewById(R.id.custom_text_employee_name);
                        TextView name = (TextView) viewInner.findViewById(R.id.custom_text_employee_pickup_point);
                        name.setVisibility(View.GONE);
                        final ImageView iv_selected = (ImageView) viewInner.findViewById(R.id.iv_selected);

                        if (mFrom.equals("")) {
                            iv_selected.setVisibility(View.GONE);
                        }

                        // The icon follows the attendance flag. Rows outside ATTENDANCE mode hide
                        // it again further down.
                        iv_selected.setVisibility((Utility.getSharedPrefBooleanData(RequestDetailActivity.this, Constants.IS_ATTENDANCE)) ? View.VISIBLE : View.GONE);

                        // The tag carries the student id that the click listener reads back.
                        llt_item.setTag(studentDetails.getId());
                        Utility.showLog("IDIDIDINAMANAMANMANAM : ", "NAMENAMNE IDIDIDIDI : " + studentDetails.getId() + ":" + studentDetails.getStudentName());
                        // Students flagged show-off get the leave icon. The contains check keeps
                        // each id listed once.
                        if (studentDetails.getIsShowOff() && !showOffStudents.contains(studentDetails.getId())) {
                            showOffStudents.add(studentDetails.getId());
                            iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.leave));
                        }

                        if (mFrom.equals("ATTENDANCE")) {
                            // Runs for every row, so after building in ATTENDANCE mode the shared
                            // selection is always empty. Earlier picks are discarded, but the
                            // button visibility is not updated here.
                            mSelectedStudentIds.clear();
                            llt_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The flag is read again at tap time, so taps do nothing once
                                    // attendance is turned off after the list was built.
                                    if (Utility.getSharedPrefBooleanData(RequestDetailActivity.this, Constants.IS_ATTENDANCE)) {
                                        String id = (String) view.getTag();


                                        if (mFrom.equals("ATTENDANCE")) {
                                            // Students on leave keep the leave icon and cannot be selected
                                            if (mSelectedStudentIds.contains(id)) {
                                                // The tag was set from this row's own id, so the
                                                // check turns on showOffStudents alone. A leave
                                                // student already in the selection stays selected,
                                                // and the tap only restores its icon.
                                                if (id.equals(studentDetails.getId()) && showOffStudents.contains(id)) {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.leave));
                                                } else {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.icon_uncheck));
                                                    // Removes by index after the contains check, so
                                                    // indexOf never returns -1 here.
                                                    mSelectedStudentIds.remove(mSelectedStudentIds.indexOf(id));
                                                }
                                            } else {
                                                if (id.equals(studentDetails.getId()) && showOffStudents.contains(id)) {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.leave));
                                                } else {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.icon_check));
                                                    mSelectedStudentIds.add(id);
                                                }
                                            }
                                            if (mSelectedStudentIds.size() > 0) {
                                                buttonAttendance.setVisibility(View.VISIBLE);
                                                buttonEnd.setVisibility(View.GONE);

                                            } else {
                                                buttonAttendance.setVisibility(View.GONE);
                                                buttonEnd.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        Utility.showLog("IS ATTANDENCE", "<><>" + Utility.getSharedPrefBooleanData(RequestDetailActivity.this, Constants.IS_ATTENDANCE));
                                    }
                                }
                            });
                        } else {
                            iv_selected.setVisibility(View.GONE);
                        }
                        // With no language code set, the base name is used. In drop mode, students
                        // with a nonzero safe hands token are shown in red.
                        if (Utility.isValueNullOrEmpty(Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.LANG_CODE))) {
                            mTextView.setText(studentDetails.getStudentName());
                            if (studentDetails.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                mTextView.setTextColor(Color.RED);
                            }
                        } else {
                            // When several entries share the language code, the last one with a
                            // name wins.
                            if (studentDetails.getStudentName_locale() != null && studentDetails.getStudentName_locale().size() > 0) {
                                for (int k = 0; k < studentDetails.getStudentName_locale().size(); k++) {
                                    if (studentDetails.getStudentName_locale().get(k).getLang() != null && studentDetails.getStudentName_locale().get(k).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.LANG_CODE))) {
                                        if (studentDetails.getStudentName_locale().get(k).getName() != null) {
                                            mTextView.setText(studentDetails.getStudentName_locale().get(k).getName());

                                            if (studentDetails.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                                mTextView.setTextColor(Color.RED);
                                            }
                                        }
                                    }
                                }

                            }

                            if (studentDetails.getArea_locale() != null && studentDetails.getArea_locale().size() > 0) {
                                for (int k = 0; k < studentDetails.getArea_locale().size(); k++) {
                                    if (studentDetails.getArea_locale().get(k).getLang() != null && studentDetails.getArea_locale().get(k).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.LANG_CODE))) {
                                        if (studentDetails.getArea_locale().get(k).getName() != null) {
                                            textHeader.setText(studentDetails.getArea_locale().get(k).getName());
                                        }
                                    }
                                }

                            }

                            // Falls back to the base name when no localized name was applied.
                            if (Utility.isValueNullOrEmpty(mTextView.getText().toString())) {
                                mTextView.setText(studentDetails.getStudentName());
                            }
                        }
                        llt_row.addView(viewInner);
                    }
                }

                lly_row_student.addView(view);
            }
        } else {
            lly_row_student.removeAllViews();
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutparams.gravity = Gravity.CENTER;

            textView.setLayoutParams(layoutparams);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextColor(Color.RED);
            // The message depends on mode: in ATTENDANCE mode an empty map means everyone has been
            // handled.
            textView.setText(mFrom.equals("ATTENDANCE") ? "All Students Attendance Completed." : "No Students Found");
            textView.setTextSize(20f);

            lly_row_student.addView(textView);
        }
    }
}
