/*
 * Runs the trip screen for one route. onCreate parses the route row from the "data" extra and
 * splits students and drivers/helpers into recorded and unrecorded groups. Each card, whether
 * typed, read by a reader or taken from an NFC tag, goes through swipeAction to SwipeAPICall,
 * DriverHelperSwipeAPICall or the safe hands token prompt. startRoute and endTripAction open and
 * close a trip. The RouteTrackId kept in shared preferences under the route id is the state most
 * steps read, and "-10" or "-15" stands for none. Static timers and on-flags, shared by every
 * instance, stop the coordinate service, offline location updates and end-trip check from being
 * started twice.
 */
package com.fenlerel.driver.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.fenlerel.driver.adaptors.CommutersRowAdapter;
import com.fenlerel.driver.adaptors.PickUpPointsRowAdapter;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.customviews.CircleTransform;
import com.fenlerel.driver.dto.DriverHelperDetails;
import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.fcm.iCueGeoFenceBroadcastReceiver;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.models.ArrivalAlertsModel;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.SuccessOffLineModel;
import com.fenlerel.driver.models.TallyModel;
import com.fenlerel.driver.parser.StudentIdsParser;
import com.fenlerel.driver.parser.SuccessOfflineParser;
import com.fenlerel.driver.parser.SuccessParser;
import com.fenlerel.driver.parser.TallyParser;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.IHomeCustomization;
import com.fenlerel.driver.utils.MyJobService;
import com.fenlerel.driver.utils.MyService;
import com.fenlerel.driver.utils.OnFailure;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one pending route row, where drivers, helpers and students record attendance by
 * swiping RFID cards into the rfid field. Each swipe is recorded with the current location. A
 * swipe is sent to the server, or kept in the local table when the request fails.
 *
 * It starts a route: it checks the fine-location permission and the device location settings,
 * reads a last known fix, posts the start-route request, and on success records the trip state in
 * shared preferences before finishing. It also tracks coordinates, sends stored offline
 * coordinates to the server, registers route geofences and reads student RFID cards over NFC.
 *
 * This activity is its own Google API client listener, so connection success and failure callbacks
 * arrive here. It also receives results through IAsyncCaller.
 */
public class RequestDetailActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IAsyncCaller, IHomeCustomization {

    /**
     * Request code for the Play services error dialog that checkGooglePlayServices shows.
     * onActivityResult matches it: on OK it connects the client again, and on cancel it toasts and
     * finishes the screen.
     */
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    /**
     * Request code for the location settings screen launched by buildGoogleApiClient and
     * startRoute. On RESULT_OK, onActivityResult connects the client and retries startRoute as
     * Manual while isClickedForStart is still true. On cancel it toasts and finishes the screen.
     */
    private static int REQUEST_LOCATION_SETTINGS = 3500;
    /**
     * The timers are static, so one set is shared by every instance and outlives any single
     * activity. Each starts as null, so check for null before cancelling it.
     * A successful end cancels them.
     */
    private static Timer updateCoordinatesTimer = null;
    private static Timer offlineCoordinatesTimer = null;
    private static Timer updateOffLineCoordinatesTimer = null;
    private static Timer endTripTriggerTimer = null;

    private static boolean isStartRouteNotification = false;
    /**
     * Public and static, so it outlives this screen. startUpdateCoordinatesTask sets it, and a
     * successful end that cancels the timers clears it. While it is true, onBackPressed ignores
     * the back key, so a driver in trip cannot leave the screen that way.
     */
    public static boolean isUpdateCoordinatesOn = false;
    /**
     * Becomes true on the timer's first run, not when the timer is scheduled. It goes back to
     * false whenever EndTripTrigger cancels the timer or a successful end resets the trip timers.
     */
    private static boolean isEndTripTriggerOn = false;
    /**
     * Points at the offline marker of the most recent offline popup, from either SwipeAPICall's
     * failure path or swipeAction's offline path. Each new popup overwrites it.
     */
    public static TextView iv_studentOffline;
    /**
     * Set only after the offline location updates have been requested with the permission granted,
     * and cleared by a successful end. stopOfflineCoordinatesTask removes the callback but leaves
     * this flag as it is.
     */
    private static boolean isOfflineCoordinatesOn = false;

    private static List<String> speedList;
    /**
     * Rebuilt on each arrival turn of updateCoordinates from the comma-separated STUDENT_IDS
     * preference. startRoute writes that preference, and onComplete may replace it.
     */
    public static ArrayList<String> studentIds;
    /**
     * Counter in steps of 5000, advanced once per updateCoordinates call that gets past the
     * RouteTrackId check. Traced from 0: calls one to six raise it through 5000 to 30000, and call
     * seven sees 30000, takes the arrival turn and ends at 5000. After that the arrival turn comes
     * every sixth call.
     */
    public static int studentIdsSendingTime;
    /**
     * Student ids ticked in the attendance tab, shared by every instance because the field is
     * static. Building an attendance row clears it, and a bulk success in SwipeAPICall replaces it
     * with a new empty list. Its size decides whether buttonAttendance or buttonEnd shows.
     */
    public static ArrayList<String> mSelectedStudentIds = new ArrayList<>();
    /**
     * Created in onCreate only for zone-detection routes. endTripAction removes the geofences
     * through it when the route also starts and ends by push.
     */
    private static GeofencingClient geofencingClient = null;
    /**
     * Starts as an empty map in onCreate for zone-detection routes. It is set back to null when
     * endTripAction removes the geofences.
     */
    public static HashMap<String, JSONObject> geoFenceData = null;

    /**
     * Reset to true when an end request finishes, whether it succeeds or fails.
     *
     * This is static, so the value is shared by every instance of this screen. It becomes false
     * after a successful start and true again on each failure path.
     */
    private static boolean isClickedForStart = true;

    /**
     * button starts the route and shows only while no RouteTrackId is stored. buttonEnd and
     * buttonAttendance swap visibility: buttonAttendance shows while ticks exist, buttonEnd
     * otherwise.
     */
    private Button button, buttonEnd, buttonAttendance;
    /**
     * Replaced by a new ITMSRestInterface before each request, so it refers only to the interface
     * of the latest call.
     */
    private ITMSRestInterface iface = null;
    private String mTabSelected;
    /**
     * The adapter works over unswipedRowItems itself. A swipe shows in the commuters list by
     * moving a student within that list and then calling notifyDataSetChanged.
     */
    private CommutersRowAdapter adapterCommuters;
    /**
     * One toast object is reused for every ROUTE - ONLINE and ROUTE - OFFLINE status, so a new
     * status replaces the view of the previous one.
     */
    private Toast customToast = null;
    /**
     * Static, so the scheduler fetched by startBackgroundTask can be reached from outside this
     * screen.
     */
    public static JobScheduler jobScheduler;
    private JobInfo jobInfo;
    private Toast safeHandsAlertToast = null;

    /**
     * Static, so stopOfflineCoordinatesTask can remove the callback that
     * startOfflineCoordinatesTask registered, even from another instance. Each new start
     * overwrites it.
     */
    private static LocationCallback offlineLocationCallback = null;
    /**
     * Registered by startRoute when no last location exists. The next start that finds a location
     * removes it, and so does onDestroy.
     */
    private LocationCallback resetLocationCallback = null;

    /**
     * Set to the newest instance in onCreate and returned by getInstance. It keeps pointing at a
     * destroyed screen until another one is created.
     */
    private static IHomeCustomization iHomeCustomization;
    private BroadcastReceiver mPushBroadcastReceiver;
    private TextView tv_tab_students, tv_tab_attended;
    private LinearLayout lly_row_student;

    /**
     * Identification ids of the students already recorded on this route. A match here makes
     * swipeAction show the already-swiped popup instead of sending again.
     */
    Set<String> alreadySwiped;
    private HashMap<String, String> attandedStudentsUrls;
    private ImageView btn_get_students;
    private LinearLayout button_end_layout;
    private ComponentName componentName;
    /**
     * The one local store for swipe records, present marks, driver/helper marks and offline
     * coordinates; every method here reaches it through this helper.
     */
    private DBHelper dbHelper;
    /**
     * Used mainly for isNetworkAvailable, which decides whether a swipe is sent or kept locally.
     */
    Dialogs dialogs;
    /**
     * Identification ids of the drivers and helpers already recorded. DriverHelperSwipeAPICall
     * adds to it only after the server answers 200.
     */
    Set<String> gDriverHelperAlreadySwiped;
    /**
     * Built once by buildGoogleApiClient, with this activity as both connection listeners. Several
     * paths check isConnected on it before they read a location.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * The route row parsed from the "data" extra. Most requests take the route id, mode, route
     * number and start time from it.
     */
    private PendingRowList jsonBody;
    protected LocationRequest locationRequest;
    /**
     * Listens for "autoStartEndNotification" local broadcasts. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mAutoStartEndBroadcastReceiver;
    private Intent mIntentService;
    private LocationSettingsRequest mLocationSettingsRequest;
    private PendingIntent mPendingIntent;
    private SettingsClient mSettingsClient;
    private SharedPreferences preferences;
    /**
     * One field shared by the start, end and swipe requests. Each request creates a new dialog and
     * overwrites this reference, so a later dismiss reaches only the most recent dialog.
     */
    private ProgressDialog progressDialog;
    protected LocationRequest resetlocationRequest;
    /**
     * Public field for the RFID text. A card reader, the keyboard or analyzeTag writes into it,
     * and swipeAction reads it.
     */
    public EditText rfid;
    private ScrollView scrollViewStudents;
    /**
     * Rows ticked in the commuters list, passed in through updateCoordinateData. buttonAttendance
     * sends these when no attendance-tab ids are ticked.
     */
    private ArrayList<StudentDetails> selectedStudentItems;
    /**
     * Ids of the students shown with the leave icon. It is rebuilt on each call to
     * setListOfStudentsForAttandance and checked so those rows cannot be ticked.
     */
    ArrayList showOffStudents;
    private TextView tv_no_students_found;
    /**
     * Holds every student of the route for the commuters list, unswiped ones first and swiped ones
     * after. swipeAction moves a newly swiped student to the end.
     */
    private ArrayList<StudentDetails> unswipedRowItems;
    /**
     * Request code for the fine-location permission. On a grant, onRequestPermissionsResult
     * retries startRoute while isClickedForStart is true.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    /**
     * Stays "-10" until a start response's Id is parsed. The same value is then written to
     * preferences under the route id.
     */
    private String startRouteId = "-10";
    /**
     * Students not yet recorded. Swipes that succeed or are stored offline remove entries, and the
     * attendance tab is built from what is left.
     */
    private List<StudentDetails> studentDetails = new ArrayList<>();
    /**
     * Filled from the route's students when a start succeeds, then joined into the STUDENT_IDS
     * preference.
     */
    private List<String> gRouteStudentIds = new ArrayList<>();
    /**
     * Decides whether onComplete may replace STUDENT_IDS from an arrival reply. updateCoordinates
     * sets it on its arrival turn, and a start or a successful end clears it.
     */
    private boolean gSendArrivalFlag = false;
    /**
     * Drivers and helpers not yet recorded. An online swipe removes its entry; an offline one
     * leaves it.
     */
    private List<DriverHelperDetails> gDriverHelperDetailsList = new ArrayList<>();
    /**
     * Location client of the latest startRoute whose settings check passed. resetLocationCallback
     * is registered on it, so onDestroy removes updates through it.
     */
    private FusedLocationProviderClient startRoutelocationClient = null;
    //Geofencing Variable
    private ArrayList<Geofence> geofenceList = new ArrayList<>();
    /**
     * Cached by getGeofencePendingIntent, so the intent and its extras are built once per
     * instance.
     */
    private PendingIntent geoFencingPendingIntent = null;
    /**
     * The latest already-swiped student popup, kept so onDestroy can dismiss one that is still
     * showing.
     */
    public AlertDialog studentSwipeDialog = null;
    private int MY_PERMISSIONS_NFC = 543;
    /**
     * 1 unless the device has an NFC adapter, then 2. onNewIntent reads tags only in mode 2.
     */
    private int nSwipeMode = 1;
    /**
     * Read once in onCreate from preferences. A successful start finishes this screen, so a new
     * instance reads the new value. While it is "-10", swiping is refused and the end commands are
     * ignored.
     */
    String routeTrackId = "";


    //----------------------NFC implementation --------------
    /**
     * The entry point for interacting with the NFC adapter.
     */
    private NfcAdapter nfcDriverAdapter;
    /**
     * The {@link PendingIntent} that is used to intercept NFC adapter intents.
     */
    private PendingIntent nfcIntent;

    /**
     * Returns the instance that onCreate created last, or null if none has been created yet.
     */
    public static IHomeCustomization getInstance() {
        return iHomeCustomization;
    }

