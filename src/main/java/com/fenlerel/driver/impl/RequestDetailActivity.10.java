package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenlerel.driver.adaptors.CommutersRowAdapter;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.customviews.CircleTransform;
import com.fenlerel.driver.dto.DriverHelperDetails;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

/**
 * Screen for one pending route row, where drivers, helpers and students record attendance by
 * swiping RFID cards into the rfid field.
 */
public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {


    public EditText rfid;
    private PendingRowList jsonBody;
    private List<StudentDetails> studentDetails = new ArrayList<StudentDetails>();
    private List<DriverHelperDetails> gdriverHelperDetailsList = new ArrayList<DriverHelperDetails>();
    private CommutersRowAdapter adapterCommuters;
    private Button button;
    /**
     * Swiped students are moved to the end of this list so they appear after unswiped ones.
     */
    private ArrayList<StudentDetails> unswipedRowItems;
    private ScrollView scrollViewStudents;
    private TextView tv_tab_students, tv_tab_attended;
    private String mTabSelected;
    private Toast safeHandsAlertToast = null;
    public android.app.AlertDialog studentSwipeDialog = null;
    private DBHelper dbHelper;
    public static TextView iv_studentOffline;

    Dialogs dialogs;

    /**
     * Identification ids of students already recorded. A swipe of an id in this set only shows the
     * already-swiped dialog.
     */
    Set<String> alreadySwiped;
    /**
     * Identification ids of drivers and helpers already recorded, used the same way as
     * alreadySwiped.
     */
    Set<String> gDriverHelperAlreadySwiped;
    /**
     * The value "-10" disables swiping on this screen.
     */
    String routeTrackId = "";

    /* Matches the scanned RFID code against drivers, helpers and students and shows feedback. */

    private boolean swipeAction() {
        // Returns true on every path. Drivers and helpers are matched first; students are searched
        // only when no driver or helper matched.
        final ListView commutersList = (ListView) findViewById(R.id.commutersListView);

        // Only codes of ten or more characters are processed. Shorter input is cleared after one
        // second and the method returns without matching.
        if (rfid != null && rfid.getText().length() > 9) {
            if (commutersList != null) {
                commutersList.setFocusable(false);
                commutersList.setFocusableInTouchMode(true);
                commutersList.setItemsCanFocus(false);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rfid.getText().clear();
                    rfid.requestFocus();
                }
            }, 1000);
            return true;
        }

        // A route track id of "-10" blocks all swiping. The attempt is logged as an error and the
        // user is told they have no access.
        if (!routeTrackId.equals("-10")) {
            hideKeyboard(RequestDetailActivity.this);
        } else {
            new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("Swiped", jsonBody.getId(), "Error", "You dont have access to swipe"), true);
            Toast.makeText(getApplicationContext(), "You dont have access to swipe.", Toast.LENGTH_LONG).show();
            return true;
        }

