/*
 * Shows the driver's recent trips for the vehicle in the current session. When the network is
 * available, it reads the vehicle number from the local database, posts it as JSON through
 * ITMSRestInterface and fills a list from the reply. A progress dialog is shown before the request
 * and dismissed in both callbacks. On success, a 204 swaps in a no-work layout, while a 200 body
 * is parsed as a JSON array; each element becomes a RecentTripRowList with date and time fields
 * added for the adapter. On failure, the status code chooses between returning to MainActivity,
 * error layouts and dialogs, and every failure is sent to ErrorLog.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenlerel.driver.adaptors.RecentTripRowAdapter;
import com.fenlerel.driver.controller.Driverlogin;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.dto.DateAndTimeInfo;
import com.fenlerel.driver.dto.Login;
import com.fenlerel.driver.dto.RecentTripRowList;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentTripActivity extends Activity {

    /**
     * Opened in onCreate only when the network is available, and read again in onFailure for the
     * 401 case.
     */
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;
    private ITMSRestInterface iface;


    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Dialogs dialogs = new Dialogs(this);
        // Everything, including setContentView, runs only inside this check, so with no network
        // the activity sets no layout and sends no request.
        if(dialogs.isNetworkAvailable())
        {
            preferences = getSharedPreferences(getString(R.string.sharedPref), MODE_PRIVATE);
            DBHelper dbHelper = new DBHelper(this);
            // The vehicle number is the only field of the request body.
            String vehicleNumber = dbHelper.getSessionVehicleNumberFromDB();


        setContentView(R.layout.activity_recent_trip);


            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Fetching, please wait...");
            progressDialog.show();
            // Cancelable is set after show, but it still applies to the dialog already on screen,
            // so it cannot be dismissed by the user while the request runs.
            progressDialog.setCancelable(false);

        JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("VehicleNumber", vehicleNumber);
            } catch (JSONException e) {
                // If the put fails, the error is logged and the request still goes out with the
                // object as it stands.
                ErrorLog errorLog = new ErrorLog(RecentTripActivity.this, new ServiceUtils(RecentTripActivity.this).prepareErrorReq("getRecentTrips", jsonObject.toString(), "Exception", "failed to build JSON object at RecentTripActivity line 66"), false);

            }

            iface = new ITMSRestInterface(this);

            // The server URL is read from shared preferences and set statically before
            // getRecentTrips, so the request goes to the address saved at that moment.
            String serverURL = Utility.getSharedPrefStringData(this,"APP_SERVER_URI");
            ITMSRestInterface.setServerURL(serverURL);
            iface.getRecentTrips(jsonObject, new AsyncHttpResponseHandler() {
                // Holds the decoded body; it stays null for a 204 because decoding is skipped
                // then.
                private String recentTrips;
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // Dismissed before any branch, so the dialog goes away even when the body
                    // cannot be parsed.
                    progressDialog.dismiss();
                    try {
                        // A 204 has no body to decode.
                        if (statusCode != 204) recentTrips  = new String(responseBody, "UTF-8");

                    } catch (UnsupportedEncodingException e) {

                        ErrorLog errorLog = new ErrorLog(RecentTripActivity.this, new ServiceUtils(RecentTripActivity.this).prepareErrorReq("getRecentTrips", jsonObject.toString(),"Exception","failed to parse JSON api response at RecentTripActivity line 85"),false);
                    }

                      // Only 204 and 200 are handled; any other success code leaves the list
                      // layout without an adapter.
                      if (statusCode == 204) {
                    // The no-work layout replaces the list layout set in onCreate, so the font is
                    // applied to its text view after the swap.
                    setContentView(R.layout.layout_not_yet_worked);
                    TextView textNotwork = RecentTripActivity.this.findViewById(R.id.text_no_task);

                    Typeface typfaceNoWork = Typeface.createFromAsset(getAssets(),"font/Roboto-Light.ttf");
                    textNotwork.setTypeface(typfaceNoWork);
                         }

            else if(statusCode == 200)
                      {
                          // Filled in the order of the JSON array, which is the order the adapter
                          // receives.
                          final ArrayList<RecentTripRowList> recentList = new ArrayList<>();
                          try {
                           JSONArray jsonArray = new JSONArray(recentTrips);
                           for (int i=0; i<jsonArray.length();i++)
                          {
                            // Each array element is turned back into a string and mapped field by
                            // field into a RecentTripRowList by Gson.
                            RecentTripRowList recentTrip = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), RecentTripRowList.class);

                              ServiceUtils serviceUtils = new ServiceUtils(RecentTripActivity.this);
                              // The end time supplies the weekday, the day of month and the short
                              // month name; for example, an end on 5 March in an English locale
                              // gives date 5 and month "Mar", with the weekday text from
                              // getReqCalWeekday.
                              Calendar reqCal = serviceUtils.getRecentCalDate(recentTrip.getEndTime());
                              int date = 0;
                              String day = "";
                              String month = "";
                              // When getRecentCalDate returns null these keep their defaults, so
                              // the row shows date "0" and empty day and month.
                              if (reqCal != null) {
                                  SimpleDateFormat monthFormat = new SimpleDateFormat( "MMM", Locale.getDefault());
                                  day = serviceUtils.getReqCalWeekday(reqCal.get(Calendar.DAY_OF_WEEK));
                                  date = reqCal.get(Calendar.DATE);
                                  month = monthFormat.format(reqCal.getTime());
                              }


                              // The start time, not the end time, supplies the hour and minute,
                              // and from the hour alone the zone and slot strings.
                              Calendar reqCal1 = serviceUtils.getRecentCalDate(recentTrip.getStartDateTime());
                              int hour = 0;
                              int min = 0;
                              String zone = "";
                              String slot = "";
                              if (reqCal1 != null) {
                                  hour = reqCal1.get(Calendar.HOUR_OF_DAY);
                                  min = reqCal1.get(Calendar.MINUTE);
                                  zone = serviceUtils.getReqCalZone(hour);
                                  slot = serviceUtils.getReqCalSlot(hour);
                              }

                              // Values are padded with literal spaces and the minute is not
                              // zero-padded: hour 9 and minute 5 give "  9" and " : 5".
                              recentTrip.setDateAndTimeInfo(new DateAndTimeInfo(String.valueOf(date), " " +month, day, "  " + hour, " : " + min, zone, slot));
                              recentList.add(recentTrip);
                          }


                               // The adapter is attached only after every element has parsed; a
                               // JSONException at any element logs the error and leaves the list
                               // without an adapter.
                               ListView list = RecentTripActivity.this.findViewById(R.id.RecentTripListView);
                               list.setAdapter(new RecentTripRowAdapter(RecentTripActivity.this, recentList));
                          } catch (JSONException e) {
                              ErrorLog errorLog = new ErrorLog(RecentTripActivity.this, new ServiceUtils(RecentTripActivity.this).prepareErrorReq("getRecentTrips", jsonObject.toString(),"Exception","failed to parse JSON api response at RecentTripActivity line 153"),false);
                          }

                   }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                    progressDialog.dismiss();

                    // For a 401 the stored credentials are read from the database and passed to a
                    // Driverlogin, then MainActivity is started and this activity finished; the
                    // code after this block still runs for this status, so the failure is logged
                    // too.
                    if (statusCode == 401) {
                        //Logic: get authenticated
                        DBHelper dbHelper = new DBHelper(RecentTripActivity.this);
                        Login login = dbHelper.getLoginDetailsFromDB();
                        Driverlogin driverlogin = new Driverlogin(RecentTripActivity.this, login.getUsername(), login.getPassword());

                        // The key defaults to true when absent, so it ends up stored as true
                        // unless it was already saved as false, which is left unchanged.
                        if (preferences.getBoolean("firstLogin.emp", true)) {
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("firstLogin.emp", true);
                            edit.apply();
                        }

                        Intent loginIntent = new Intent(RecentTripActivity.this, MainActivity.class);
                        startActivity(loginIntent);
                        RecentTripActivity.this.finish();
                    }

                    // The stack trace is captured as text so it can go into the error log message
                    // along with the status code.
                    StringWriter sw = new StringWriter();
                    error.printStackTrace(new PrintWriter(sw));
                    ErrorLog errorLog = new ErrorLog(RecentTripActivity.this, new ServiceUtils(RecentTripActivity.this).prepareErrorReq("getRecentTrips", jsonObject.toString(),"Exception","APi request failed with response code: " + statusCode + " and body: " + sw + " at RecentTripActivity line 178"),true);


                    Dialogs dialogs = new Dialogs(RecentTripActivity.this);

                    // A 500 swaps in the unreachable-host layout, sets its font and then shows the
                    // matching dialog.
                    if (statusCode == 500){
                        RecentTripActivity.this.setContentView(R.layout.dialog_unable_to_reach_host2);
                        Typeface light = Typeface.createFromAsset(getAssets(),"font/Roboto-Light.ttf");

                        TextView messageView = RecentTripActivity.this.findViewById(R.id.unable_to_reach_host);
                        messageView.setTypeface(light);

                        dialogs.unableToReachHost();
                    }

                    // For status 0 the exception type decides the reaction. It is matched by
                    // substring of the fully qualified class name, so for example
                    // java.io.InterruptedIOException also matches "IOException"; matching types
                    // get the close dialog.
                    if (statusCode == 0) {
                        if (error.getClass().getName().contains("ConnectTimeoutException") || error.getClass().getName().contains("SocketTimeoutException") ||
                                error.getClass().getName().contains("IOException") || error.getClass().getName().contains("ConnectException")) {
                            dialogs.someThingWentWrongAndClose();
                        } else {
                            // The network is checked again here, since it may have dropped after
                            // the request started; when it is up, the unreachable-host layout and
                            // dialog are shown, otherwise the generic error dialog.
                            if (dialogs.isNetworkAvailable()){
                                RecentTripActivity.this.setContentView(R.layout.dialog_unable_to_reach_host2);
                                Typeface light = Typeface.createFromAsset(getAssets(),"font/Roboto-Light.ttf");

                                TextView messageView = RecentTripActivity.this.findViewById(R.id.unable_to_reach_host);
                                messageView.setTypeface(light);

                                dialogs.unableToReachHost();
                            } else dialogs.someThingWentWrong();
                        }
                    }
                }
            },RecentTripActivity.this);

        }

    }
}