    /**
     * Does nothing when there is no activity or no focused view, because the window token comes
     * from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The launching intent must carry extras with a "data" JSON string, since getExtras returns
     * null when there are none. The order matters: routeTrackId and the swiped sets must exist
     * before the listeners, geofences and tracking tasks that read them are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);
        iHomeCustomization = this;
        dbHelper = new DBHelper(this);
        dialogs = new Dialogs(this);
        customToast = new Toast(this);
        safeHandsAlertToast = new Toast(this);
        preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        // Gson maps the route JSON onto PendingRowList. startRoute later reads the same extra
        // again as raw JSON for its request body.
        jsonBody = new Gson().fromJson(getIntent().getExtras().getString("data"), PendingRowList.class);
        // Stays "-10", which blocks swiping, until startRoute has stored this route's RouteTrackId.
        routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-10");

        // Students and drivers/helpers already recorded, by the server or in the present table,
        // start in the swiped sets; swiped students follow the others in the commuters list.
        alreadySwiped = new HashSet<>();
        gDriverHelperAlreadySwiped = new HashSet<>();
        for (StudentDetails swiped : jsonBody.getSwipeTrackRecords()) {
            alreadySwiped.add(swiped.getIdentificationId());
        }
        List<String> presentIds = new ArrayList<>();
        // A student marked present in the local store counts as recorded even when the server's
        // row does not say so, for example after an offline swipe.
        for (StudentDetails present : dbHelper.getPresentDetailsFromDB()) {
            presentIds.add(present.getId());
        }
        List<StudentDetails> swipedRowItems = new ArrayList<>();
        for (StudentDetails student : jsonBody.getStudentDetails()) {
            // A student counts as recorded by any one of three signs: the row's own flag, an id in
            // the present store, or an identification id among the server's swipe records.
            // Example: a student whose flag is false but whose id 12 is in presentIds goes to
            // swipedRowItems and gets the flag set to true.
            if (Boolean.TRUE.equals(student.getIsSwiped()) || presentIds.contains(student.getId()) || alreadySwiped.contains(student.getIdentificationId())) {
                student.setIsSwiped(true);
                alreadySwiped.add(student.getIdentificationId());
                swipedRowItems.add(student);
            } else {
                studentDetails.add(student);
            }
        }
        // Unswiped students come first and swiped ones follow, which is the order the commuters
        // list shows.
        unswipedRowItems = new ArrayList<>(studentDetails);
        unswipedRowItems.addAll(swipedRowItems);
        // Drivers and helpers carry only the server's flag. Recorded ones go into the swiped set,
        // and the rest stay listed.
        for (DriverHelperDetails driverHelper : jsonBody.getDriversHelpers()) {
            if (Boolean.TRUE.equals(driverHelper.getIsSwiped())) {
                gDriverHelperAlreadySwiped.add(driverHelper.getIdentificationId());
            } else {
                gDriverHelperDetailsList.add(driverHelper);
            }
        }
        // Starts empty; updateCoordinateData fills it from the ticks in the commuters list.
        selectedStudentItems = new ArrayList<>();

        // Final so the tab listeners below can switch it between visible and hidden.
        final ListView commutersList = findViewById(R.id.commutersListView);
        adapterCommuters = new CommutersRowAdapter(this, unswipedRowItems);
        commutersList.setAdapter(adapterCommuters);
        rfid = findViewById(R.id.rfid);
        button = findViewById(R.id.button);
        buttonEnd = findViewById(R.id.buttonEnd);
        buttonAttendance = findViewById(R.id.buttonAttendance);
        tv_tab_students = findViewById(R.id.tv_tab_students);
        tv_tab_attended = findViewById(R.id.tv_tab_attended);
        scrollViewStudents = findViewById(R.id.scrollViewStudents);
        lly_row_student = findViewById(R.id.lly_row_student);

        // A card reader types the RFID number and Enter; the key-up of that Enter is not swiped again.
        rfid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A null keyEvent, as from an IME action button, goes straight to swipeAction.
                // Returning true consumes the event.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                return swipeAction();
            }
        });
        // The start button shows only while this route has no stored RouteTrackId.
        button.setVisibility(routeTrackId.equals("-10") ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap uses the "Manual" mode, the same one a "start" broadcast uses.
                startRoute("Manual");
            }
        });
        // Sends the students ticked in the attendance tab, or else the rows ticked in the
        // commuters list, in one bulk swipe.
        buttonAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<StudentDetails> selected = new ArrayList<>();
                for (StudentDetails student : studentDetails) {
                    // Example: with ticks on ids 12 and 15 and only 12 still unrecorded, just
                    // student 12 is sent. With no matching ticks, the rows in selectedStudentItems
                    // go instead.
                    if (mSelectedStudentIds.contains(student.getId()))
                        selected.add(student);
                }
                // Passing false makes SwipeAPICall take its bulk path, which marks the ticked ids
                // present instead of showing a student popup.
                SwipeAPICall(routeTrackId, selected.isEmpty() ? selectedStudentItems : selected, rfid, alreadySwiped, false);
            }
        });
        tv_tab_students.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The students tab only switches views; the commuters list keeps its own adapter
                // state.
                scrollViewStudents.setVisibility(View.GONE);
                commutersList.setVisibility(View.VISIBLE);
            }
        });
        tv_tab_attended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attendance rows are rebuilt each time the tab opens, from the students still
                // unrecorded. Building them clears any earlier ticks.
                mTabSelected = "ATTENDANCE";
                setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
                commutersList.setVisibility(View.GONE);
                scrollViewStudents.setVisibility(View.VISIBLE);
            }
        });

        // NFC tags are swiped only when the device has an adapter.
        nfcDriverAdapter = Utility.getNfcAdapter(this);
        if (nfcDriverAdapter != null) {
            // FLAG_ACTIVITY_SINGLE_TOP makes tag intents reach onNewIntent of this running screen.
            // The PendingIntent is mutable so the system can add the tag extras to it.
            nfcIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            // Mode 2 turns on tag reading in onNewIntent.
            nSwipeMode = 2;
        }

        // Play services are checked first. The client is then built and connected, and the
        // location settings check runs.
        checkGooglePlayServices();
        buildGoogleApiClient();

        // iCueGeoFenceBroadcastReceiver sends "start" or "end" once the school-zone rules are met,
        // MyFirebaseMessagingService "forcestart" or "forcestop" for a push command.
        mAutoStartEndBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null or unknown command matches none of the branches and is ignored.
                String command = intent.getStringExtra("command");
                // Start commands go to startRoute whatever track id is held. End commands act only
                // while this screen holds one.
                if ("start".equals(command)) {
                    startRoute("Manual");
                } else if ("forcestart".equals(command)) {
                    // forcestart passes its own name as the mode. startRoute then acknowledges the
                    // push record and returns to MainActivity on success or failure.
                    startRoute(command);
                } else if ("end".equals(command) && !routeTrackId.equals("-10")) {
                    endTripAction(routeTrackId, true, "manual");
                } else if ("forcestop".equals(command) && !routeTrackId.equals("-10")) {
                    // forcestop also passes its own name as the mode, so endTripAction
                    // acknowledges the push and shows no progress dialog.
                    endTripAction(routeTrackId, true, command);
                }
            }
        };
        // A local broadcast reaches only receivers in this process, and onDestroy unregisters this
        // one.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAutoStartEndBroadcastReceiver, new IntentFilter("autoStartEndNotification"));

        // School-zone routes watch the school gate and the school zone (parking), whose centres
        // Driverlogin stored.
        if (jsonBody.getZoneDetection()) {
            // The map is static, so it is created once and then kept across instances.
            if (geoFenceData == null)
                geoFenceData = new HashMap<>();
            // GATE reports enter, exit and dwell within the gate radius. Dwell fires after the
            // route's gate dwell time, and the fence never expires.
            geofenceList.add(new Geofence.Builder().setRequestId("GATE")
                    .setCircularRegion(Utility.getSharedPrefFloatData(this, Constants.SCHOOLGATEZONELATITUDE), Utility.getSharedPrefFloatData(this, Constants.SCHOOLGATEZONELONGITUDE), jsonBody.getSchoolGateZoneRadius())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                    .setLoiteringDelay(jsonBody.getSchoolGateZoneDwellTime()).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
            // PARKING is the same kind of fence around the school zone, with the zone's own radius
            // and dwell time.
            geofenceList.add(new Geofence.Builder().setRequestId("PARKING")
                    .setCircularRegion(Utility.getSharedPrefFloatData(this, Constants.SCHOOLZONELATITUDE), Utility.getSharedPrefFloatData(this, Constants.SCHOOLZONELONGITUDE), jsonBody.getSchoolZoneRadius())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                    .setLoiteringDelay(jsonBody.getSchoolZoneDwellTime()).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
            // The client is static, so endTripAction can remove the fences even from another
            // instance.
            geofencingClient = LocationServices.getGeofencingClient(this);
            // This is the only place the fences are added, and only when fine location is already
            // granted at this moment.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                geofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent());
        }

        // A route already in trip goes on tracking, storing offline points and watching for its
        // automatic end.
        if (!routeTrackId.equals("-10")) {
            // Order: the coordinate service, a scheduled job, offline location storage, the
            // end-trip timer and the start-time sound check. The flag-guarded starts do nothing
            // when their flag is already on.
            startUpdateCoordinatesTask();
            startBackgroundTask();
            startOfflineCoordinatesTask();
            startEndTripTriggerTask();
            startRouteNotification();
        }
    }

    /**
     * Shows a token prompt for a safe hands drop. Submit compares the typed text, ignoring case,
     * with the student's numeric token. A match reports approval and sends the swipe with a popup;
     * a mismatch reports refusal and shows the invalid-token dialog. The outcome goes into
     * jsonObject as "safehandsresult", Success or Failed. Cancel also records Failed and lets the
     * card be swiped again.
     */
    private void safeHandsValidationFlow(final JSONObject jsonObject, String type, final EditText rfid, final StudentDetails studentDetail, final String routeTrackId, final Set<String> alreadySwiped) {

        LayoutInflater inflater_token = LayoutInflater.from(RequestDetailActivity.this);
        View dialogView_token = inflater_token.inflate(R.layout.dialog_student_pop_up, null);
        AlertDialog.Builder alertDialogBuilder_token = new AlertDialog.Builder(RequestDetailActivity.this);
        alertDialogBuilder_token.setView(dialogView_token);
        // This blank negative button is replaced by the Cancel button set further down, since the
        // builder keeps one negative button.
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

        Typeface typeface_regular = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
        TextView studentPopupName = dialogView_token.findViewById(R.id.student_pop_up_name);
        studentPopupName.setTypeface(typeface_regular);
        studentPopupName.setText(studentDetail.getStudentName());

        TextView studentPopupRollNo = dialogView_token.findViewById(R.id.student_pop_up_roll_no);
        studentPopupRollNo.setTypeface(typeface_regular);
        // The second line shows the first letter of the name, so the student name must be
        // non-empty.
        studentPopupRollNo.setText(studentDetail.getStudentName().substring(0, 1));

        final EditText safeHandsToken = dialogView_token.findViewById(R.id.safe_hands_token);
        safeHandsToken.setVisibility(View.VISIBLE);
        alertDialogBuilder_token.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: a token of 4721 matches the typed text "4721". Anything else, including
                // an empty field, takes the refusal branch.
                if (safeHandsToken.getText().toString().equalsIgnoreCase(String.valueOf(studentDetail.getSafeHandsTocken()))) {

                    // The approval request runs in the background. Its success adds the card to
                    // alreadySwiped, and its failure removes it.
                    SetSafeHandsTockenApproval(true, studentDetail, alreadySwiped);

                    List<StudentDetails> mStudentDetailsList = new ArrayList<>();
                    mStudentDetailsList.add(studentDetail);
                    // The swipe is sent with showDialog true, so its success shows the student
                    // popup and updates the lists.
                    SwipeAPICall(routeTrackId, mStudentDetailsList, rfid, alreadySwiped, true);
                    // Hides the keyboard that the token field opened.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // The buttons follow the attendance ticks: any tick shows buttonAttendance,
                    // and none shows buttonEnd.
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

                    // jsonObject belongs to the caller. The result is written only after the user
                    // answers, so the caller sees it only then.
                    try {
                        jsonObject.put("safehandsresult", "Success");
                    } catch (JSONException e) {
                    }

                } else {
                    // Refusal is reported too. Its success removes the card from alreadySwiped so
                    // the student can be tried again.
                    SetSafeHandsTockenApproval(false, studentDetail, alreadySwiped);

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

                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                }
                            });
                    AlertDialog alertDialog_token = alertDialogBuilder_token.create();
                    alertDialog_token.setCanceledOnTouchOutside(false);

                    Typeface typeface_token = Typeface.createFromAsset(RequestDetailActivity.this.getAssets(), "font/Roboto-Light.ttf");
                    Typeface typeface_regular_token = Typeface.createFromAsset(RequestDetailActivity.this.getAssets(), "font/Roboto-Regular.ttf");

                    TextView message_invalid_emp = dialogView_token.findViewById(R.id.oops_invalid_emp);
                    message_invalid_emp.setTypeface(typeface_token);

                    // show must come before getButton, which returns null until the dialog is
                    // shown.
                    alertDialog_token.show();

                    Button button_cancel_token = alertDialog_token.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button_cancel_token.setBackgroundColor(Color.WHITE);
                    button_cancel_token.setTextColor(Color.parseColor("#015B3F"));
                    button_cancel_token.setTypeface(typeface_regular_token);

                    try {
                        jsonObject.put("safehandsresult", "Failed");
                    } catch (JSONException e) {
                    }
                }
            }
        });

        // Cancel records Failed, removes the card from alreadySwiped and returns focus to the RFID
        // field without sending anything.
        alertDialogBuilder_token.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                alreadySwiped.remove(studentDetail.getIdentificationId());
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
        // Opens the keyboard together with the dialog so the token can be typed at once.
        alertDialog_token.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog_token.setCanceledOnTouchOutside(false);

        alertDialog_token.show();

        Button button_cancel_token = alertDialog_token.getButton(AlertDialog.BUTTON_NEGATIVE);
        button_cancel_token.setBackgroundColor(Color.WHITE);
        button_cancel_token.setTextColor(Color.parseColor("#015B3F"));
        button_cancel_token.setTypeface(typeface_regular);

        Button button_submit_token = alertDialog_token.getButton(AlertDialog.BUTTON_POSITIVE);
        button_submit_token.setBackgroundColor(Color.WHITE);
        button_submit_token.setTextColor(Color.parseColor("#015B3F"));
        button_submit_token.setTypeface(typeface_regular);
    }

    /**
     * Stores one swipe record per student for a later send, using the last known location. Nothing
     * is stored without the fine-location permission or when the last location is null; the
     * permission path only asks or explains. The records carry the same fields as SwipeAPICall's
     * online records, so the next send can carry them as they are.
     */
    private void storeSwipeDataInDB(String routeTrackId, List<StudentDetails> studentDetailsListOffline) {
        final EmpInfo loginResult = dbHelper.getSessionFromDB();
        final String vehicleNo = dbHelper.getSessionVehicleNumberFromDB();
        // The "Z" pattern writes the zone as a numeric offset. Both times are taken once, before
        // the location arrives.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        final String currentTimeStamp = simpleDateFormat.format(new Date());

        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        final String swipedTime = simpleDateFormat1.format(new Date());

        final JSONObject offlineStudentJsonObject = new JSONObject();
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
            // The result arrives later on the listener, so the caller carries on before anything
            // is stored.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {

                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // One object is filled and inserted per student, and all of them get the
                        // same coordinates and times.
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
                                jsonArray.put(location.getLatitude());
                                jsonArray.put(location.getLongitude());
                                offlineStudentJsonObject.put("coordinates", jsonArray);
                                offlineStudentJsonObject.put("CoordinatesTime", currentTimeStamp);
                                offlineStudentJsonObject.put("SwipedTime", swipedTime);
                                offlineStudentJsonObject.put("Mode", jsonBody.getMode());
                                offlineStudentJsonObject.put("DriverId", loginResult.getId());
                                offlineStudentJsonObject.put("DriverName", jsonBody.getDriverName());
                                offlineStudentJsonObject.put("RouteStartTime", jsonBody.getRouteStartTime());
                                offlineStudentJsonObject.put("RouteTrackId", routeTrackId);
                                // Records go in under the "student" kind, the same kind
                                // deleteSentSwipes uses when it puts unsent records back.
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
                    // A failed location lookup only prints the trace, and the swipe is not stored.
                    e.printStackTrace();
                }
            });
        }

    }

    /**
     * Posts the route id as DropRouteId to /tallyAttendance through ServerIntractorAsync with a
     * wait message. The reply reaches onComplete, which toasts the size of a TallyModel's list.
     */
    private void tallyAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DropRouteId", jsonBody.getId());

            TallyParser tallyParser = new TallyParser();
            String serverURL = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
            Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this,
                    Utility.getResourcesString(this, R.string.please_wait), true,
                    serverURL + "/tallyAttendance", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, tallyParser));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds lly_row_student from a map of pick point to students, with one header per key and
     * one row per student. With mFrom "ATTENDANCE" the rows can be ticked; any other value gives
     * plain rows. An empty map shows a red message instead.
     */
    private void setListOfStudentsForAttandance(LinkedHashMap<String, ArrayList<StudentDetails>> listLinkedHashMap, String mFrom) {
        showOffStudents = new ArrayList();
        ArrayList<String> listOfPickPoint = new ArrayList();
        // The keys keep the map's insertion order, so the headers follow the order in which the
        // map was built.
        listOfPickPoint.addAll(listLinkedHashMap.keySet());

        if (listOfPickPoint.size() > 0) {
            lly_row_student.removeAllViews();
            for (int i = 0; i < listOfPickPoint.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_attandance, null);

                TextView textHeader = view.findViewById(R.id.tv_drop_point_header);
                int locationNo = i + 1;
                String pickupAreea = locationNo + "." + listOfPickPoint.get(i);
                LinearLayout llt_row = view.findViewById(R.id.llt_student);

                // The header first gets the pick point's display name; a localized area name
                // further down may replace it.
                textHeader.setText(Utility.getRealName(jsonBody.getPickUpPoints(), listOfPickPoint.get(i), RequestDetailActivity.this));
                ArrayList<StudentDetails> pointStudents = listLinkedHashMap.get(listOfPickPoint.get(i));
                if (pointStudents.size() > 0) {
                    llt_row.removeAllViews();
                    for (final StudentDetails studentDetails : pointStudents) {
                        LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewInner = inflater1.inflate(R.layout.layout_employee_list, null);

                        LinearLayout llt_item = viewInner.findViewById(R.id.lly_item_main);
                        final TextView mTextView = viewInner.findViewById(R.id.custom_text_employee_name);
                        TextView name = viewInner.findViewById(R.id.custom_text_employee_pickup_point);
                        name.setVisibility(View.GONE);
                        final ImageView iv_selected = viewInner.findViewById(R.id.iv_selected);

                        // Visibility is set three times: hidden for an empty mFrom, then by the
                        // IS_ATTENDANCE preference, then hidden again for any mFrom other than
                        // ATTENDANCE. So the tick icon shows only for ATTENDANCE with the
                        // preference on.
                        if (mFrom.equals("")) {
                            iv_selected.setVisibility(View.GONE);
                        }

                        iv_selected.setVisibility((Utility.getSharedPrefBooleanData(RequestDetailActivity.this, Constants.IS_ATTENDANCE)) ? View.VISIBLE : View.GONE);

                        // The row's tag carries the student id, which the click listener reads
                        // back.
                        llt_item.setTag(studentDetails.getId());
                        Utility.showLog("IDIDIDINAMANAMANMANAM : ", "NAMENAMNE IDIDIDIDI : " + studentDetails.getId() + ":" + studentDetails.getStudentName());
                        // A student on leave gets the leave icon, and the id is kept once in
                        // showOffStudents.
                        if (studentDetails.getIsShowOff() && !showOffStudents.contains(studentDetails.getId())) {
                            showOffStudents.add(studentDetails.getId());
                            iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.leave));
                        }

                        if (mFrom.equals("ATTENDANCE")) {
                            // Cleared for every row built, so a rebuilt list always starts with no
                            // ticks.
                            mSelectedStudentIds.clear();
                            llt_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The preference is read at tap time, so turning it off stops
                                    // taps from ticking without a rebuild.
                                    if (Utility.getSharedPrefBooleanData(RequestDetailActivity.this, Constants.IS_ATTENDANCE)) {
                                        String id = (String) view.getTag();


                                        if (mFrom.equals("ATTENDANCE")) {
                                            // Students on leave keep the leave icon and cannot be selected
                                            if (mSelectedStudentIds.contains(id)) {
                                                // A tap toggles: a ticked id is unticked and
                                                // removed, and an unticked id is ticked and added.
                                                // Students on leave keep the leave icon and are
                                                // never added. Example: tapping an unticked student
                                                // 12 adds "12", shows the tick and swaps buttonEnd
                                                // for buttonAttendance.
                                                if (id.equals(studentDetails.getId()) && showOffStudents.contains(id)) {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.leave));
                                                } else {
                                                    iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.icon_uncheck));
                                                    // remove with the int index found by indexOf drops
                                                    // the single entry for this id.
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
                        // Without a language code the base name shows. Red text marks a student
                        // with a safe hands token on a drop route.
                        if (Utility.isValueNullOrEmpty(Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.LANG_CODE))) {
                            mTextView.setText(studentDetails.getStudentName());
                            if (studentDetails.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                mTextView.setTextColor(Color.RED);
                            }
                        } else {
                            if (studentDetails.getStudentName_locale() != null && studentDetails.getStudentName_locale().size() > 0) {
                                // Each entry in the student's language overwrites the text, so the
                                // last matching entry wins.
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
                                    // Every student's area name in the chosen language overwrites
                                    // the shared header, so the last student of the point decides
                                    // it.
                                    if (studentDetails.getArea_locale().get(k).getLang() != null && studentDetails.getArea_locale().get(k).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.LANG_CODE))) {
                                        if (studentDetails.getArea_locale().get(k).getName() != null) {
                                            textHeader.setText(studentDetails.getArea_locale().get(k).getName());
                                        }
                                    }
                                }

                            }

                            // Falls back to the base name when no localized name matched.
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
            // An empty map clears the rows and shows one centred red message.
            lly_row_student.removeAllViews();
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutparams.gravity = Gravity.CENTER;

            textView.setLayoutParams(layoutparams);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextColor(Color.RED);
            // The attendance tab reports that every student is done; any other caller reports that
            // no students were found.
            textView.setText(mFrom.equals("ATTENDANCE") ? "All Students Attendance Completed." : "No Students Found");
            textView.setTextSize(20f);

            lly_row_student.addView(textView);
        }
    }

    // API Call to swipe
    private void SwipeAPICall(final String routeTrackId, final List<StudentDetails> mStudentDetails,
                              final EditText rfid, Set<String> alreadySwiped, final Boolean showDialog) {

        // Show a progress dialog while the swipe is validated.
        progressDialog = new ProgressDialog(this);
        // Sends the given students' swipes, together with every record stored earlier, in one
        // updateSwipeRecord request stamped with the last known location. On success it deletes
        // the stored records it carried, then either shows the last student's popup (showDialog
        // true) or marks the ticked ids present (false). A failure other than 500 stores the
        // students offline and marks them recorded anyway. With no permission or no location,
        // nothing is sent or stored.
        progressDialog.setMessage("Validating access, please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // Get profile info of the driver
        final EmpInfo empInfo = dbHelper.getSessionFromDB();
        // Read once, so every record in this call gets the same driver and vehicle.
        final String vehicleNumber = dbHelper.getSessionVehicleNumberFromDB();
        JSONObject parentSwipe = new JSONObject();
        // get current date time with 'T'.
        final String nowAsISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
        final String swipedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // Get the swipe records stored in the table
        final JSONArray preSwipedFailed = dbHelper.getSwipedDetailsFromDB();
        // Check for permission
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the dialog closes and the swipe is dropped. Only the
            // permission prompt or an explanation follows, so the card must be swiped again.
            dismissProgressDialog();
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                JSONObject reqString = new ServiceUtils(this).prepareErrorReq("location permision",
                        "General update", "Debug", "location permision at RequestDetailActivity line 1627");
                new ErrorLog(this, reqString, false);
                Toast.makeText(this,"Allow iCue to access location.", Toast.LENGTH_LONG).show();
            } else {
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
                                // empDetail ends as the last student of the list. The popup, the
                                // offline-store check and the bulk marking below all use that
                                // student.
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
                                        student.put("SwipedTime", swipedTime);
                                        student.put("Mode", jsonBody.getMode());
                                        student.put("DriverId", empInfo.getId());
                                        student.put("DriverName", jsonBody.getDriverName());
                                        student.put("RouteStartTime", jsonBody.getRouteStartTime());
                                        student.put("RouteTrackId", routeTrackId);
                                        // New records are appended to the array of stored ones, so
                                        // one body carries both. Example: two stored records and
                                        // one new student give three records under swipeRecords.
                                        preSwipedFailed.put(student);
                                        parentSwipe.put("swipeRecords", preSwipedFailed);

                                        Utility.showLog("swipeRecords PARAMS : ", ":" + parentSwipe);
                                    } catch (JSONException e) {
                                        new ErrorLog(RequestDetailActivity.this,
                                                new ServiceUtils(RequestDetailActivity.this).prepareErrorReq(
                                                        "updateSwipeRecord", student.toString(), "Exception",
                                                        "failed to build JSON object at RequestDetailActivity line 499"), true);
                                    }
                                }

                                // The server URL is read from preferences for each request.
                                iface = new ITMSRestInterface(RequestDetailActivity.this);
                                String serverUrl = Utility.getSharedPrefStringData(RequestDetailActivity.this,
                                        "APP_SERVER_URI");
                                ITMSRestInterface.setServerURL(serverUrl);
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

                                                // Any success returns the buttons to the End state.
                                                buttonAttendance.setVisibility(View.GONE);
                                                buttonEnd.setVisibility(View.VISIBLE);

                                                JSONObject resObj = null;
                                                try {
                                                    // A body that does not parse leaves resObj null, so
                                                    // the popup shows no server photo and no URL is
                                                    // cached.
                                                    String result = new String(bytes, "UTF-8");
                                                    resObj = new JSONObject(result);
                                                    Utility.showLog("SWIPE REC RESPONSE", "--------" + result + "======" + resObj);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Now remove the sent swipe records from the table.
                                                int mSwipedSize = dbHelper.getSwipedDetailsFromDB().length();
                                                // The stored records read before the request went
                                                // out in this same body, unless the student list was
                                                // empty, so a success clears those; records stored
                                                // since stay.
                                                if (mSwipedSize > 0 && parentSwipe.has("swipeRecords"))
                                                    deleteSentSwipes(preSwipedFailed);

                                                // showDialog true means a single swipe that ends in
                                                // a popup. False means bulk marking of every id in
                                                // mSelectedStudentIds.
                                                if (showDialog) {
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

                                                    // finalEmpDetail is null only for an empty list,
                                                    // which shows no popup.
                                                    if (finalEmpDetail != null) {
                                                        final Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

                                                        ImageView studentPhoto = view.findViewById(R.id.iv_student);
                                                        TextView studentName = view.findViewById(R.id.student_pop_up_name);
                                                        studentName.setTypeface(custom_font);
                                                        studentName.setText(finalEmpDetail.getStudentName());

                                                        // The photo URL is cached in ATTENDED_JSON under the
                                                        // identification id, so a later already-swiped popup
                                                        // can show the same photo without asking the server.
                                                        if (resObj != null && resObj.has("URIPath")) {
                                                            try {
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

                                                        // Marks the student present in the local store,
                                                        // drops them from the unrecorded list and rebuilds
                                                        // the attendance tab from what remains.
                                                        dbHelper.insertPresentDetailsInDB(finalEmpDetail.getId(), "true");
                                                        mTabSelected = "ATTENDANCE";
                                                        studentDetails.remove(finalEmpDetail);
                                                        setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
                                                        // Adding the card to alreadySwiped makes the next
                                                        // swipe of it show the already-swiped popup.
                                                        finalEmpDetail.setIsSwiped(true);
                                                        alreadySwiped.add(finalEmpDetail.getIdentificationId());
                                                        final AlertDialog dialog = builder.create();
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();
                                                        ListView listView = findViewById(R.id.commutersListView);
                                                        if (listView != null) {
                                                            listView.clearFocus();
                                                        }
                                                        if (rfid != null) {
                                                            rfid.getText().clear();
                                                            rfid.requestFocus();
                                                        }
                                                        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                        negativeButton.setBackgroundColor(Color.WHITE);
                                                        negativeButton.setTextColor(Color.parseColor("#015B3F"));
                                                        negativeButton.setTypeface(custom_font);
                                                        // Clicks the blank button after 1500 ms, which
                                                        // clears the field, closes the popup and puts focus
                                                        // back in the RFID field.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                negativeButton.performClick();
                                                            }
                                                        }, 1500);
                                                    }
                                                } else {
                                                    // Splits the unrecorded list by the ticked ids.
                                                    // Example: unrecorded 12, 15 and 20 with 15 ticked
                                                    // leaves 12 and 20 and marks 15 present. When the
                                                    // bulk came from commuters-list rows with no
                                                    // attendance ids ticked, nothing is split off or
                                                    // marked here.
                                                    List<StudentDetails> remainingStudents = new ArrayList();
                                                    List<StudentDetails> onSelectedList = new ArrayList<>();

                                                    for (int i = 0; i < studentDetails.size(); i++) {
                                                        if (!mSelectedStudentIds.contains(studentDetails.get(i).getId())) {
                                                            remainingStudents.add(studentDetails.get(i));
                                                        } else {
                                                            onSelectedList.add(studentDetails.get(i));
                                                        }
                                                    }

                                                    for (int i = 0; i < mSelectedStudentIds.size(); i++) {
                                                        dbHelper.insertPresentDetailsInDB(mSelectedStudentIds.get(i), "true");
                                                    }

                                                    // The field now refers to the new list; the removed
                                                    // students stay only in jsonBody.
                                                    studentDetails = remainingStudents;
                                                    mTabSelected = "ATTENDANCE";
                                                    setListOfStudentsForAttandance(Utility.getAttendedList(remainingStudents), mTabSelected);

                                                    // A fresh empty list, so the next button check falls
                                                    // back to buttonEnd.
                                                    mSelectedStudentIds = new ArrayList<>();
                                                    // Only the last student of the list gets the swiped
                                                    // flag and an alreadySwiped entry here.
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
                                                // A 500 only logs the body. Nothing is stored, and
                                                // the students stay unrecorded, so they can be
                                                // swiped again.
                                                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                                    try {
                                                        String responseBody = new String(bytes, "UTF-8");
                                                        Utility.showLog("Response When onFailure ", "*********** Failure : " + responseBody);
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // An empty list has no finalEmpDetail, so nothing is
                                                // stored.
                                                if (finalEmpDetail != null) {
                                                    // Any other failure status keeps the swipes offline.
                                                    // Example: a 404 stores every student of this call,
                                                    // while a 500 stores none.
                                                    if (statusCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                                        // Keep the swipe offline so it can be sent later
                                                        List<StudentDetails> offlineStudents = new ArrayList();
                                                        offlineStudents.addAll(mStudentDetails);
                                                        // Every student of this call is queued here. Earlier
                                                        // stored records were never deleted on this path, so
                                                        // they stay queued as well.
                                                        storeSwipeDataInDB(routeTrackId, offlineStudents);

                                                        // Each stored student is treated as recorded:
                                                        // present mark, removal from the unrecorded list,
                                                        // swiped flag and alreadySwiped entry.
                                                        for (StudentDetails swiped : offlineStudents) {
                                                            dbHelper.insertPresentDetailsInDB(swiped.getId(), "true");
                                                            studentDetails.remove(swiped);
                                                            swiped.setIsSwiped(true);
                                                            alreadySwiped.add(swiped.getIdentificationId());
                                                        }
                                                        mTabSelected = "ATTENDANCE";
                                                        setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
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
                                                        // Shows the offline marker on this popup; the static
                                                        // field now points at it.
                                                        iv_studentOffline = view.findViewById(R.id.iv_studentOffline);
                                                        iv_studentOffline.setVisibility(View.VISIBLE);
                                                        TextView studentName = view.findViewById(R.id.student_pop_up_name);
                                                        studentName.setTypeface(custom_font);
                                                        studentName.setText(finalEmpDetail.getStudentName());

                                                        try {
                                                            String mAttandedJson = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                                            // An empty ATTENDED_JSON makes the JSONObject
                                                            // constructor throw. The catch prints the trace, and
                                                            // no photo is loaded.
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
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                negativeButton.performClick();
                                                            }
                                                        }, 1500);
                                                    }
                                                }
                                                // Whatever the failure, the buttons return to End
                                                // and the field is cleared after 1000 ms.
                                                buttonAttendance.setVisibility(View.GONE);
                                                buttonEnd.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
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
                            } else {
                                // Without a fix the swipe can be neither sent nor stored, so the
                                // card can only be swiped again.
                                dismissProgressDialog();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed location lookup sends and stores nothing. The dialog closes
                            // and the field is cleared for another swipe.
                            e.printStackTrace();
                            dismissProgressDialog();
                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }
                        }
                    });
        }

    }

    /**
     * Reports one driver or helper swipe. A driver body carries IdentificationId as a string with
     * isDriverSwiped true; a helper body carries it in a one-element array with isDriverSwiped
     * false. Nothing is stored offline here. A 204 shows a not-found toast, a 200 shows the popup
     * and records the card, and a failure only clears the field.
     */
    private void DriverHelperSwipeAPICall(String routeId, String mode,
                                          final DriverHelperDetails employeeDetailRes, List<DriverHelperDetails> commuterList,
                                          final EditText rfid, final Set<String> alreadySwiped, final Boolean showDialog) {
        progressDialog = new ProgressDialog(RequestDetailActivity.this);
        progressDialog.setMessage("Validating access, please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        dbHelper.getSessionFromDB();
        dbHelper.getSessionVehicleNumberFromDB();

        JSONObject requestBody = new JSONObject();

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String swipedTime = formatter.format(new Date());

        try {
            // With mode "driver" and a null detail, the body stays empty and is still sent.
            if (mode.equals("driver") && employeeDetailRes != null) {
                if (employeeDetailRes != null) {
                    requestBody.put("isDriverSwiped", true);
                    requestBody.put("IdentificationId", employeeDetailRes.getIdentificationId());
                    requestBody.put("RouteTrackId", routeId);
                    requestBody.put("SwipedTime", swipedTime);
                }
            }

            if (mode.equals("helper")) {
                if (employeeDetailRes != null) {
                    JSONArray commuterArray = new JSONArray();
                    requestBody.put("isDriverSwiped", false);
                    requestBody.put("RouteTrackId", routeId);
                    requestBody.put("SwipedTime", swipedTime);
                    commuterArray.put(employeeDetailRes.getIdentificationId());
                    requestBody.put("IdentificationId", commuterArray);
                }
            }
        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(this).prepareErrorReq("updateDriverHelperSwipeRecord", requestBody.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 499"), true);
        }

        iface = new ITMSRestInterface(this);
        iface.setServerURL(Utility.getSharedPrefStringData(this, "APP_SERVER_URI"));


        iface.updateDriverHelperSwipeRecord(requestBody, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Only 204 and 200 are acted on; any other success status just closes the progress
                // dialog.
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT)
                    Utility.showToastMessage(RequestDetailActivity.this, "Driver/Helper NOT FOUND");
                else if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject response = null;
                    try {
                        String responseBody = new String(body, "UTF-8");

                        response = new JSONObject(responseBody);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                    // The popup shows only when showDialog is true, and swipeAction passes true.
                    if (showDialog) {
                        LayoutInflater mInflater = LayoutInflater.from(RequestDetailActivity.this);

                        View view = mInflater.inflate(R.layout.dialog_attanded_student, null);//the custom view of the alert dialog

                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailActivity.this);
                        builder.setView(view);
                        builder.setCancelable(false)
                                .setNegativeButton("", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rfid.getText().clear();
                                        dialog.cancel();
                                        rfid.requestFocus();
                                    }
                                });
                        if (employeeDetailRes != null) {
                            Typeface regularFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
                            ImageView employeeImage = view.findViewById(R.id.iv_student);
                            TextView employeeNameTV = view.findViewById(R.id.student_pop_up_name);

                            employeeNameTV.setTypeface(regularFont);

                            // Drivers show their first name, helpers their name.
                            if (employeeDetailRes.getType().equals("driver"))
                                employeeNameTV.setText(employeeDetailRes.getDriverFirstName());
                            else
                                employeeNameTV.setText(employeeDetailRes.getName());
                            // Caches the photo URL in ATTENDED_JSON under the identification id,
                            // the same map the already-swiped popup reads.
                            if (response != null && response.has("URIPath")) {
                                try {
                                    String attendedData = Utility.getSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON);
                                    JSONObject attendedJsonObject;
                                    if (!Utility.isValueNullOrEmpty(attendedData))
                                        attendedJsonObject = new JSONObject(attendedData + "");
                                    else
                                        attendedJsonObject = new JSONObject();
                                    attendedJsonObject.put(employeeDetailRes.getIdentificationId(), response.optString("URIPath"));
                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON, attendedJsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Picasso.with(getApplicationContext())
                                        .load(response.optString("URIPath"))
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .transform(new CircleTransform())
                                        .into(employeeImage);
                            }
                            // The set passed in is gDriverHelperAlreadySwiped, so later swipes of
                            // this card show the already-swiped popup.
                            employeeDetailRes.setIsSwiped(true);
                            alreadySwiped.add(employeeDetailRes.getIdentificationId());
                            final AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show(); //show the alert dialog
                            ListView focus = findViewById(R.id.commutersListView);
                            if (focus != null) {
                                focus.clearFocus();
                            }

                            if (rfid != null) {
                                rfid.getText().clear();
                                rfid.requestFocus();
                            }

                            final Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            b.setBackgroundColor(Color.WHITE);
                            b.setTextColor(Color.parseColor("#015B3F"));
                            b.setTypeface(regularFont);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    b.performClick();
                                }
                            }, 1500);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Nothing is recorded on failure, so gDriverHelperAlreadySwiped lacks the card and
                // a second swipe sends again.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rfid.getText().clear();
                        rfid.requestFocus();
                    }
                }, 1000);


            }
        }, this);
    }

    /**
     * Reports whether the typed safe hands token matched, sending the student id, the token and
     * the verdict. The answer only moves the card in alreadySwiped. It is added on an approved
     * success and removed on a refused success or on any failure, which also runs the session and
     * timeout handling.
     */
    private void SetSafeHandsTockenApproval(Boolean isApproved, StudentDetails employeeDetail, Set<String> alreadySwiped) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("StudentId", employeeDetail.getId());
            requestBody.put("SafeHandsTocken", employeeDetail.getSafeHandsTocken());
            requestBody.put("IsApproved", isApproved);

        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(this).prepareErrorReq("SetSafeHandsTockenApproval", requestBody.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1079"), false);
        }

        iface = new ITMSRestInterface(this);
        iface.setServerURL(Utility.getSharedPrefStringData(this, "APP_SERVER_URI"));


        iface.SetSafeHandsTockenApproval(requestBody, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (isApproved)
                    alreadySwiped.add(employeeDetail.getIdentificationId());
                else
                    alreadySwiped.remove(employeeDetail.getIdentificationId());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                alreadySwiped.remove(employeeDetail.getIdentificationId());

                // killSession and timeOutResponse receive the status code; what they do is up to
                // OnFailure.
                OnFailure onFailure = new OnFailure(RequestDetailActivity.this);
                onFailure.killSession(statusCode, true);

                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("SetSafeHandsTockenApproval", RequestDetailActivity.this.jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + sw + " at RequestDetailActivity line 1100"), false);
                onFailure.timeOutResponse(statusCode, error, false);

            }
        }, this);
    }

    /**
     * Schedules job id 1 for MyJobService, to run at least 5000 ms later on any network.
     * JobScheduler replaces a pending job that has the same id, so repeated calls leave one job.
     */
    public void startBackgroundTask() {
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(getApplicationContext(), MyJobService.class);
        jobInfo = new JobInfo.Builder(1, componentName)
                .setMinimumLatency(5000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    /**
     * While the static flag is off, starts MyService: from Android O on as a foreground service
     * with the STARTFOREGROUND action, before that as a plain service. The flag is then set, and
     * only a successful end clears it.
     */
    private void startUpdateCoordinatesTask() {
        if (!isUpdateCoordinatesOn) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.setAction("STARTFOREGROUND");
                ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            } else {
                startService(new Intent(this, MyService.class));
            }
        }
        isUpdateCoordinatesOn = true;
    }

    /**
     * Schedules EndTripTrigger on a named Timer while no trigger is marked on. The timer is
     * static, so it keeps firing after this screen finishes until something cancels it.
     */
    private void startEndTripTriggerTask() {

        if (!isEndTripTriggerOn) {
            endTripTriggerTimer = new Timer("EndTrip-Trigger-timmer");
            // The first run is immediate (delay 0), and later runs follow every 1800000 ms, i.e.
            // 30 minutes. The task runs on the Timer's own background thread, and hands the check
            // to the UI thread, where ending the trip may show its dialogs and toasts.
            endTripTriggerTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Marks the trigger as on from its first run onward.
                    isEndTripTriggerOn = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EndTripTrigger();
                        }
                    });

                }
            }, 0, 1800000);
        }
    }

    /**
     * Ends the trip three hours after the stored start hour. Example: startHr 7 gives 10, so from
     * 10:00 the stored track id is ended without a progress dialog; with none stored ("-15") the
     * timer is cancelled instead. A startHr of 0, the default and also what a start in hour 0
     * writes, cancels the timer. From a start hour of 21 the sum is 24 or more, which no
     * HOUR_OF_DAY value reaches.
     */
    private void EndTripTrigger() {
        int endtrip = preferences.getInt("startHr", 0);
        if (!(endtrip == 0)) {
            endtrip = endtrip + 3;
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (endtrip <= hour) { /*trigger endTrip*/
                // Reloads the preferences and reads the track id with "-15" as the value for none.
                preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
                String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");

                // A successful end of a drop route with stored offline coordinates sets
                // drop.endTrip. While it is set, drop routes are not ended again here.
                boolean isDropEndTripCalled = preferences.getBoolean("drop.endTrip", false);
                if (jsonBody.getMode().equalsIgnoreCase("drop")) {
                    if (!isDropEndTripCalled) { /*trigger endTrip*/
                        if (!routeTrackId.equals("-15")) { /*trigger endTrip*/
                            // isProgress false sends stopRouteSYNC with no progress dialog.
                            endTripAction(routeTrackId, false, "manual");
                        } else {
                            if (endTripTriggerTimer != null)
                                endTripTriggerTimer.cancel();
                            isEndTripTriggerOn = false;
                        }
                    }
                    // A drop route with trip data and no track id also cancels the timer, even
                    // when drop.endTrip is set.
                    if (jsonBody.isTripData() && routeTrackId.equals("-15")) {
                        if (endTripTriggerTimer != null)
                            endTripTriggerTimer.cancel();
                        isEndTripTriggerOn = false;
                    }
                } else {
                    // Other modes end whenever a track id is stored.
                    if (!routeTrackId.equals("-15")) { /*trigger endTrip*/
                        endTripAction(routeTrackId, false, "manual");
                    } else {
                        if (endTripTriggerTimer != null)
                            endTripTriggerTimer.cancel();
                        isEndTripTriggerOn = false;
                    }
                }
            }
        } else {
            if (endTripTriggerTimer != null)
                endTripTriggerTimer.cancel();
            isEndTripTriggerOn = false;
        }
    }

    /**
     * While no offline task is marked on, requests high-accuracy updates every 5000 ms, and no
     * more often than every 2500 ms. Each result's locations are stored as offline points, and
     * then flushOfflineCoordinatesData decides whether to post them. Without the permission it
     * only asks or explains and leaves the flag off, so a later call can try again.
     */
    private void startOfflineCoordinatesTask() {
        if (!isOfflineCoordinatesOn) {
            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                    // Show an explanation to the user.

                    Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(RequestDetailActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);

                    // MY_PERMISSIONS_REQUEST_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(5 * 1000);//5sec
                locationRequest.setFastestInterval(2500);

                offlineLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A null result rebuilds and reconnects the Play services client instead
                        // of storing anything.
                        if (locationResult == null) {
                            if (!googleApiClient.isConnected())
                                googleApiClient.connect();
                            buildGoogleApiClient();
                        } else {

                            for (Location location : locationResult.getLocations()) {
                                if (location != null)
                                    OfflineCordinates(location);
                            }
                            // One flush check per result, after all of its locations are stored.
                            flushOfflineCoordinatesData();
                        }
                    }
                };
                if (offlineLocationCallback != null)
                    fusedClient.requestLocationUpdates(locationRequest, offlineLocationCallback, null);
                isOfflineCoordinatesOn = true;
            }
        }
    }

    /**
     * Removes the offline location callback when the permission is held. Without the permission
     * the updates stay on and only the prompt or an explanation follows. isOfflineCoordinatesOn is
     * left unchanged either way.
     */
    private void stopOfflineCoordinatesTask() {
        if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                // Show an explanation to the user.

                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(RequestDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

                // MY_PERMISSIONS_REQUEST_LOCATION is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
            if (offlineLocationCallback != null)
                fusedClient.removeLocationUpdates(offlineLocationCallback);
        }
    }



    /**
     * Shows the Play services error dialog when the error is user-resolvable, and a toast for any
     * failure. onCreate ignores the result, so the client is built either way.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            }
            Utility.showToastMessage(this, "checkGooglePlayServices Failed");
            return false;
        }
        return true;
    }

    /**
     * Builds the client only on the first call; later calls keep it. Every call makes a new 6000
     * ms/3000 ms high-accuracy request, runs the location settings check and calls connect. Many
     * recovery paths call this, so all of those steps run again each time.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Closes a progress dialog that is still showing when the client is first built.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(6 * 1000);//6sec
        locationRequest.setFastestInterval(3 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required to continue, which changes the wording of the settings
        // dialog.
        builder.setAlwaysShow(true);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        mSettingsClient = LocationServices.getSettingsClient(this);
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException to read the settings status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog, whose result arrives in onActivityResult().

                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The user's answer comes back to onActivityResult under
                                    // REQUEST_LOCATION_SETTINGS, which may retry startRoute.
                                    startIntentSenderForResult(rae.getResolution().getIntentSender(), REQUEST_LOCATION_SETTINGS, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException sie) {/*intent error*/}

                                break;
                            // When the settings cannot be changed, nothing more happens here.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                /*no changes can be made to the location settings*/
                                break;
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {

                    }
                });
        googleApiClient.connect();
    }

    /**
     * Plays the route sound when an in-trip pickup route's start time is at most three minutes
     * ahead. In the hour before the start, minutes 0, 1 and 2 are raised by 60 so the subtraction
     * can cross the hour. Example: a start of 08:02 at 07:59 gives 62 - 59 = 3 and plays; a start
     * of 08:10 at 08:08 gives 2 and plays.
     */
    private void startRouteNotification() {
        if (jsonBody.getStatus().equalsIgnoreCase("intrip") && jsonBody.getMode().equalsIgnoreCase("pickup")) {
            Boolean sendNoti = false;
            Calendar reqTime = new ServiceUtils(this).getReqCalTime(jsonBody.getRouteStartTime());

            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int startHour = reqTime.get(Calendar.HOUR_OF_DAY);
            int startMinute = reqTime.get(Calendar.MINUTE);
            if (startHour == currentHour) {
                if (startMinute - now.get(Calendar.MINUTE) <= 3)
                    sendNoti = true;
                else sendNoti = false;
            } else if (startHour - currentHour == 1) {
                if (startMinute == 0) startMinute = 60;
                if (startMinute == 1) startMinute = 61;
                if (startMinute == 2) startMinute = 62;
                if (startMinute - now.get(Calendar.MINUTE) <= 3 && startMinute - now.get(Calendar.MINUTE) >= 0)
                    sendNoti = true;
                else sendNoti = false;
            }

            if (sendNoti) {
                Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sounds);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
                isStartRouteNotification = false;

            }

        }
    }

    /**
     * Stores one point for offline upload: time of day, coordinates, speed and the time of the
     * location. getSpeed is in metres per second, so the factor 3.6 turns 10 m/s into 36 km/h.
     * getTime is the location's time in milliseconds since the epoch.
     */
    private void OfflineCordinates(Location location) {
        JSONObject jsonObject = new JSONObject();
        JSONArray coordinates = new JSONArray();
        Locale locale = Locale.getDefault();
        String timeStamp = new SimpleDateFormat("HH:mm:ss", locale).format(new Date());
        try {
            jsonObject.put("time", timeStamp);
            coordinates.put(location.getLatitude());
            coordinates.put(location.getLongitude());
            jsonObject.put("coordinates", coordinates);
            jsonObject.put("speed", location.getSpeed() * 3.6f);
            jsonObject.put("gpsTime", location.getTime());

            dbHelper.insertOfflineCoordinatesDetailsFromDB(jsonObject);
        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("OfflineCordinates", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 801"), true);

        }

    }

    /**
     * Posts the given speed and the vehicle number as an over-speed alert. A success sets
     * overSpeedReported back to false; a failure runs the session check and logs the status and
     * trace.
     */
    private void reportOverSpeed(String speed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Speed", speed);
            jsonObject.put("VehicleNumber", jsonBody.getVehicleNumber());
        } catch (JSONException e) {
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("sendOverSpeedAlert", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1224"), true);

        }
        iface = new ITMSRestInterface(RequestDetailActivity.this);
        String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
        ITMSRestInterface.setServerURL(serverIP);
        iface.sendOverSpeedAlert(jsonObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // clear the over-speed reported flag
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("overSpeedReported", false);
                edit.apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                new OnFailure(RequestDetailActivity.this).killSession(statusCode, true);
                StringWriter stackTrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stackTrace));
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("sendOverSpeedAlert", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + stackTrace + " at RequestDetailActivity line 1231"), true);
            }
        }, this);
    }

    /**
     * Sends one live position for the stored track id. Without a track id it logs and returns
     * before the counter moves. Offline it shows the OFFLINE status; with network but no connected
     * client it logs and rebuilds the client. Otherwise it reads the last location and posts it to
     * /updateCoordinates, adding the route's student ids on the arrival turn.
     */
    private void updateCoordinates() {
        final String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-10");
        if (routeTrackId.equals("-10")) {

            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("updateCoordinates/routeTrackID", "RouteTrackId", "DEBUG", "failed to get route track id at RequestDetailActivity. updateCoordinates/routeTrackID"), true);
            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("updateCoordinates/routeTrackID", "RouteTrackId", "DEBUG", "failed to get route track id at RequestDetailActivity. updateCoordinates/routeTrackID"), false);

            return;
        }
        final JSONObject jsonObject = new JSONObject();
        // The listeners below run after the counter is advanced at the end of this method, so they
        // use the turn it was on when the method began.
        final boolean studentIdsTurn = studentIdsSendingTime == 30000;
        // The network check comes first, then the client's connection.
        if (new Dialogs(RequestDetailActivity.this).isNetworkAvailable()) {
            // A built and connected client is needed; otherwise the else branch below rebuilds it.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                try {
                    if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetailActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)){
                            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                                    .prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 254"), false);
                            Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
                        }else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    } else {

                        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        // The last known location can be null, which takes the reconnect branch.
                        Task<Location> task= mFusedLocationClient.getLastLocation();
                        task.addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location loc) {
                                if (loc != null) {

                                    try {
                                        JSONArray coordinates = new JSONArray();
                                        jsonObject.put("RouteTrackId", routeTrackId);
                                        coordinates.put(loc.getLatitude());
                                        coordinates.put(loc.getLongitude());
                                        Locale locale = Locale.getDefault();
                                        String timeStampCoordinate = new SimpleDateFormat("HH:mm:ss", locale).format(new Date());


                                        // The ONLINE status toast shows as soon as a location is
                                        // in hand, before the request goes out.
                                        LayoutInflater inflater = RequestDetailActivity.this.getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.layout_status_toast,
                                                findViewById(R.id.status_toast_container));
                                        TextView status = layout.findViewById(R.id.status_text);
                                        status.setText("ROUTE - ONLINE");
                                        if (customToast != null) {
                                            customToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                                            customToast.setView(layout); /// Set layout to toast
                                            customToast.show();
                                        }

                                        jsonObject.put("coordinates", coordinates);
                                        jsonObject.put("CoordinatesTime", timeStampCoordinate);
                                        // Example: 5 m/s is sent as 18.0.
                                        jsonObject.put("speed", (loc.getSpeed() * 3.6f));
                                        jsonObject.put("gpsTime", loc.getTime());
                                        jsonObject.put("Mode", jsonBody.getMode());
                                        boolean sendStudentIds = false;
                                        // On the arrival turn the ids come from STUDENT_IDS.
                                        // Example: "12,15,20" becomes [12,15,20] under StudentIds
                                        // with SendArrivalAlert true. An empty preference adds no
                                        // StudentIds and leaves SendArrivalAlert false.
                                        if (studentIdsTurn) {
                                            studentIds = new ArrayList<>();
                                            String studentIdsExistingInSharedPref = Utility.getSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS");
                                            if (studentIdsExistingInSharedPref != null && studentIdsExistingInSharedPref.length() > 0) {
                                                for (String str : studentIdsExistingInSharedPref.split(",")) {
                                                    studentIds.add(str);
                                                }

                                                sendStudentIds = true;
                                                JSONArray studentIdsJSONArray = new JSONArray();
                                                if (studentIds != null && studentIds.size() > 0) {
                                                    for (int i = 0; i < studentIds.size(); i++) {
                                                        // Entries that read "null" are skipped; the rest
                                                        // must be whole numbers for parseInt.
                                                        if (!studentIds.get(i).equals("null") && studentIds.get(i) != null) {
                                                            Utility.showLog("StUdentIDIDIDIDI", "StUdentIDIDIDIDI" + studentIds.get(i));
                                                            studentIdsJSONArray.put(Integer.parseInt(studentIds.get(i)));
                                                        }
                                                    }
                                                }
                                                jsonObject.put("StudentIds", studentIdsJSONArray);
                                            }

                                        }
                                        jsonObject.put("SendArrivalAlert", sendStudentIds);
                                        Utility.showLog("buildUpdatedCoordinates", "buildUpdatedCoordinates : " + jsonObject.toString());
                                        // The request is posted from the UI thread through
                                        // runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                                // StudentIdsParser reads the arrival-turn reply and
                                                // SuccessParser reads the others; either result
                                                // comes back through onComplete.
                                                if (studentIdsTurn) {
                                                    StudentIdsParser parser = new StudentIdsParser();
                                                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                                                } else {
                                                    SuccessParser parser = new SuccessParser();
                                                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                                                .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 2922"), true);
                                    }
                                } else {
                                    // With no location the client is reconnected and rebuilt, and
                                    // this round sends nothing.
                                    if (!googleApiClient.isConnected()) {
                                        googleApiClient.connect();
                                    }
                                    buildGoogleApiClient();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });

                    }
                } catch (NullPointerException e) {
                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                            .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "getLocation returns null at RequestDetailActivity line 913"), true);

                } catch (Exception e) {

                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                            .prepareErrorReq("updateCoordinates", jsonObject.toString(), "Exception", "buildUpdatedCoordinates returns null at RequestDetailActivity line 1560"), true);

                }

                // Posts from here only if the listener has already put coordinates into the object
                // by the time this line runs. It picks the parser by the counter's value when it
                // posts, not by studentIdsTurn.
                if (jsonObject.has("coordinates")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String serverIP = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                            if (studentIdsSendingTime == 30000) {
                                StudentIdsParser parser = new StudentIdsParser();
                                Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                            } else {
                                SuccessParser parser = new SuccessParser();
                                Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait), false, serverIP + "/updateCoordinates", jsonObject, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, parser));
                            }
                        }
                    });
                }

            } else {
                // GOOGLE API CLIENT not connection in update coordinate failed to get

                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("updateCoordinates/googleApiClient", "RouteTrackId", "DEBUG", "failed to get googleApiClient at RequestDetailActivity. updateCoordinates/googleApiClient"), true);
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                        .prepareErrorReq("updateCoordinates/googleApiClient", "RouteTrackId", "DEBUG", "failed to get googleApiClient at RequestDetailActivity. updateCoordinates/googleApiClient"), false);


                // Rebuilds when the client is missing or not connected; buildGoogleApiClient also
                // calls connect.
                if (googleApiClient == null || !googleApiClient.isConnected()) {
                    buildGoogleApiClient();
                }
            }

        } else {
            //show text as OFFLINE

            LayoutInflater inflater = this.getLayoutInflater();
            // The OFFLINE status uses the safe hands toast layout inside the same reused toast.
            View layout = inflater.inflate(R.layout.layout_safehandsalert_toast,
                    findViewById(R.id.safehands_toast_container));
            TextView status = layout.findViewById(R.id.safehands_text);
            status.setText("ROUTE - OFFLINE");
            if (customToast != null) {
                customToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                customToast.setView(layout); /// Set layout to toast
                customToast.show();
            }

        }
        // This check runs right after the location request is queued, not after its listener
        // fires. The counter is reset here, and gSendArrivalFlag is set whenever the 30000 turn is
        // reached.
        if (studentIdsSendingTime == 30000) {
            Utility.showLog("30000", "studentIdsSendingTime :" + studentIdsSendingTime);
            studentIdsSendingTime = 0;
            gSendArrivalFlag = true;
        }
        // Example: a counter of 30000 is reset to 0 and then stepped to 5000, while 10000 becomes
        // 15000.
        studentIdsSendingTime = studentIdsSendingTime + 5000;
    }


    /**
     * Public with a View argument, the form a layout onClick attribute calls. With no stored track
     * id ("-15") it shows the not-allowed dialog and logs the attempt. Otherwise it asks for
     * confirmation, and Yes runs endTripAction with a progress dialog.
     */
    public void endTrip(View view) {
        preferences = getSharedPreferences(getString(R.string.sharedPref), MODE_PRIVATE);
        final String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
        if (routeTrackId.equals("-15")) {
            // No route track id found, so ending the trip is not allowed: show an error dialog

            @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(RequestDetailActivity.this).inflate(R.layout.dialog_end_trip_auth, null);
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertdialogBuilder.setView(dialogLayout);
            alertdialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Clears focus from the commuters list after the dialog
                                    // closes.
                                    ListView listView = findViewById(R.id.commutersListView);
                                    if (null != listView) {
                                        listView.clearFocus();
                                    }
                                }
                            });

            AlertDialog alertDialog = alertdialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Light.ttf");
            Typeface typefaced = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Regular.ttf");
            TextView textView = dialogLayout.findViewById(R.id.oops_end_trip);
            textView.setTypeface(typeface);
            alertDialog.show();
            Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setTextColor(Color.parseColor("#015B3F"));
            cancel.setTypeface(typefaced);

            // log the blocked end-trip attempt

            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this)
                    .prepareErrorReq("stopRoute", jsonBody.getId(), "Exception", "User donot have access to end trip, as the route track id was reported as " + routeTrackId + " at RequestDetailActivity line 961"), false);

        } else {

            @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(RequestDetailActivity.this).inflate(R.layout.dialog_end_trip_confirmation, null);
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertdialogBuilder.setView(dialogLayout);
            alertdialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            alertdialogBuilder.setPositiveButton(R.string.yeahSure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Manual end: progress dialog, stopRoute, and the full cleanup on success.
                    endTripAction(routeTrackId, true, "manual");
                }
            });

            AlertDialog alertDialog = alertdialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Light.ttf");
            Typeface typefaced = Typeface.createFromAsset(getAssets(),
                    "font/Roboto-Regular.ttf");
            TextView textView = dialogLayout.findViewById(R.id.oops_end_trip_con);
            textView.setTypeface(typeface);
            alertDialog.show();
            Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setTextColor(Color.parseColor("#015B3F"));
            cancel.setTypeface(typefaced);

            Button yes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            yes.setBackgroundColor(Color.WHITE);
            yes.setTextColor(Color.parseColor("#015B3F"));
            yes.setTypeface(typefaced);
        }
    }

    /**
     * Ends the trip in this order: clear the start flags, stop offline updates, remove route
     * geofences when needed, read the last location, send pending swipes, then post the end with
     * the remaining offline coordinates and stored swipes. isProgress picks stopRoute with a
     * dialog and full cleanup, or stopRouteSYNC with a smaller one. mode "forcestop" acknowledges
     * the push record and shows no progress dialog.
     */
    private void endTripAction(final String routeTrackId, final boolean isProgress, final String mode) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // These two flags are cleared before any check, so they stay cleared even when the end is
        // never sent.
        editor.putBoolean("start.trip." + jsonBody.getId(), false);
        editor.putBoolean(jsonBody.getId() + ".new.request", false);
        editor.apply();
        final Dialogs dialogs = new Dialogs(this);
        // Without network only a generic error dialog shows, and nothing is sent.
        if (dialogs.isNetworkAvailable()) {
            // Offline location updates stop before the permission and connection checks, so they
            // stay stopped even if those checks end this call.
            stopOfflineCoordinatesTask();
            // A client that is not connected takes the rebuild branch at the end, and the end is
            // not retried automatically.
            if (googleApiClient.isConnected()) {
                if (ContextCompat.checkSelfPermission(RequestDetailActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // A forcestop without the permission acknowledges the push as FAILED and
                    // returns. If RECORDUNDERPROCESSING is not a number, parseInt throws, the
                    // catch swallows it and the code falls through to the permission prompt.
                    if(mode.equals("forcestop")){
                        try {
                            JSONObject acknowledgeResponse = new JSONObject();
                            acknowledgeResponse.put("Status", "FAILED");
                            acknowledgeResponse.put("Reason", "Location Permission Not Available");
                            String pushId =  Utility.getSharedPrefStringData(this.getApplicationContext(), "RECORDUNDERPROCESSING");
                            if(Integer.parseInt(pushId) > 0) {
                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, this.getApplicationContext());
                            }
                            return;
                        }catch (Exception e){

                        }
                    }
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("location permision", "General update", "Debug", "location permision at RequestDetailActivity line 2443"), false);
                        Toast.makeText(this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
                    } else {
                        ActivityCompat.requestPermissions(RequestDetailActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);

                    }
                } else {

                    // Geofences are removed only for routes that have both zone detection and push
                    // start/end.
                    if(jsonBody.getZoneDetection() && jsonBody.getStartEndRouteWithPush()) {
                        if (geofencingClient != null) {
                            geofencingClient.removeGeofences(getGeofencePendingIntent())
                                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    })
                                    .addOnFailureListener(this, new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {

                                        }
                                    });
                        }
                        geoFenceData = null;
                    }

                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                    fusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {

                                    // With no location the end is not sent; the start state is
                                    // reset and the client reconnected.
                                    if (location != null) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                        String endTime = sdf.format(new Date());

                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                                        String endDate = sdfDate.format(new Date());

                                        JSONArray latLang = null;
                                        JSONObject updateRequest = new JSONObject();
                                        latLang = new JSONArray();
                                        // Stored swipes are sent on their own first, with the
                                        // async or SYNC variant matching isProgress. The end body
                                        // below reads the same stored records again.
                                        pushPendingSwipe(isProgress);
                                        if (isProgress) {
                                                if(!mode.equals("forcestop")) {
                                                    progressDialog = new ProgressDialog(RequestDetailActivity.this);
                                                    progressDialog.setMessage("Ending route, please wait...");
                                                    progressDialog.show();
                                                    progressDialog.setCancelable(false);
                                                }
                                        }

                                        try {
                                            updateRequest.put("RouteTrackId", routeTrackId);
                                            updateRequest.put("IsUpdatedApp", "true");
                                            updateRequest.put("EndTime",endDate);
                                            updateRequest.put("Mode",jsonBody.getMode());
                                            // m/s to km/h
                                            updateRequest.put("speed",(location.getSpeed() * 3.6f));
                                            latLang.put(location.getLatitude());
                                            latLang.put(location.getLongitude());
                                            updateRequest.put("gpsTime", location.getTime());

                                            updateRequest.put("coordinates", latLang);
                                            updateRequest.put("CoordinatesTime", endTime);
                                            // The end body carries the remaining offline
                                            // coordinates when there are any, plus every stored
                                            // swipe.
                                            if(dbHelper.getRemainingOfflineCoordinatesDetailsFromDB() != null) {
                                                updateRequest.put("OfflineCordinatesData", dbHelper.getRemainingOfflineCoordinatesDetailsFromDB());
                                            }

                                            updateRequest.put("swipeRecords", dbHelper.getSwipedDetailsFromDB());
                                        } catch (JSONException e) {
                                            new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 1064"), true);

                                        }
                                        iface = new ITMSRestInterface(RequestDetailActivity.this);
                                        String vmsBaseUrl = com.fenlerel.driver.utils.Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                        iface.setServerURL(vmsBaseUrl);
                                        if (isProgress) {
                                            // stopRoute runs with a progress dialog unless the
                                            // mode is forcestop.
                                            iface.stopRoute(updateRequest, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        stopService(new Intent(RequestDetailActivity.this, MyService.class));
                                                    } else {
                                                        stopService(new Intent(RequestDetailActivity.this, MyService.class));
                                                    }


                                                    if(updateOffLineCoordinatesTimer != null){
                                                        updateOffLineCoordinatesTimer.cancel();
                                                    }
                                                    // On success the stored swipes and the attended
                                                    // marks are deleted.
                                                    dbHelper.deleteSwipeDetailsFromDB();
                                                    dbHelper.deleteAttenedFromDB();

                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }
                                                    // isClickedForStart true lets a permission grant or
                                                    // a settings answer start a route again.
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    // STUDENT_IDS and the arrival flag are cleared so
                                                    // the next trip starts fresh.
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", "");
                                                    gSendArrivalFlag = false;
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    com.fenlerel.driver.utils.Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    // Timers and their flags are reset when the row has
                                                    // no trip data, and again for pickup routes.
                                                    // Example: a drop route with trip data keeps its
                                                    // timers running and keeps its track id.
                                                    if (!jsonBody.isTripData()) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }

                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                    }
                                                    // Pickup routes also forget the track id, the stored
                                                    // offline coordinates, overSpeedReported and
                                                    // startHr.
                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        editor.remove(jsonBody.getId() + ".RouteTrackId");
                                                        dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        editor.remove("overSpeedReported");
                                                        editor.remove("startHr");
                                                        editor.apply();
                                                    } else {
                                                        // Drop routes with stored offline coordinates set
                                                        // drop.endTrip and delete the coordinates, so
                                                        // EndTripTrigger skips its end call afterwards.
                                                        if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putBoolean("drop.endTrip", true);
                                                            editor.apply();
                                                            dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        }
                                                    }
                                                    // Logout is allowed again once the trip has ended.
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.remove("start.trip." + jsonBody.getId());
                                                    editor.remove(jsonBody.getId() + ".new.request");
                                                    editor.putBoolean("disable.logout", false);
                                                    editor.apply();
                                                    // finish does not stop this callback, so the
                                                    // forcestop acknowledgement and the flag resets
                                                    // below still run.
                                                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    if(mode.equals("forcestop")){
                                                        Utility.getBatteryStatus(getApplicationContext());
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            acknowledgeResponse.put("Status", "SUCCESS");
                                                            acknowledgeResponse.put("Reason", "");
                                                            if(Integer.parseInt(pushId) > 0)
                                                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException e){

                                                        }
                                                    }
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"FORCEROUTEISRUNNING",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                                                    // A failed end clears the push triggers first, so a
                                                    // later push can try again.
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                    // A forcestop failure puts the status code and trace
                                                    // in the acknowledgement and returns. No progress
                                                    // dialog was shown for forcestop, so there is none
                                                    // to close.
                                                    if(mode.equals("forcestop")){
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            StringWriter errors = new StringWriter();
                                                            e.printStackTrace(new PrintWriter(errors));
                                                            String additionalData = Integer.toString(statusCode) + errors;
                                                            acknowledgeResponse.put("Status", "FAILED");
                                                            acknowledgeResponse.put("Reason", "Server Error While Ending The Route");
                                                            acknowledgeResponse.put("Additional Data", additionalData);
                                                            if(Integer.parseInt(pushId) > 0)
                                                                Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException jsonException){

                                                        }
                                                        return;
                                                    }
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }

                                                    OnFailure failure = new OnFailure(RequestDetailActivity.this);
                                                    failure.killSession(statusCode,true);
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    // A 413 (request entity too large) shows the dialog
                                                    // asking to contact the server team.
                                                    if(statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE){
                                                        dialogs.contactServerTeamEndRoute();
                                                    }
                                                    StringWriter errors = new StringWriter();
                                                    e.printStackTrace(new PrintWriter(errors));
                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), true);

                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), false);

                                                    failure.timeOutResponse(statusCode, e, false);
                                                }
                                            },RequestDetailActivity.this);
                                        } else {
                                            // Unlike stopRoute, a success here does not stop
                                            // MyService, cancel updateOffLineCoordinatesTimer,
                                            // delete attended records, or clear STUDENT_IDS and
                                            // gSendArrivalFlag. A failure does not clear the push
                                            // flags and sends no forcestop acknowledgement.
                                            iface.stopRouteSYNC(updateRequest, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                                    dbHelper.deleteSwipeDetailsFromDB();
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    if (!jsonBody.isTripData()) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                    }

                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (updateCoordinatesTimer != null) {
                                                            updateCoordinatesTimer.cancel();
                                                        }
                                                        if (offlineCoordinatesTimer != null) {
                                                            offlineCoordinatesTimer.cancel();
                                                        }
                                                        if (endTripTriggerTimer != null) {
                                                            endTripTriggerTimer.cancel();
                                                        }
                                                        isUpdateCoordinatesOn = false;
                                                        isOfflineCoordinatesOn = false;
                                                        isEndTripTriggerOn = false;
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        editor.remove(jsonBody.getId() + ".RouteTrackId");
                                                        dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        editor.remove("overSpeedReported");
                                                        editor.remove("startHr");
                                                        editor.apply();
                                                    } else {
                                                        if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putBoolean("drop.endTrip", true);
                                                            editor.apply();
                                                            dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                                        }
                                                    }
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"FORCEROUTEISRUNNING",false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this,"AUTOSTARTPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this,"STARTROUTEFROMPUSH",false);
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.remove("start.trip." + jsonBody.getId());
                                                    editor.remove(jsonBody.getId() + ".new.request");
                                                    editor.putBoolean("disable.logout", false);
                                                    editor.apply();
                                                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    if(mode.equals("forcestop")){
                                                        String pushId =  Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try{
                                                            JSONObject acknowledgeResponse = new JSONObject();
                                                            acknowledgeResponse.put("Status", "SUCCESS");
                                                            acknowledgeResponse.put("Reason", "");
                                                            if(Integer.parseInt(pushId) > 0)
                                                               Utility.acknowledgePush(Integer.parseInt(pushId), acknowledgeResponse, getApplicationContext());
                                                        }catch (JSONException e){

                                                        }
                                                    }
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"AUTOENDPUSHTRIGGERED",false);
                                                    Utility.setSharedPrefBooleanData(getApplicationContext(),"ENDROUTEFROMPUSH",false);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                                                    if (!isFinishing()) {
                                                        if (progressDialog != null && progressDialog.isShowing())
                                                            progressDialog.dismiss();
                                                    }

                                                    OnFailure failure = new OnFailure(RequestDetailActivity.this);
                                                    failure.killSession(statusCode,true);
                                                    isClickedForStart = true;
                                                    if (button != null) {
                                                        button.setEnabled(true);
                                                    }
                                                    if(statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE){
                                                        dialogs.contactServerTeamEndRoute();
                                                    }
                                                    StringWriter errors = new StringWriter();
                                                    e.printStackTrace(new PrintWriter(errors));
                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), true);

                                                    new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("stopRoute", updateRequest.toString(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + errors + " at RequestDetailActivity line 1104"), false);

                                                    failure.timeOutResponse(statusCode, e, false);
                                                }
                                            },RequestDetailActivity.this);
                                        }

                                    } else {
                                        isClickedForStart = true;
                                        if (button != null) {
                                            button.setEnabled(true);
                                        }
                                        if (!googleApiClient.isConnected()) {
                                            googleApiClient.connect();
                                        }
                                        buildGoogleApiClient();
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed location lookup only prints the trace. The start
                                    // flags stay cleared and no end is sent.
                                    e.printStackTrace();
                                }
                            });
                }
            } else {
                buildGoogleApiClient();
            }
        } else {
            dialogs.someThingWentWrong();
        }
    }

    /**
     * Sends every stored swipe record in one swipeRecords body, using updateSwipeRecord when
     * isAsync is true and updateSwipeRecordSYNC otherwise. A success deletes only the records that
     * were sent. A failure keeps them for the next send and closes any progress dialog. An empty
     * store sends nothing.
     */
    private void pushPendingSwipe(final boolean isAsync) {
        JSONArray jsonArray = dbHelper.getSwipedDetailsFromDB();
        if (jsonArray.length() > 0) {
            JSONObject finalswipedRecord = new JSONObject();
            try {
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
                            deleteSentSwipes(jsonArray);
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
            } else {
                iface.updateSwipeRecordSYNC(finalswipedRecord, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        //Success code
                        if (dbHelper.getSwipedDetailsFromDB().length() > 0) {
                            deleteSentSwipes(jsonArray);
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

    /**
     * Deletes the stored swipe records that a request carried in sent. Records stored while it
     * was in flight are not in sent, and stay for a later request.
     */
    private void deleteSentSwipes(JSONArray sent) {
        // The store is read before it is cleared, so records added while the request was out
        // survive the rebuild.
        JSONArray stored = dbHelper.getSwipedDetailsFromDB();
        dbHelper.deleteSwipeDetailsFromDB();
        for (int i = 0; i < stored.length(); i++) {
            // A stored record is kept when its JSON text is not found inside the sent array's
            // text. Example: sent holds A and B and the store now holds A, B and C; the store is
            // cleared and only C is put back.
            if (!sent.toString().contains(stored.optJSONObject(i).toString()))
                dbHelper.insertSwipedDetailsInDB("student", stored.optJSONObject(i));
        }
    }

    /**
     * The client already exists here, so this only runs the settings check again and calls
     * connect.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Handled the same way as a failed connection.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        buildGoogleApiClient();
    }

    /**
     * Handles the two resolution screens. For Play services, OK reconnects and cancel finishes the
     * screen. For location settings, OK reconnects and retries startRoute while isClickedForStart
     * is true, and cancel finishes the screen. Other result codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            if (resultCode == RESULT_OK) {
                // connect is skipped while the client is connecting or already connected.
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(RequestDetailActivity.this, "Google Play Services must be installed.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (resultCode == RESULT_OK) {
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
                // The retry always uses Manual, so a forcestart that led to the settings screen
                // comes back as a manual start.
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

    /**
     * The stop-point menu is inflated only for routes that capture stop points and whose status is
     * inprogress. true is returned either way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (jsonBody.getCaptureStopPoints() && jsonBody.getStatus().equalsIgnoreCase("inprogress")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.detail, menu);
        }
        return true;
    }

    /**
     * The stop-point item opens the named pick-up point dialog or, in un-named mode,
     * UnNamedStopPointActivity with the route id. Only the named case returns true directly; the
     * rest fall through to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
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

    /**
     * Lists, in a dialog backed by PickUpPointsRowAdapter, the pick-up points whose coordinates do
     * not hold exactly two values. With none left it shows the no-drop-points text. Nothing shows
     * when the route has no pick-up points or no id.
     */
    private void dropPickup() {
        List<PickUpPoints> pickUpPointsList = jsonBody.getPickUpPoints();
        String id = jsonBody.getId();

        if (pickUpPointsList != null && !pickUpPointsList.isEmpty() && id != null) {
            LayoutInflater inflater = LayoutInflater.from(RequestDetailActivity.this);
            final View dialog_pickup_point = inflater.inflate(R.layout.dialog_pickup_point, null);
            ListView pickup_points_list = dialog_pickup_point.findViewById(R.id.pickup_points_list);

            List<PickUpPoints> droppedPickupPoints = new ArrayList<>();

            for (PickUpPoints pickUpPoints : pickUpPointsList) {

                // Example: a point with coordinates [] or [lat] is listed, while one with [lat,
                // lng] is not.
                if (pickUpPoints.getCoordinates().size() != 2) {
                    droppedPickupPoints.add(pickUpPoints);
                }
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);

            alertDialogBuilder.setView(dialog_pickup_point);
            if (droppedPickupPoints.isEmpty()) {
                Typeface lightFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
                TextView no_drop_points = dialog_pickup_point.findViewById(R.id.no_drop_points);
                no_drop_points.setVisibility(View.VISIBLE);
                pickup_points_list.setVisibility(View.GONE);
                no_drop_points.setTypeface(lightFont);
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
            alertDialog.setCanceledOnTouchOutside(false);

            Typeface defaultFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

            alertDialog.show();

            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundColor(Color.WHITE);
            nbutton.setTextColor(Color.parseColor("#015B3F"));
            nbutton.setTypeface(defaultFont);

        }
    }

    /**
     * Only the location request code is handled. A grant retries startRoute as Manual while
     * isClickedForStart is true, even when the prompt came from a swipe or an end. A refusal
     * toasts and re-enables the start button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isClickedForStart) {
                    startRoute("Manual");
                }
            } else {
                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.",
                        Toast.LENGTH_LONG).show();
                isClickedForStart = true;
                if (button != null)
                    button.setEnabled(true);
            }
        }
    }

    /**
     * Starts the trip. Without the permission it asks or explains, or for forcestart acknowledges
     * FAILED and returns to MainActivity. With the permission it checks the location settings,
     * reads the last location, clears stored offline points and swipes, and posts the route row
     * with that location. Success stores the new RouteTrackId and trip state and finishes the
     * screen. With no location it starts location updates and asks the driver to try again.
     */
    private void startRoute(final String mode) {
        // The raw extra is read at call time and becomes the request body.
        String data = getIntent().getExtras().getString("data");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If RECORDUNDERPROCESSING does not parse, the catch swallows the error and the normal
            // prompt below runs.
            if (mode.equals("forcestart")) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Status", "FAILED");
                    jsonObject.put("Reason", "Location Permission Not Available");
                    String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                    if (Integer.parseInt(recordUnderProcessing) > 0) {
                        Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                    }
                    Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    RequestDetailActivity.this.finish();
                    return;
                } catch (Exception e) {
                }
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new ErrorLog(this, (new ServiceUtils(this)).prepareErrorReq("location permision", "General update", "Debug", "location permision" + " at RequestDetailActivity line 2443"), false);
                Toast.makeText(RequestDetailActivity.this, "Allow iCue to access location.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // The button is re-enabled while the prompt is open; the answer arrives in
            // onRequestPermissionsResult.
            if (button != null) {
                button.setEnabled(true);
            }
        } else {
            // Overwrites the field with a 6000 ms/3000 ms high-accuracy request, which the
            // no-location branch below also uses.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(6000);
            locationRequest.setFastestInterval(3000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();
            mSettingsClient = LocationServices.getSettingsClient(RequestDetailActivity.this);
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            startRoutelocationClient = LocationServices.getFusedLocationProviderClient(RequestDetailActivity.this);
                            // The permission is checked again because it may have changed while
                            // the settings check ran.
                            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                startRoutelocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        if (location != null) {
                                            if (button != null) {
                                                // Disables the button so the start cannot be sent
                                                // twice while the request runs.
                                                button.setEnabled(false);
                                            }
                                            progressDialog = new ProgressDialog(RequestDetailActivity.this);
                                            progressDialog.setMessage("Starting trip, please wait...");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            // Stops the updates that an earlier attempt with no
                                            // location asked for.
                                            if (resetLocationCallback != null) {
                                                startRoutelocationClient.removeLocationUpdates(resetLocationCallback);
                                            }
                                            String coordinatesTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                                            String startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date());
                                            //if there any pending records in db then clear offline data
                                            if (dbHelper.getOfflineCoordinatesDetailsFromDB().length() > 0) {
                                                dbHelper.deleteOfflineCoordinatesDetailsFromDB();
                                            }
                                            if (dbHelper.getSwipedDetailsFromDB().length() > 0) {
                                                dbHelper.deleteSwipeDetailsFromDB();
                                            }
                                            JSONObject jsonObject = new JSONObject();
                                            JSONArray array = new JSONArray();
                                            try {
                                                // The body is the route row as received, without
                                                // StudentDetails, plus the coordinates, times and
                                                // speed. A data string that does not parse leaves
                                                // the empty object, which is logged and still sent.
                                                jsonObject = new JSONObject(data);
                                                jsonObject.remove("StudentDetails");
                                                array.put(location.getLatitude());
                                                array.put(location.getLongitude());
                                                jsonObject.put("coordinates", array);
                                                jsonObject.put("CoordinatesTime", coordinatesTime);
                                                jsonObject.put("speed", location.getSpeed() * 3.6f);
                                                jsonObject.put("gpsTime", location.getTime());
                                                jsonObject.put("StartTime", startTime);
                                            } catch (JSONException e) {
                                                new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonObject.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 316"), false);
                                            }
                                            iface = new ITMSRestInterface(RequestDetailActivity.this);
                                            String baseURL = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                                            ITMSRestInterface.setServerURL(baseURL);
                                            Utility.showLog("START ROUTE PARAMS ", "START ROUTE PARMA <<<<><><>< : " + jsonObject);
                                            iface.startRoute(jsonObject, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    String responseMessage = "";
                                                    try {
                                                        // If decoding fails, responseMessage stays "". The
                                                        // JSON parse below then throws and is logged,
                                                        // leaving startRouteId unchanged.
                                                        responseMessage = new String(responseBody, "UTF-8");
                                                        Utility.showLog("START ROUTE RESPONSE  ", "START ROUTE RESPONSE  <<<<><><>< : " + responseMessage);
                                                    } catch (UnsupportedEncodingException e) {
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "failed to parse JSON api response" + " at RequestDetailActivity line 336"), false);
                                                    }
                                                    if (jsonBody.getMode().equalsIgnoreCase("pickup")) {
                                                        if (button != null) {
                                                            button.setText("Start Route");
                                                        }
                                                    }
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    // start.trip is written false here and removed again
                                                    // when the trip ends.
                                                    editor.putBoolean("start.trip." + jsonBody.getId(), false);
                                                    try {
                                                        JSONObject responseObject = new JSONObject(responseMessage);
                                                        // The reply's Id becomes the route's RouteTrackId.
                                                        // onCreate, the timers and the end paths all read it
                                                        // from this key.
                                                        startRouteId = responseObject.getString("Id");
                                                        editor.putString(jsonBody.getId() + ".RouteTrackId", startRouteId);
                                                    } catch (JSONException e) {
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "failed to build JSON object at RequestDetailActivity line 348"), false);
                                                    }
                                                    List<StudentDetails> updatedStudentDetailList = new ArrayList<StudentDetails>();
                                                    updatedStudentDetailList.addAll(jsonBody.getStudentDetails());


                                                    for (int i = 0; i < updatedStudentDetailList.size(); i++) {
                                                        gRouteStudentIds.add(updatedStudentDetailList.get(i).getId());
                                                    }
                                                    String stringOfIds = "";
                                                    // Joins the ids with commas. Example: 12, 15 and 20
                                                    // give "12,15,20" in STUDENT_IDS.
                                                    if (gRouteStudentIds != null && gRouteStudentIds.size() > 0) {
                                                        for (int i = 0; i < gRouteStudentIds.size(); i++) {
                                                            if (i == 0) {
                                                                stringOfIds = stringOfIds + gRouteStudentIds.get(i);
                                                            } else {
                                                                stringOfIds = stringOfIds + "," + gRouteStudentIds.get(i);
                                                            }
                                                        }
                                                    }
                                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", stringOfIds);
                                                    gSendArrivalFlag = false;
                                                    editor.putBoolean(jsonBody.getId() + ".new.request", false);
                                                    // Logout is blocked until the trip ends.
                                                    editor.putBoolean("disable.logout", true);
                                                    // The start hour feeds EndTripTrigger's three-hour
                                                    // check.
                                                    editor.putInt("startHr", Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY));
                                                    editor.apply();
                                                    // RESULT_OK tells a caller that started this screen
                                                    // for a result that the trip began.
                                                    setResult(Activity.RESULT_OK);
                                                    if (button != null) {
                                                        button.setEnabled(false);
                                                    }
                                                    // finish does not stop this callback, so the
                                                    // preference writes and the acknowledgement below
                                                    // still run.
                                                    RequestDetailActivity.this.finish();
                                                    // Clears the cached photo URLs for the new trip.
                                                    Utility.setSharedPrefStringData(RequestDetailActivity.this, Constants.ATTENDED_JSON, "");
                                                    // From here on, a permission grant or a settings
                                                    // answer no longer restarts the route.
                                                    isClickedForStart = false;
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    // A forcestart acknowledges SUCCESS, sets
                                                    // FORCEROUTEISRUNNING and opens MainActivity.
                                                    if (mode.equals("forcestart")) {
                                                        String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("Status", "SUCCESS");
                                                            jsonObject.put("Reason", "");
                                                            if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                                Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                            }
                                                            Utility.setSharedPrefBooleanData(getApplicationContext(), "FORCEROUTEISRUNNING", true);
                                                        } catch (NumberFormatException | JSONException e) {

                                                        }
                                                        Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                        RequestDetailActivity.this.finish();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                                                        error) {
                                                    // The push triggers are cleared on any failure.
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "AUTOSTARTPUSHTRIGGERED", false);
                                                    Utility.setSharedPrefBooleanData(RequestDetailActivity.this, "STARTROUTEFROMPUSH", false);
                                                    // A forcestart failure acknowledges with the status
                                                    // code and returns to MainActivity without the error
                                                    // handling below.
                                                    if (mode.equals("forcestart")) {
                                                        String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                        try {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("Status", "FAILED");
                                                            jsonObject.put("Reason", "Server Error While Starting the Route");
                                                            jsonObject.put("Additional Data", Integer.toString(statusCode));
                                                            if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                                Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                            }
                                                        } catch (NumberFormatException | JSONException e) {

                                                        }
                                                        Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                        RequestDetailActivity.this.finish();
                                                    } else {
                                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        // A manual failure frees the start button again and
                                                        // runs the session and timeout handling.
                                                        isClickedForStart = true;
                                                        if (button != null) {
                                                            button.setEnabled(true);
                                                        }
                                                        OnFailure onFailure = new OnFailure(RequestDetailActivity.this);
                                                        onFailure.killSession(statusCode, true);
                                                        StringWriter writer = new StringWriter();
                                                        error.printStackTrace(new PrintWriter(writer));
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + writer + " at RequestDetailActivity line 373"), false);
                                                        new ErrorLog(RequestDetailActivity.this, (new ServiceUtils(RequestDetailActivity.this)).prepareErrorReq("startRoute", jsonBody.getId(), "Exception", "APi request failed with response code: " + statusCode + " and body: " + writer + " at RequestDetailActivity line 373"), true);
                                                        onFailure.timeOutResponse(statusCode, error, false);
                                                    }
                                                }
                                            }, RequestDetailActivity.this);
                                        } else {
                                            // With no location the start is not sent and the
                                            // button is freed.
                                            isClickedForStart = true;
                                            if (button != null) {
                                                button.setEnabled(true);
                                            }
                                            // A forcestart with no location acknowledges FAILED
                                            // and returns to MainActivity instead of waiting for
                                            // one.
                                            if (mode.equals("forcestart")) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("Status", "FAILED");
                                                    jsonObject.put("Reason", "Initial Location Not Available");
                                                    jsonObject.put("Additional Data", "FETCHING LOCATION-RETRY AGAIN");
                                                    String recordUnderProcessing = Utility.getSharedPrefStringData(getApplicationContext(), "RECORDUNDERPROCESSING");
                                                    if (Integer.parseInt(recordUnderProcessing) > 0) {
                                                        Utility.acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, getApplicationContext());
                                                    }
                                                } catch (Exception e) {

                                                }
                                                Utility.setSharedPrefBooleanData(getApplicationContext(), "AUTOSTARTPUSHTRIGGERED", false);
                                                Utility.setSharedPrefBooleanData(getApplicationContext(), "STARTROUTEFROMPUSH", false);
                                                Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                RequestDetailActivity.this.finish();
                                                return;
                                            }

                                            Utility.showToastMessage(RequestDetailActivity.this, "Fetching Location.");
                                            // The callback ignores its results. The request only
                                            // keeps updates running until a later start or
                                            // onDestroy removes them.
                                            resetLocationCallback = new LocationCallback() {
                                                @Override
                                                public void onLocationResult(LocationResult locationResult) {
                                                    if (locationResult == null) {
                                                        return;
                                                    }
                                                    for (Location location : locationResult.getLocations()) {
                                                    }
                                                }
                                            };
                                            if (ContextCompat.checkSelfPermission(RequestDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                    == PackageManager.PERMISSION_GRANTED && resetLocationCallback != null && locationRequest != null)
                                                startRoutelocationClient.requestLocationUpdates(locationRequest,
                                                        resetLocationCallback,
                                                        null);

                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failed lookup frees the start button and reconnects
                                        // the client.
                                        isClickedForStart = true;
                                        if (button != null) {
                                            button.setEnabled(true);
                                        }
                                        if (!googleApiClient.isConnected()) {
                                            googleApiClient.connect();
                                        }
                                        buildGoogleApiClient();
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only a resolvable settings failure is handled. The settings screen's
                            // answer retries the start through onActivityResult.
                            if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                // Location settings are not satisfied. But could be
                                // fixed by showing the user a dialog.
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    startIntentSenderForResult(rae.getResolution().getIntentSender(), REQUEST_LOCATION_SETTINGS, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException sie) {
                                    // Ignore the error.
                                }
                            }
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                        }
                    });
        }
    }

    /**
     * Receives ServerIntractorAsync results by model type. A SuccessOffLineModel deletes the
     * stored offline coordinates, an ArrivalAlertsModel may replace STUDENT_IDS, and a TallyModel
     * toasts its entry count. Null and other models are ignored.
     */
    @Override
    public void onComplete(Model model) {
        if (model != null) {
            if (model instanceof SuccessOffLineModel) {
                dbHelper.deleteOfflineCoordinatesDetailsFromDB();
            } else if (model instanceof ArrivalAlertsModel) {
                ArrivalAlertsModel arrivalAlertsModel = (ArrivalAlertsModel) model;
                // STUDENT_IDS is replaced only while gSendArrivalFlag is set and the model reports
                // update info 1. A successful start clears the flag.
                if (gSendArrivalFlag) {
                    if (arrivalAlertsModel.getUpdateInfo() == 1) {
                        Utility.setSharedPrefStringData(RequestDetailActivity.this, "STUDENT_IDS", arrivalAlertsModel.getStudentIds());
                    }
                }
            } else if (model instanceof TallyModel) {
                TallyModel tallyModel = (TallyModel) model;
                if (tallyModel.getmTallyModelModels() != null) {
                    if (tallyModel.getmTallyModelModels().size() > 0) {
                        Utility.showToastMessage(RequestDetailActivity.this, "Total students<><>" + tallyModel.getmTallyModelModels().size());
                    }
                }
            }
        }
    }

    /**
     * Posts the rows tagged MARK to /updateOfflineCordinatesData for the stored track id, and
     * sends nothing when there is none. The result reaches onComplete through
     * SuccessOfflineParser.
     */
    private void sendOfflineCoOrdinatesData() {

        // Send offline coordinates to the server on user request
        preferences = getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
        JSONObject jBodyOfflineCordinatesData = new JSONObject();
        if (!routeTrackId.equalsIgnoreCase("-15")) {
            try {
                jBodyOfflineCordinatesData.put("RouteTrackId", routeTrackId);
                jBodyOfflineCordinatesData.put("OfflineCordinatesData", dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK"));
            } catch (JSONException e) {
                new ErrorLog(RequestDetailActivity.this, new ServiceUtils(RequestDetailActivity.this).prepareErrorReq("sendOfflineCoOrdinatesData", jBodyOfflineCordinatesData.toString(), "Exception", "failed to build JSON object at RequestDetailActivity line 4236"), true);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SuccessOfflineParser successOfflineParser = new SuccessOfflineParser();
                    String url = Utility.getSharedPrefStringData(RequestDetailActivity.this, "APP_SERVER_URI");
                    String progressDialogMessage = Utility.getResourcesString(RequestDetailActivity.this, R.string.please_wait);
                    Utility.execute(new ServerIntractorAsync(RequestDetailActivity.this, progressDialogMessage, false, url + "/updateOfflineCordinatesData", jBodyOfflineCordinatesData, APIConstants.REQUEST_TYPE.POST, RequestDetailActivity.this, successOfflineParser));
                }
            });
        }
    }


    /**
     * Sends stored points in batches by tag. Below 100 MARK rows, or without network, it only
     * retags NEW rows as MARK. At 100 or more, with network and a track id, it posts the MARK
     * rows. An HTTP 200 retags them SENT and moves any remaining NEW rows to MARK; a failed post
     * leaves them MARK for the next result.
     */
    private void flushOfflineCoordinatesData() {
        int offSetCount = 100;
        int offlineCordinatesCount = 0;
        if (dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK") != null) {
            offlineCordinatesCount = dbHelper.getSelectedOfflineCoordinatesDetailsFromDB("MARK").length();
        }
        // Example: with 99 MARK rows the NEW rows are retagged and wait; the first result that
        // finds 100 or more posts them.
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
                String serverUrl = Utility.getSharedPrefStringData(this, "APP_SERVER_URI");
                ITMSRestInterface.setServerURL(serverUrl);
                iface.updateOfflineCordinatesData(jBodyOfflineCordinatesData, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            // Only a 200 changes the tags; other success codes leave the MARK rows
                            // for the next post.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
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
            return geoFencingPendingIntent;
        }
        // The receiver gets the route's id, number, mode, times and auto-end setting as extras.
        Intent intent = new Intent(RequestDetailActivity.this, iCueGeoFenceBroadcastReceiver.class);
        intent.putExtra("RouteDetailsId", jsonBody.getId());
        intent.putExtra("RouteNo", jsonBody.getRouteNo());
        intent.putExtra("Mode", jsonBody.getMode());
        intent.putExtra("StartTime", jsonBody.getRouteStartTime());
        intent.putExtra("EndTime", jsonBody.getRouteEndTime());
        intent.putExtra("AutoEndRoute", jsonBody.getAutoEndRouteAtSchool());

        SharedPreferences preferences = this.getSharedPreferences(getString(R.string.sharedPref), Context.MODE_PRIVATE);
        if (preferences != null) {
            // The track id is copied when the intent is built. onCreate builds it before any
            // start, so it carries "-15" until a new instance builds it again, when
            // FLAG_UPDATE_CURRENT replaces the extras of the matching PendingIntent.
            String routeTrackId = preferences.getString(jsonBody.getId() + ".RouteTrackId", "-15");
            intent.putExtra("RouteTrackId", routeTrackId);
        }

        geoFencingPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geoFencingPendingIntent;
    }


    /**
     * Wraps geofenceList, which holds the GATE and PARKING fences for zone-detection routes, the
     * only case that calls this.
     */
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


    /**
     * IHomeCustomization callback. "SHOW_ATTENDANCE_BUTTON" with ticked rows stores them and shows
     * buttonAttendance; an empty list shows buttonEnd, and a null list hides both. Any other
     * action, compared ignoring case, sends a position through updateCoordinates.
     */
    @Override
    public void updateCoordinateData(String action, ArrayList studentItems) {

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


    /**
     * Back does nothing while coordinate tracking is on; otherwise it opens MainActivity and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (isUpdateCoordinatesOn) {
            return;
        }
        Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the progress dialog, unregisters the command receiver and dismisses the
     * already-swiped popup. The static timers, the services and the geofences are not touched
     * here.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAutoStartEndBroadcastReceiver);
        // The updates a start without a fix asked for end with the screen.
        if (resetLocationCallback != null)
            startRoutelocationClient.removeLocationUpdates(resetLocationCallback);

        if (studentSwipeDialog != null) {
            studentSwipeDialog.dismiss();
            studentSwipeDialog = null;
        }

    }


    /**
     * Foreground dispatch may only be enabled while the activity is resumed, so it is paired with
     * onPause. Null filters send every tag to onNewIntent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcDriverAdapter != null)
            nfcDriverAdapter.enableForegroundDispatch(RequestDetailActivity.this, nfcIntent, null, null);
    }

    /**
     * Dispatch must be turned off before the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcDriverAdapter != null) {
            nfcDriverAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Tags are handled only in NFC mode 2. setIntent makes getIntent return this tag intent from
     * now on, not the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (nfcDriverAdapter != null && nSwipeMode == 2) {
            setIntent(intent);
            resolveIntent(intent);
        }
    }

    /**
     * Reads the tag from tag-discovered or tech-discovered intents; other actions are ignored.
     */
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
        // Example: id bytes 0x15, 0xCD, 0x5B, 0x07 give 21 + 205*256 + 91*65536 + 7*16777216 =
        // 123456789.
        byte[] tagId = tag.getId();
        long result = 0;
        long tempResult = 1;
        String rfidValue = "";
        for (int i = 0; i < tagId.length; i++) {
            // & 0xff turns Java's signed byte into 0..255, so 0xCD counts as 205, not -51.
            result = result + ((tagId[i]) & 0xff) * tempResult;
            tempResult = tempResult * 256;
        }
        // A zero result leaves the field as it is and starts no swipe.
        if (result > 0) {
            rfidValue = String.valueOf(result);
            // A nine-digit number gets a leading zero to reach the ten characters swipeAction
            // needs, so 123456789 becomes "0123456789". Four bytes give at most 4294967295, which
            // already has ten digits.
            if (rfidValue.length() == 9)
                rfidValue = "0" + rfidValue;
            rfid.setText(rfidValue);
            Utility.showLog("nfc rfid", "><<<<<<<<<<<<<<<<<<<< : " + rfid.getText().toString());
            // A tag swipe goes through the same swipeAction as a typed one.
            swipeAction();
        }
    }

    /* Matches the scanned RFID code against drivers, helpers and students and shows feedback. */

    private boolean swipeAction() {
        // Checks drivers and helpers first, then students, and returns true in every case so the
        // editor action is consumed. Text of nine characters or fewer is cleared after 1000 ms,
        // and swiping is refused without a track id. A recorded card shows the already-swiped
        // popup. A new card is sent online, or for students stored offline. No match shows the
        // invalid-card dialog.
        final ListView commutersList = findViewById(R.id.commutersListView);

        // Ten or more characters count as a card number. Example: "0123456789" passes, while
        // "123456789" is cleared.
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

        if (!routeTrackId.equals("-10")) {
            hideKeyboard(RequestDetailActivity.this);
        } else {
            // The refusal is logged and toasted, and the text stays in the field.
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

        // The full lists from the route row are searched, including members already recorded.
        final List<StudentDetails> studentDetailsList = jsonBody.getStudentDetails();
        final List<DriverHelperDetails> driverHelperDetailsList = jsonBody.getDriversHelpers();

        String swipedString = rfid.getText().toString();
        boolean driverSwiped = false;
        boolean helperSwiped = false;

        if (swipedString.length() > 9) {
            for (DriverHelperDetails driverHelperDetail : driverHelperDetailsList) {
                String identificationId = driverHelperDetail.getIdentificationId();
                if (identificationId != null) {

                    // Example: a helper whose identification id is "0123456789" matches that exact
                    // text, so helperSwiped is set.
                    if (identificationId.equals(swipedString) && !swipedString.equals("")) {
                        if (driverHelperDetail.getType().equals("driver")) {
                            driverSwiped = true;
                        } else {
                            helperSwiped = true;
                        }

                        final DriverHelperDetails driverSwipedDetail = driverHelperDetail;
                        Boolean showDialog = true;

                        // Already recorded: the popup shows the cached photo from ATTENDED_JSON
                        // when there is one and closes itself after 1500 ms.
                        if (gDriverHelperAlreadySwiped.contains(identificationId)) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View popUpView = inflater.inflate(R.layout.dialog_attanded_student, null);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setView(popUpView);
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

                            TextView driver_helper_name = popUpView.findViewById(R.id.student_pop_up_name);
                            driver_helper_name.setTypeface(type);
                            if (driverSwiped) {
                                driver_helper_name.setText(driverHelperDetail.getDriverFirstName());
                            } else {
                                driver_helper_name.setText(driverHelperDetail.getName());
                            }

                            ImageView iv_student = popUpView.findViewById(R.id.iv_student);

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

                            TextView student_swiped = popUpView.findViewById(R.id.student_swiped);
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


                            Button btnSubmit = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE); // button is an android.widget.Button


                            btnSubmit.setBackgroundColor(Color.WHITE);
                            btnSubmit.setTextColor(Color.parseColor("#015B3F"));
                            btnSubmit.setTypeface(type);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnSubmit.performClick();
                                }
                            }, 1500);


                        } else {
                            // The swiped flag is set before the network check, so it is set even
                            // when nothing is sent.
                            driverSwipedDetail.setIsSwiped(true);

                            // Online, the card is written to the driver/helper store under its
                            // kind and then sent. The already-swiped set changes only when the
                            // server answers 200.
                            if (dialogs.isNetworkAvailable()) {
                                if (driverSwiped) {
                                    dbHelper.insertDriverDetailsInDB("driver", driverSwipedDetail.getId(), "true", driverSwipedDetail.getIdentificationId());
                                } else {
                                    dbHelper.insertDriverDetailsInDB("helper", driverSwipedDetail.getId(), "true", driverSwipedDetail.getIdentificationId());
                                }

                                // Only online swipes remove the entry from
                                // gDriverHelperDetailsList and write it to the database.
                                gDriverHelperDetailsList.remove(driverSwipedDetail);

//                                call swipe api
                                if (driverSwiped) {
                                    DriverHelperSwipeAPICall(routeTrackId, "driver", driverSwipedDetail, null, rfid, gDriverHelperAlreadySwiped, showDialog);
                                } else {
                                    DriverHelperSwipeAPICall(routeTrackId, "helper", driverSwipedDetail, null, rfid, gDriverHelperAlreadySwiped, showDialog);
                                }

                            } else {
                                // Offline, a driver or helper swipe is neither stored nor sent.
                                // Only a toast shows, and the field is cleared after 1000 ms.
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
                    // The first matching driver or helper ends the call.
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

            // The field is cleared, but swipedString keeps the number for the student search.
            if (rfid != null)
                rfid.getText().clear();
            if (!driverSwiped && !helperSwiped) {
                //        Student Swiping -Start
                for (StudentDetails studentDetail : studentDetailsList) {
                    String identificationId = studentDetail.getIdentificationId();
                    if (identificationId != null && identificationId.equals(swipedString) && !swipedString.equals("")) {
                        final StudentDetails[] empDetail = new StudentDetails[1];

                        final Boolean showDialog = true;

                        // A student already recorded gets the popup with the already-swiped text,
                        // and no request is made.
                        if (alreadySwiped.contains(identificationId)) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View popUpView = inflater.inflate(R.layout.dialog_attanded_student, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
                            alertDialogBuilder.setView(popUpView);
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
                            // Kept in the field so onDestroy can dismiss the popup if it is still
                            // showing.
                            studentSwipeDialog = alertDialogBuilder.create();
                            studentSwipeDialog.setCanceledOnTouchOutside(false);
                            final Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
                            TextView student_pop_up_name = popUpView.findViewById(R.id.student_pop_up_name);
                            student_pop_up_name.setTypeface(type);
                            student_pop_up_name.setText(studentDetail.getStudentName());

                            ImageView iv_student = popUpView.findViewById(R.id.iv_student);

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

                            TextView student_swiped = popUpView.findViewById(R.id.student_swiped);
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
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnSubmit.performClick();
                                }
                            }, 1500);


                        } else {
                            // Removing and re-adding moves the student to the end of
                            // unswipedRowItems. If the student was not in the list, remove does
                            // nothing and the add appends them once. A safe hands drop offline is
                            // refused below, and so stays where it is.
                            if (dialogs.isNetworkAvailable() || studentDetail.getSafeHandsTocken() == 0 || !jsonBody.getMode().equalsIgnoreCase("drop")) {
                                unswipedRowItems.remove(studentDetail);
                                unswipedRowItems.add(studentDetail);
                                studentDetail.setIsSwiped(true);
                            }
                            // A one-element array lets this final local be filled after its
                            // declaration.
                            empDetail[0] = studentDetail;
                            // Refreshes the commuters list after the move above.
                            adapterCommuters.notifyDataSetChanged();
                            JSONObject result = new JSONObject();

                            if (dialogs.isNetworkAvailable()) {
                                Utility.showLog("swipe api call ", "<<<<>>>>>");
                                // Online, a safe hands student on a drop route goes through the
                                // token prompt; every other student is sent at once with a popup.
                                if (studentDetail.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                    safeHandsValidationFlow(result, "onlinerfid", rfid, empDetail[0], routeTrackId, alreadySwiped);
                                } else {
                                    // The toast shows before the server answers, and a failed send
                                    // may still store the swipe offline.
                                    Toast.makeText(this, "ATTENDANCE SENT", Toast.LENGTH_LONG).show();
                                    List<StudentDetails> list = new ArrayList<>();
                                    list.add(empDetail[0]);
                                    SwipeAPICall(routeTrackId, list, rfid, alreadySwiped, showDialog);
                                }
                            } else {
                                // offline: safe hands drops need the network, others are stored locally

                                if (studentDetail.getSafeHandsTocken() != 0 && jsonBody.getMode().equalsIgnoreCase("drop")) {
                                    LayoutInflater safeHandsInflater = getLayoutInflater();
                                    final View layout = safeHandsInflater.inflate(R.layout.layout_safehandsalert_toast,
                                            findViewById(R.id.safehands_toast_container));
                                    TextView safeHandsText = layout.findViewById(R.id.safehands_text);
                                    safeHandsText.setText("SAFE HANDS DROP NOT ALLOWED\nCONNECT TO NETWORK");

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
                                    // Nothing is stored or sent for this refused safe hands drop.
                                    return true;
                                } else {
                                    // Offline, the swipe is stored for later and the student is
                                    // recorded at once, without waiting for the location lookup
                                    // that storing needs.
                                    List<StudentDetails> list = new ArrayList<>();
                                    list.add(empDetail[0]);
                                    storeSwipeDataInDB(routeTrackId, list);

                                    dbHelper.insertPresentDetailsInDB(empDetail[0].getId(), "true");

                                    mTabSelected = "ATTENDANCE";
                                    studentDetails.remove(empDetail[0]);
                                    setListOfStudentsForAttandance(Utility.getAttendedList(studentDetails), mTabSelected);
                                    empDetail[0].setIsSwiped(true);
                                    alreadySwiped.add(empDetail[0].getIdentificationId());
                                    Toast.makeText(this, "DATA ARCHIVED OFFLINE", Toast.LENGTH_LONG).show();
                                    if (empDetail[0] != null) {
                                        LayoutInflater inflater = LayoutInflater.from(this);
                                        View popUpView = inflater.inflate(R.layout.dialog_attanded_student, null);
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                        alertDialogBuilder.setView(popUpView);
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

                                        ImageView iv_student = popUpView.findViewById(R.id.iv_student);

                                        iv_studentOffline = popUpView.findViewById(R.id.iv_studentOffline);
                                        iv_studentOffline.setVisibility(View.VISIBLE);


                                        TextView student_pop_up_name = popUpView.findViewById(R.id.student_pop_up_name);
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
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSubmit.performClick();

                                            }
                                        }, 1500);
                                    }
                                    // Clears the field again after 1000 ms and takes focus back
                                    // from the commuters list.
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
                        // The first matching student ends the call.
                        return true;
                    }
                }
            }

            // No driver, helper or student matched, so the invalid-card dialog shows and the field
            // is cleared after 1000 ms.
            LayoutInflater inflater = LayoutInflater.from(this);
            View popUpView = inflater.inflate(R.layout.dialog_invalid_emp, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
            alertDialogBuilder.setView(popUpView);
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
            Typeface type = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
            Typeface type2 = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
            TextView oops_invalid_emp = popUpView.findViewById(R.id.oops_invalid_emp);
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

    /**
     * Nothing runs on connect; requests check isConnected when they need the client.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }
}