//        driver helper swiping - start
        if (commutersList != null)
            commutersList.clearFocus();
        if (scrollViewStudents != null)
            scrollViewStudents.clearFocus();
        if (tv_tab_students != null)
            tv_tab_students.clearFocus();
        if (tv_tab_attended != null)
            tv_tab_attended.clearFocus();

        final List<StudentDetails> studentDetailsList = jsonBody.getStudentDetails();
        final List<DriverHelperDetails> driverHelperDetailsList = jsonBody.getDriversHelpers();

        String swipedString = rfid.getText().toString();
        boolean driverSwiped = false;
        boolean helperSwiped = false;

        // Always true here, because shorter input returned earlier.
        if (swipedString.length() > 9) {
            for (DriverHelperDetails driverHelperDetail : driverHelperDetailsList) {
                String identificationId = driverHelperDetail.getIdentificationId();
                if (identificationId != null) {

                    if (identificationId.equals(swipedString) && !swipedString.equals("")) {
                        // Only the exact type "driver" counts as a driver; any other type is
                        // handled as a helper.
                        if (driverHelperDetail.getType().equals("driver")) {
                            driverSwiped = true;
                        } else {
                            helperSwiped = true;
                        }

                        final DriverHelperDetails driverSwipedDetail = driverHelperDetail;
                        Boolean showDailog = true;

                        // A driver or helper already in this set gets only the already-swiped
                        // dialog; nothing is stored or sent again.
                        if (gDriverHelperAlreadySwiped.contains(identificationId)) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View reaonPopUp = inflater.inflate(R.layout.dialog_attanded_student, null);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setView(reaonPopUp);
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            rfid.getText().clear();
                                            dialog.cancel();
                                            rfid.requestFocus();
                                            if (commutersList != null)
                                                commutersList.clearFocus();
                                        }
                                    });


                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            final Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

                            TextView driver_helper_name = (TextView) reaonPopUp.findViewById(R.id.student_pop_up_name);
                            driver_helper_name.setTypeface(type);
                            if (driverSwiped) {
                                driver_helper_name.setText(driverHelperDetail.getDriverFirstName());
                            } else {
                                driver_helper_name.setText(driverHelperDetail.getName());
                            }

                            ImageView iv_student = (ImageView) reaonPopUp.findViewById(R.id.iv_student);

                            // The photo URL is looked up in the attended JSON from shared
                            // preferences, keyed by identification id. If that value is absent or
                            // malformed, the exception is caught and the dialog is still shown
                            // without the photo.
                            try {
                                String attendedStudentImageJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                JSONObject jsonObject = new JSONObject(attendedStudentImageJson);
                                if (jsonObject.has(driverHelperDetail.getIdentificationId())) {
                                    String imageUrl = String.valueOf(jsonObject.optString(driverHelperDetail.getIdentificationId()));
                                    Picasso.with(getApplicationContext())
                                            .load(imageUrl)
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .transform(new CircleTransform())
                                            .into(iv_student);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView student_swiped = (TextView) reaonPopUp.findViewById(R.id.student_swiped);
                            student_swiped.setTypeface(type);
                            student_swiped.setVisibility(View.VISIBLE);


                            alertDialog.show();

                            if (commutersList != null) {
                                commutersList.clearFocus();
                            }
                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }

                            if (scrollViewStudents != null) {
                                scrollViewStudents.clearFocus();
                            }


                            // The dialog's buttons exist only after show(), so getButton must come
                            // after show(); before it returns null and the styling below would
                            // fail.
                            Button btnSubmit = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // button is an android.widget.Button


                            btnSubmit.setBackgroundColor(Color.WHITE);
                            btnSubmit.setTextColor(Color.parseColor("#015B3F"));
                            btnSubmit.setTypeface(type);
                            final Button finalBtnSubmit = btnSubmit;
                            // The dialog closes itself after 1.5 seconds by clicking its own
                            // empty-labelled negative button. That click runs the listener above,
                            // which clears and refocuses the RFID field for the next card.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finalBtnSubmit.performClick();
                                }
                            }, 1500);


                        } else {
                            // The entry is marked swiped before the network check, so the flag is
                            // set both online and offline.
                            driverSwipedDetail.setIsSwiped(true);

                            if (dialogs.isNetworkAvailable()) {
                                if (driverSwiped) {
                                    dbHelper.insertDriverDetailsInDB("driver", driverSwipedDetail.getId(), "true", driverSwipedDetail.getIdentificationId());
                                } else {
                                    dbHelper.insertDriverDetailsInDB("helper", driverSwipedDetail.getId(), "true", driverSwipedDetail.getIdentificationId());
                                }

                                // Only online swipes remove the entry from
                                // gdriverHelperDetailsList and write it to the database.
                                gdriverHelperDetailsList.remove(driverSwipedDetail);

//                                call swipe api
                                if (driverSwiped) {
                                    DriverHelperSwipeAPICall(routeTrackId, "driver", driverSwipedDetail, null, rfid, gDriverHelperAlreadySwiped, showDailog);
                                } else {
                                    DriverHelperSwipeAPICall(routeTrackId, "helper", driverSwipedDetail, null, rfid, gDriverHelperAlreadySwiped, showDailog);
                                }

                            } else {
                                // Offline, driver and helper swipes are neither written to the
                                // database nor sent. Only the in-memory swiped flag set above
                                // records them.
                                Toast.makeText(RequestDetailActivity.this, "Driver Helper Swiping In Offline Mode", Toast.LENGTH_LONG).show();
                                ArrayList<DriverHelperDetails> driverHelperDetailsListOffline = new ArrayList<>();
                                driverHelperDetailsListOffline.add(driverSwipedDetail);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rfid.getText().clear();
                                        rfid.requestFocus();
                                        if (commutersList != null) {
                                            commutersList.clearFocus();
                                        }
                                        if (scrollViewStudents != null) {
                                            scrollViewStudents.clearFocus();
                                        }
                                    }
                                }, 1000);

                            }
                        }
                    }
                    // Returns after the first list entry whose id matches, so later drivers or
                    // helpers with the same id are never checked. When nothing matches, the code
                    // falls through to the student search with the field text unchanged.
                    if (driverSwiped || helperSwiped) {
                        return true;
                    }
                }
            }
        }
