package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.fenlerel.driver.adaptors.CommutersRowAdapter;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.dto.DriverHelperDetails;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.IHomeCustomization;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import org.json.JSONObject;

/**
 * This activity is its own Google API client listener, so connection success and failure callbacks
 * arrive here. It also receives results through IAsyncCaller.
 */
public class RequestDetailActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        IAsyncCaller, IHomeCustomization {

    /**
     * Request codes must stay distinct from each other and from the permission codes below, so
     * that results can be told apart.
     */
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private static int REQUEST_LOCATION_SETTINGS = 3500;
    /**
     * The timers are static, so one set is shared by every instance and outlives any single
     * activity. Each starts as null, so check for null before cancelling it.
     */
    private static Timer updateCoordinatesTimer = null;
    private static Timer offlineCoordinatesTimer = null;
    private static Timer updateOffLineCoordinatesTimer = null;
    private static Timer endTripTriggerTimer = null;

    /**
     * These flags are static, so their state carries over when the activity is recreated.
     */
    private static boolean isStartRouteNotification = false;
    public static boolean isUpdateCoordinatesOn = false;
    private static boolean isEndTripTriggerOn = false;
    public static TextView iv_studentOffline;
    private static boolean isOfflineCoordinatesOn = false;

    private static List<String> speedList;
    public static ArrayList<String> studentIds;
    public static int studentIdsSendingTime;
    /**
     * This is one list shared by every instance and by other classes. Clear it explicitly when
     * stale selections should not carry over.
     */
    public static ArrayList<String> mSelectedStudentIds = new ArrayList<>();
    private static GeofencingClient geofencingClient = null;
    /**
     * Holds JSON keyed by string. It stays null until assigned, so readers must handle null.
     */
    public static HashMap<String, JSONObject> geoFenceData = null;

    private static boolean isClickedForStart = true;

    private Button button, buttonEnd, buttonAttendance;
    private ITMSRestInterface iface = null;
    private String mTabSelected;
    private CommutersRowAdapter adapterCommuters;
    private Toast customToast = null;
    public static JobScheduler jobScheduler;
    private JobInfo jobInfo;
    private Toast safeHandsAlertToast = null;

    private LocationCallback offlineLocationCallback = null;
    private LocationCallback resetLocationCallback = null;

    private static IHomeCustomization iHomeCustomization;
    private BroadcastReceiver mPushBroadcastReceiver;
    private TextView tv_tab_students, tv_tab_attended;
    private LinearLayout lly_row_student;

    Set<String> alreadySwiped;
    private HashMap<String, String> attandedStudentsUrls;
    private ImageView btn_get_students;
    private LinearLayout button_end_layout;
    private ComponentName componentName;
    private DBHelper dbHelper;
    Dialogs dialogs;
    Set<String> gDriverHelperAlreadySwiped;
    protected GoogleApiClient googleApiClient;
    private PendingRowList jsonBody;
    protected LocationRequest locationRequest;
    private BroadcastReceiver mAutoStartEndBroadcastReceiver;
    private Intent mIntentService;
    private LocationSettingsRequest mLocationSettingsRequest;
    private PendingIntent mPendingIntent;
    private SettingsClient mSettingsClient;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;
    protected LocationRequest resetlocationRequest;
    public EditText rfid;
    private ScrollView scrollViewStudents;
    private ArrayList<StudentDetails> selectedStudentItems;
    ArrayList showOffStudents;
    private TextView tv_no_students_found;
    private ArrayList<StudentDetails> unswipedRowItems;
    /**
     * Permission request codes are compared against the code passed back in the permission result.
     */
    private int MY_PERMISSIONS_REQUEST_LOCATION = 320;
    private String startRouteId = "-10";
    private List<StudentDetails> studentDetails = new ArrayList<>();
    private List<String> groutestudentIds = new ArrayList<>();
    private boolean gsendArrivalFlag = false;
    private List<DriverHelperDetails> gdriverHelperDetailsList = new ArrayList<>();
    private FusedLocationProviderClient startRoutelocationClient = null;
    private ArrayList<Geofence> geofenceList = new ArrayList<>();
    private PendingIntent geoFencingPendingIntent = null;
    public AlertDialog studentSwipeDialog = null;
    private int MY_PERMISSIONS_NFC = 543;
    private int nSwipeMode = 1;
    String routeTrackId = "";


    /**
     * The entry point for interacting with the NFC adapter.
     */
    private NfcAdapter nfcDriverAdapter;
    /**
     * The {@link PendingIntent} that is used to intercept NFC adapter intents.
     */
    private PendingIntent nfcIntent;

    /**
     * Returns the static field as last assigned. It is null until something stores an instance,
     * and it is shared across all activity instances.
     */
    public static IHomeCustomization getInstance() {
        return iHomeCustomization;
    }
}