//        driver helper swiping - end


        swipedString = rfid.getText().toString();

        if (swipedString.length() > 9) {

            if (tv_tab_attended != null) {
                tv_tab_attended.clearFocus();
            }

            // The field is cleared before the student loop, but matching still works because
            // swipedString already holds the scanned code.
            if (rfid != null)
                rfid.getText().clear();
            if (!driverSwiped && !helperSwiped) {
                //        Student Swiping -Start
                for (StudentDetails studentDetail : studentDetailsList) {
                    String identificationId = studentDetail.getIdentificationId();
                    if (identificationId != null && identificationId.equals(swipedString) && !swipedString.equals("")) {
                        final StudentDetails[] empDetail = new StudentDetails[1];

                        final Boolean showDailog = true;

                        // A repeat swipe shows the photo and name with the already-swiped marker
                        // and changes no data.
                        if (alreadySwiped.contains(identificationId)) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View reaonPopUp = inflater.inflate(R.layout.dialog_attanded_student, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
                            alertDialogBuilder.setView(reaonPopUp);
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            rfid.getText().clear();
                                            dialog.cancel();
                                            rfid.requestFocus();
                                            if (commutersList != null) {
                                                commutersList.setFocusable(false);
                                                commutersList.setFocusableInTouchMode(true);
                                                commutersList.setItemsCanFocus(false);
                                                commutersList.clearFocus();
                                                commutersList.clearChoices();
                                            }
                                        }
                                    });
                            // The already-swiped dialog is kept in a field, and each new repeat
                            // swipe replaces it.
                            studentSwipeDialog = alertDialogBuilder.create();
                            studentSwipeDialog.setCanceledOnTouchOutside(false);
                            final Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
                            TextView student_pop_up_name = (TextView) reaonPopUp.findViewById(R.id.student_pop_up_name);
                            student_pop_up_name.setTypeface(type);
                            student_pop_up_name.setText(studentDetail.getStudentName());

                            ImageView iv_student = (ImageView) reaonPopUp.findViewById(R.id.iv_student);

                            try {
                                String attendedStudentImageJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                JSONObject jsonObject = new JSONObject(attendedStudentImageJson);
                                if (jsonObject.has(studentDetail.getIdentificationId())) {
                                    String imageUrl = String.valueOf(jsonObject.optString(studentDetail.getIdentificationId()));
                                    Picasso.with(getApplicationContext())
                                            .load(imageUrl)
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .transform(new CircleTransform())
                                            .into(iv_student);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView student_swiped = (TextView) reaonPopUp.findViewById(R.id.student_swiped);
                            student_swiped.setTypeface(type);
                            student_swiped.setVisibility(View.VISIBLE);
                            studentSwipeDialog.show();

                            if (commutersList != null) {
                                commutersList.clearFocus();
                            }
                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }

                            if (scrollViewStudents != null) {
                                scrollViewStudents.clearFocus();
                            }

                            // The list is kept from taking focus so the next scan goes into the
                            // RFID field.
                            if (commutersList != null) {
                                commutersList.setFocusable(false);
                                commutersList.setFocusableInTouchMode(true);
                                commutersList.setItemsCanFocus(false);
                                commutersList.clearFocus();
                                commutersList.clearChoices();
                            }

                            Button btnSubmit = studentSwipeDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // button is an android.widget.Button

                            btnSubmit.setBackgroundColor(Color.WHITE);
                            btnSubmit.setTextColor(Color.parseColor("#015B3F"));
                            btnSubmit.setTypeface(type);
                            final Button finalBtnSubmit = btnSubmit;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finalBtnSubmit.performClick();
                                }
                            }, 1500);


                        } else {
                            // Removing and re-adding moves the student to the end of
                            // unswipedRowItems. If the student was not in the list, remove does
                            // nothing and the add appends them once.
                            unswipedRowItems.remove(studentDetail);
                            unswipedRowItems.add(studentDetail);
                            studentDetail.setIsSwiped(true);
                            empDetail[0] = studentDetail;
                            adapterCommuters.notifyDataSetChanged();
                            JSONObject result = new JSONObject();

                            // With a network, attendance is sent at once. Without one, non safe
                            // hands swipes are stored locally and marked as offline.
                            if (dialogs.isNetworkAvailable()) {
                                Utility.showLog("swipe api call ", "<<<<>>>>>");
                                // A nonzero safe hands token counts only in "drop" mode, and the
                                // mode is compared case-insensitively. Every other swipe sends
                                // attendance directly.
                                if (studentDetail.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                    safeHandsValidationFlow(result, "onlinerfid", rfid, empDetail[0], routeTrackId, alreadySwiped);
                                } else {
                                    Toast.makeText(this, "ATTENDANCE SENT", Toast.LENGTH_LONG).show();
                                    List<StudentDetails> list = new ArrayList<>();
                                    list.add(empDetail[0]);
                                    SwipeAPICall(routeTrackId, list, rfid, alreadySwiped, showDailog);
                                }
                            } else {
                                // offline: safe hands drops need the network, others are stored locally

                                if (studentDetail.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                    LayoutInflater safeHandsInflater = getLayoutInflater();
                                    final View layout = safeHandsInflater.inflate(R.layout.layout_safehandsalert_toast,
                                            (ViewGroup) findViewById(R.id.safehands_toast_container));
                                    TextView safeHandsText = (TextView) layout.findViewById(R.id.safehands_text);
                                    safeHandsText.setText("SAFE HANDS DROP NOT ALLOWED\nCONNECT TO NETWORK");

                                    // The custom safe hands toast appears only if
                                    // safeHandsAlertToast was created earlier; otherwise only the
                                    // delayed field reset below runs.
                                    if (safeHandsAlertToast != null) {
                                        safeHandsAlertToast.setGravity(Gravity.BOTTOM, 0, 300);
                                        safeHandsAlertToast.setView(layout);
                                        safeHandsAlertToast.show();
                                    }

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rfid.getText().clear();
                                            rfid.requestFocus();
                                            if (commutersList != null) {
                                                commutersList.clearFocus();
                                            }
                                        }
                                    }, 1000);
                                    // The student stays marked swiped in memory and in the adapter
                                    // from the steps above, but nothing is stored or sent for this
                                    // refused safe hands drop.
                                    return true;
                                } else {
                                    List<StudentDetails> list = new ArrayList<>();
                                    list.add(empDetail[0]);
                                    storeSwipeDataInDB(routeTrackId, list);

                                    // Offline student swipes are written twice: once as swipe data
                                    // for the route and once as a present flag keyed by student
                                    // id.
                                    dbHelper.insertPresentDetailsInDB(empDetail[0].getId(), "true");

                                    // After an offline swipe, the attendance tab is selected and
                                    // redrawn.
                                    mTabSelected = "ATTENDANCE";
                                    // The student is removed from the field list before the
                                    // attendance tab is rebuilt from it.
                                    studentDetails.remove(empDetail[0]);
                                    setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
                                    empDetail[0].setIsSwiped(true);
                                    // Adding the id here makes a repeat swipe of this card show
                                    // the already-swiped dialog. For online swipes this set is
                                    // passed to the swipe call and is not updated in this method.
                                    alreadySwiped.add(empDetail[0].getIdentificationId());
                                    Toast.makeText(this, "DATA ARCHIVED OFFLINE", Toast.LENGTH_LONG).show();
                                    if (empDetail[0] != null) {
                                        LayoutInflater inflater = LayoutInflater.from(this);
                                        View reaonPopUp = inflater.inflate(R.layout.dialog_attanded_student, null);
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                        alertDialogBuilder.setView(reaonPopUp);
                                        alertDialogBuilder
                                                .setCancelable(false)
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

                                        final Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

                                        ImageView iv_student = (ImageView) reaonPopUp.findViewById(R.id.iv_student);

                                        // This static field is set to the offline marker of the
                                        // most recent offline dialog.
                                        iv_studentOffline = (TextView) reaonPopUp.findViewById(R.id.iv_studentOffline);
                                        iv_studentOffline.setVisibility(View.VISIBLE);


                                        TextView student_pop_up_name = (TextView) reaonPopUp.findViewById(R.id.student_pop_up_name);
                                        student_pop_up_name.setTypeface(type);
                                        student_pop_up_name.setText(empDetail[0].getStudentName());

                                        try {
                                            String attendedStudentImageJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                            JSONObject jsonObject = new JSONObject(attendedStudentImageJson);
                                            if (jsonObject.has(empDetail[0].getIdentificationId())) {
                                                String imageUrl = String.valueOf(jsonObject.optString(empDetail[0].getIdentificationId()));
                                                Picasso.with(getApplicationContext())
                                                        .load(imageUrl)
                                                        .placeholder(R.drawable.placeholder)
                                                        .error(R.drawable.placeholder)
                                                        .transform(new CircleTransform())
                                                        .into(iv_student);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.show();

                                        if (rfid != null) {
                                            rfid.getText().clear();
                                            rfid.requestFocus();
                                        }

                                        Button btnSubmit;
                                        btnSubmit = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // button is an android.widget.Button

                                        btnSubmit.setBackgroundColor(Color.WHITE);
                                        btnSubmit.setTextColor(Color.parseColor("#015B3F"));
                                        btnSubmit.setTypeface(type);
                                        final Button finalBtnSubmit = btnSubmit;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finalBtnSubmit.performClick();

                                            }
                                        }, 1500);
                                    }
                                    // The field is reset at one second, before the confirmation
                                    // dialog closes itself at 1.5 seconds.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rfid.getText().clear();
                                            rfid.requestFocus();
                                            if (commutersList != null) {
                                                commutersList.clearFocus();
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        // Returns after the first student whose id matches, whether the swipe was
                        // new, repeated or refused.
                        return true;
                    }
                }
            }

            // Reached only when no student matched the code. Unlike the other dialogs, this one is
            // cancelable and is not closed automatically; the field is still cleared after one
            // second.
            LayoutInflater inflater = LayoutInflater.from(this);
            View reaonPopUp = inflater.inflate(R.layout.dialog_invalid_emp, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertDialogBuilder.setView(reaonPopUp);
            alertDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            rfid.getText().clear();
                            dialog.cancel();
                            rfid.requestFocus();
                            if (commutersList != null) {
                                commutersList.clearFocus();
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // The light font is used for the message and the regular font for the button.
            Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
            Typeface type2 = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
            TextView oops_invalid_emp = (TextView) reaonPopUp.findViewById(R.id.oops_invalid_emp);
            oops_invalid_emp.setTypeface(type);
            alertDialog.show();
            Button btnSubmit = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // button is an android.widget.Button
            btnSubmit.setBackgroundColor(Color.WHITE);
            btnSubmit.setTextColor(Color.parseColor("#015B3F"));
            btnSubmit.setTypeface(type2);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    rfid.getText().clear();
                    rfid.requestFocus();
                }
            }, 1000);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rfid.getText().clear();
                    rfid.requestFocus();
                }
            }, 1000);

        }

        return true;
    }

    private Location getLocation() {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

}
