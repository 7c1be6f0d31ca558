/*
 * Exercises the trip screen, RequestDetailActivity, through a TripScreen helper that is built
 * fresh for each test and closed after it. The tests cover starting and ending a route, card
 * swipes sent online or stored in DBHelper while offline and sent later, safe-hands tokens on drop
 * routes, and attendance by selection. They also cover coordinate uploads from MyService and from
 * location moves, push commands that start or stop a route and are acknowledged, and stop-point
 * capture in UnNamedStopPointActivity. Assertions read the request bodies trip.server recorded per
 * path, the local database tables, shared preferences, toasts and dialogs. Some tests set static
 * fields before acting.
 */
package com.fenlerel.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.DBHelper;
import com.fenlerel.driver.utils.MyService;
import com.fenlerel.driver.utils.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestDetailActivityTest {
    private TripScreen trip;

    @Before
    public void setUp() throws Exception {
        // A new helper for every test, so recorded requests and stored state from one test are not
        // read by the next.
        trip = new TripScreen();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed.
        trip.close();
    }

    @Test
    public void startRouteStoresTheTrackIdAndTrackingRunsOnReopen() throws Exception {
        // Opens the pick-up route, which has not been started yet; R.id.button is the start
        // button.
        RequestDetailActivity screen = trip.open(trip.routeIntent(TripScreen.PICKUP));
        screen.findViewById(R.id.button).performClick();
        // Starting the route finishes the screen.
        trip.await(screen::isFinishing);
        List<JsonObject> started = trip.server.received("/startRoute");
        // The start request carries the route's Id, 201.
        assertEquals("201", started.get(0).get("Id").getAsString());
        // The track id 5001 returned by the server is stored under the pick-up route.
        assertEquals("5001", trip.trackId(TripScreen.PICKUP));

        // Reopening a route that has a stored track id starts MyService; the started service is
        // read from the application's shadow.
        trip.open(trip.routeIntent(TripScreen.PICKUP));
        Intent service = shadowOf(trip.app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void startWithoutAFixStopsItsLocationUpdatesWhenTheScreenCloses() throws Exception {
        // The controller is kept so the test can destroy the screen later.
        ActivityController<RequestDetailActivity> screen = Robolectric.buildActivity(RequestDetailActivity.class, trip.routeIntent(TripScreen.PICKUP)).setup();
        // Clears the last fixes after setup, so the start click below finds no fix.
        ShadowLocationManager location = noFix();
        // Counts the GPS listeners before the click, so the check after destroy compares against
        // this number instead of assuming zero.
        int listening = location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        screen.get().findViewById(R.id.button).performClick();
        // Idling the main looper lets the click's posted work run and show its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fetching Location.", ShadowToast.getTextOfLatestToast());
        screen.destroy();
        // Destroying the screen must remove the GPS listener that the click registered, leaving
        // the count where it started.
        assertEquals(listening, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** Forgets every provider's last fix, as on a device that has none yet. */
    private ShadowLocationManager noFix() {
        LocationManager manager = (LocationManager) trip.app.getSystemService(Context.LOCATION_SERVICE);
        // A null last location for every provider that the manager reports.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        return shadowOf(manager);
    }

    @Test
    public void studentSwipeOnlineIsRecordedByTheServer() throws Exception {
        // inTrip returns a screen whose route is already started, with track id 5001.
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        trip.swipe(screen, "0004512301");
        // The swipe is sent asynchronously, so the test polls until the server has recorded it.
        trip.await(() -> !trip.server.received("/attendeeSwiped").isEmpty());
        // The body holds an array of swipe records; the first one is the swipe just made.
        JsonObject record = trip.server.received("/attendeeSwiped").get(0).getAsJsonArray("swipeRecords").get(0).getAsJsonObject();
        assertEquals("101", record.get("StudentId").getAsString());
        assertEquals("5001", record.get("RouteTrackId").getAsString());
    }

    @Test
    public void studentSwipeOfflineIsStoredThenSentWithTheNextSwipe() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // While offline, the swipe goes to the local table instead of the server.
        trip.online(false);
        trip.swipe(screen, "0004512301");
        DBHelper db = new DBHelper(trip.app);
        // Exactly one stored row, and no request reached the server.
        trip.await(() -> db.getSwipedDetailsFromDB().length() == 1);
        assertTrue(trip.server.received("/attendeeSwiped").isEmpty());

        trip.online(true);
        // The next swipe made online also carries the stored record: the stored 101 comes first,
        // then the new 102.
        trip.swipe(screen, "0004512302");
        trip.await(() -> !trip.server.received("/attendeeSwiped").isEmpty());
        JsonArray records = trip.server.received("/attendeeSwiped").get(0).getAsJsonArray("swipeRecords");
        assertEquals("101", records.get(0).getAsJsonObject().get("StudentId").getAsString());
        assertEquals("102", records.get(1).getAsJsonObject().get("StudentId").getAsString());
        // Once sent, the stored row is removed from the local table.
        trip.await(() -> db.getSwipedDetailsFromDB().length() == 0);
    }

    @Test
    public void swipeWithoutLocationPermissionClosesItsProgressDialog() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // The permission is denied after the screen is open, so only the swipe's own location
        // request meets the denial.
        shadowOf(trip.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        trip.swipe(screen, "0004512301");
        // The latest dialog is the progress dialog the swipe opened; it has to be dismissed
        // instead of left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void swipeWithoutAFixClosesItsProgressDialog() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // With no last fix, the swipe cannot get a location, and its progress dialog must still
        // close.
        noFix();
        trip.swipe(screen, "0004512301");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void swipeStoredOfflineWhileAnotherIsSentIsKept() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        DBHelper db = new DBHelper(trip.app);
        // The stand-in answers under its own lock, so holding it keeps the first swipe in flight.
        synchronized (trip.server) {
            // This first swipe's request cannot be answered while the lock is held.
            trip.swipe(screen, "0004512301");
            trip.online(false);
            // Made offline while the first swipe is still in flight, so it goes to the local
            // table.
            trip.swipe(screen, "0004512302");
            trip.await(() -> db.getSwipedDetailsFromDB().length() == 1);
        }
        // Once the lock is released, the first swipe completes and shows its success toast.
        trip.await(() -> "Successfully Validated Online".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, db.getSwipedDetailsFromDB().length());
        // Completing the first swipe must not clear the row stored meanwhile; the one row left is
        // student 102's.
        assertEquals("102", db.getSwipedDetailsFromDB().getJSONObject(0).getString("StudentId"));
    }

    @Test
    public void helperSwipeIsRecorded() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // The test expects this swipe to be treated as a helper, not a student: it goes to
        // /driverAttendeeSwiped, and helper 31 is stored locally.
        trip.swipe(screen, "0009900031");
        trip.await(() -> !trip.server.received("/driverAttendeeSwiped").isEmpty());
        JsonObject body = trip.server.received("/driverAttendeeSwiped").get(0);
        assertEquals("0009900031", body.getAsJsonArray("IdentificationId").get(0).getAsString());
        assertEquals("31", new DBHelper(trip.app).getHelperDetailsFromDB().get(0).getId());
    }

    @Test
    public void safeHandsTokenWrongThenRight() throws Exception {
        // On the drop route this student's swipe asks for a safe-hands token before anything is
        // sent.
        RequestDetailActivity screen = trip.inTrip(TripScreen.DROP);
        trip.swipe(screen, "0004512301");
        // The wrong token yields an approval record with IsApproved false, and no swipe is sent.
        submitToken("1111");
        trip.await(() -> trip.server.received("/SetSafeHandsTockenApproval").size() == 1);
        assertFalse(trip.server.received("/SetSafeHandsTockenApproval").get(0).get("IsApproved").getAsBoolean());
        assertTrue(trip.server.received("/attendeeSwiped").isEmpty());

        trip.swipe(screen, "0004512301");
        // With the token the test expects the server to accept, the second approval record is true
        // and the swipe is sent.
        submitToken("4821");
        trip.await(() -> !trip.server.received("/attendeeSwiped").isEmpty());
        assertTrue(trip.server.received("/SetSafeHandsTockenApproval").get(1).get("IsApproved").getAsBoolean());
    }

    @Test
    public void safeHandsDropOfflineIsRefusedWithAWarningAndLeftUnswiped() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.DROP);
        // Offline on a drop route, the safe-hands swipe is refused.
        trip.online(false);
        trip.swipe(screen, "0004512301");
        // The warning is a toast with a custom view, so its text is read from a view inside that
        // toast.
        TextView warning = ShadowToast.getLatestToast().getView().findViewById(R.id.safehands_text);
        assertEquals("SAFE HANDS DROP NOT ALLOWED\nCONNECT TO NETWORK", warning.getText().toString());
        ListView students = screen.findViewById(R.id.commutersListView);
        // The refused student is still the first row of the commuter list.
        assertEquals("101", ((StudentDetails) students.getAdapter().getItem(0)).getId());
    }

    private void submitToken(String token) {
        // Uses the most recent alert dialog, which is the token prompt the swipe opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.safe_hands_token)).setText(token);
        // Presses the positive button, then idles the main looper so the click's handlers run
        // before the test goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attendanceBySelection() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // Selecting the first student of the first pick-up point shows the attendance button.
        attendanceRows(screen).getChildAt(0).findViewById(R.id.lly_item_main).performClick();
        Button attendance = screen.findViewById(R.id.buttonAttendance);
        assertEquals(View.VISIBLE, attendance.getVisibility());
        attendance.performClick();
        trip.await(() -> !trip.server.received("/attendeeSwiped").isEmpty());
        JsonArray records = trip.server.received("/attendeeSwiped").get(0).getAsJsonArray("swipeRecords");
        // Only the one selected student is sent.
        assertEquals(1, records.size());
        assertEquals("101", records.get(0).getAsJsonObject().get("StudentId").getAsString());
    }

    @Test
    public void commuterRowsShowTheirOwnAreaStrikeAndTickWhenRecycled() throws Exception {
        // This static flag is set to true here; ReviewPointsTest sets it to false before each of
        // its tests.
        Constants.KEY_VERSION_CHECKER = true;
        Intent intent = trip.routeIntent(TripScreen.PICKUP);
        // With the language code set to Hindi, the pick-up area is expected in the Hindi text
        // asserted below.
        Utility.setSharedPrefStringData(trip.app, Constants.LANG_CODE, "hi");
        JSONArray students = new JSONObject(intent.getStringExtra("data")).getJSONArray("StudentDetails");
        // Only the first student is marked isShowOff, so any strike-through belongs to that row
        // alone.
        students.getJSONObject(0).put("isShowOff", true);
        RequestDetailActivity screen = trip.open(TripScreen.withRoute(intent, "StudentDetails", students));
        ListView list = screen.findViewById(R.id.commutersListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("लेक रोड", ((TextView) row.findViewById(R.id.custom_text_employee_pickup_point)).getText().toString());
        // Selects the first student through its row.
        row.findViewById(R.id.lly_item_main).performClick();
        // Reuses the same row view for the second student, whose name must carry no strike-through
        // flag left over from the first.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(0, ((TextView) row.findViewById(R.id.custom_text_employee_name)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        row = list.getAdapter().getView(0, row, list);
        // Back on the first student, the checkbox is still ticked, so the selection has to come
        // from the adapter's data and not from the view.
        assertTrue(((CheckBox) row.findViewById(R.id.cb_selected_item)).isChecked());
        row.findViewById(R.id.lly_item_main).performClick();
        // Clicking the only selected student again deselects them, and with nothing selected the
        // attendance button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.buttonAttendance).getVisibility());
    }

    @Test
    public void failedBulkAttendanceStoresEveryStudent() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        LinearLayout rows = attendanceRows(screen);
        rows.getChildAt(0).findViewById(R.id.lly_item_main).performClick();
        rows.getChildAt(1).findViewById(R.id.lly_item_main).performClick();
        // With the server stopped, the attendance request fails.
        trip.server.stop();
        screen.findViewById(R.id.buttonAttendance).performClick();
        DBHelper db = new DBHelper(trip.app);
        trip.await(() -> db.getSwipedDetailsFromDB().length() > 0);
        // Both selected students go to the swiped table and to the present table.
        assertEquals(2, db.getSwipedDetailsFromDB().length());
        assertEquals(2, db.getPresentDetailsFromDB().size());
    }

    /** Opens the attendance tab; its rows are the pick-up points, each with its students. */
    private LinearLayout attendanceRows(RequestDetailActivity screen) {
        // The rows exist only after the attendance tab has been opened.
        screen.findViewById(R.id.tv_tab_attended).performClick();
        return screen.findViewById(R.id.lly_row_student);
    }

    @Test
    public void liveTrackingReachesUpdateCoordinates() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        // Starts MyService with the STARTFOREGROUND action and delivers one start command, as the
        // platform would.
        Robolectric.buildService(MyService.class, new Intent().setAction("STARTFOREGROUND")).create().startCommand(0, 1);
        trip.await(() -> !trip.server.received("/updateCoordinates").isEmpty());
        JsonObject body = trip.server.received("/updateCoordinates").get(0);
        assertEquals("5001", body.get("RouteTrackId").getAsString());
        // The first coordinate is the latitude the test expects from the current fix, compared
        // within 1e-6.
        assertEquals(12.9602, body.getAsJsonArray("coordinates").get(0).getAsDouble(), 1e-6);
    }

    @Test
    public void arrivalAlertTurnSendsTheStudentIdsAndKeepsTheUnswipedOnes() throws Exception {
        RequestDetailActivity screen = trip.inTrip(TripScreen.PICKUP);
        // Student 101 is swiped before the service runs.
        trip.swipe(screen, "0004512301");
        trip.await(() -> !trip.server.received("/attendeeSwiped").isEmpty());
        // A static the test sets before starting the service; the test then expects the next
        // upload to carry the arrival alert.
        RequestDetailActivity.studentIdsSendingTime = 30000;
        Robolectric.buildService(MyService.class, new Intent().setAction("STARTFOREGROUND")).create().startCommand(0, 1);
        trip.await(() -> !trip.server.received("/updateCoordinates").isEmpty());
        JsonObject body = trip.server.received("/updateCoordinates").get(0);
        assertTrue(body.get("SendArrivalAlert").getAsBoolean());
        // All three student ids are sent with the alert.
        assertEquals(3, body.getAsJsonArray("StudentIds").size());
        // Afterwards the preference keeps only 102 and 103, the students not yet swiped.
        trip.await(() -> "102,103".equals(Utility.getSharedPrefStringData(trip.app, "STUDENT_IDS")));
    }

    @Test
    public void offlineCoordinatesAreFlushedInBatches() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        // 102 moves, i = 0 to 101, each 1e-5 further north, so every fix differs from the last.
        for (int i = 0; i <= 101; i++) {
            trip.moveTo(12.9602 + i * 1e-5, 77.5801);
        }
        trip.await(() -> !trip.server.received("/updateOfflineCordinatesData").isEmpty());
        JsonObject body = trip.server.received("/updateOfflineCordinatesData").get(0);
        assertEquals("5001", body.get("RouteTrackId").getAsString());
        // At least 100 points go out in one batch, and at least 100 local rows are then marked
        // SENT.
        assertTrue(body.getAsJsonArray("OfflineCordinatesData").size() >= 100);
        trip.await(() -> new DBHelper(trip.app).getSelectedOfflineCoordinatesDetailsFromDB("SENT").length() >= 100);
    }

    @Test
    public void reopenedTripStoresEachOfflinePointOnceUntilEndTripStopsTheRoute() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        // A second screen for the route that is already in the trip, so two instances are open at
        // once.
        RequestDetailActivity screen = trip.open(trip.routeIntent(TripScreen.PICKUP));
        DBHelper db = new DBHelper(trip.app);
        int rows = db.getOfflineCoordinatesDetailsFromDB().length();
        trip.online(false);
        trip.moveTo(12.9612, 77.5801);
        // One offline move adds exactly one row, even with two screens open.
        assertEquals(rows + 1, db.getOfflineCoordinatesDetailsFromDB().length());

        trip.online(true);
        // The end button asks for confirmation, and the test presses the dialog's positive button.
        screen.findViewById(R.id.buttonEnd).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        trip.await(screen::isFinishing);
        assertEquals("5001", trip.server.received("/stopRoute").get(0).get("RouteTrackId").getAsString());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Ending the trip clears the stored track id.
        assertNull(trip.trackId(TripScreen.PICKUP));
        rows = db.getOfflineCoordinatesDetailsFromDB().length();
        trip.moveTo(12.9622, 77.5801);
        // Once the route is stopped, a further move stores no offline row.
        assertEquals(rows, db.getOfflineCoordinatesDetailsFromDB().length());
    }

    @Test
    public void endTripDueWhileOfflineShowsTheNetworkError() throws Exception {
        RequestDetailActivity screen = trip.open(trip.routeIntent(TripScreen.PICKUP));
        screen.findViewById(R.id.button).performClick();
        trip.await(screen::isFinishing);
        // Started three hours ago by the hour of the day (0 would mean no start).
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, at hour 15 this stores 12, at hour 1 it stores -2, and at hour 3 it stores
        // -1 instead of 0.
        trip.app.getSharedPreferences(trip.app.getString(R.string.sharedPref), 0).edit().putInt("startHr", hour == 3 ? -1 : hour - 3).apply();
        Intent intent = trip.routeIntent(TripScreen.PICKUP);
        trip.online(false);
        // Reopening offline, with the trip long underway, is expected to show the network error
        // dialog.
        trip.open(intent);
        // That dialog is recognised by its R.id.oops view.
        trip.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.oops) != null);
    }

    @Test
    public void startPushStartsTheOpenRouteAndIsAcknowledged() throws Exception {
        RequestDetailActivity screen = trip.open(trip.routeIntent(TripScreen.PICKUP));
        // A push that starts the open route; record 11 must come back in the acknowledgement.
        TestSupport.push("command", "forcestart", "recordId", "11");
        trip.await(() -> !trip.server.received("/ackDriverPush").isEmpty());
        assertEquals("201", trip.server.received("/startRoute").get(0).get("Id").getAsString());
        assertAcknowledged(11);
        // After the start, the screen sends the driver to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startPushRefusedByTheServerIsAcknowledgedAndReturnsToTheRouteList() throws Exception {
        // The route Id is set to 299; the test expects the server to refuse starting it.
        RequestDetailActivity screen = trip.open(TripScreen.withRoute(trip.routeIntent(TripScreen.PICKUP), "Id", "299"));
        TestSupport.push("command", "forcestart", "recordId", "13");
        trip.await(() -> !trip.server.received("/ackDriverPush").isEmpty());
        // The refusal is acknowledged with status FAILED, and the screen still returns to the
        // route list.
        assertEquals("FAILED", trip.server.received("/ackDriverPush").get(0).getAsJsonObject("ResponseData").get("Status").getAsString());
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopPushEndsTheRouteInTripAndIsAcknowledged() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        // A sticky intent with battery level 80 of scale 100, which any receiver registered for it
        // afterwards gets at once.
        trip.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        TestSupport.push("command", "forcestop", "recordId", "12");
        trip.await(() -> !trip.server.received("/ackDriverPush").isEmpty());
        // Exactly one stop request is sent, for the trip's track id.
        assertEquals(1, trip.server.received("/stopRoute").size());
        assertEquals("5001", trip.server.received("/stopRoute").get(0).get("RouteTrackId").getAsString());
        assertAcknowledged(12);
    }

    private void assertAcknowledged(int recordId) {
        // Reads only the first acknowledgement, which these tests expect to be the one and only
        // push.
        JsonObject ack = trip.server.received("/ackDriverPush").get(0);
        assertEquals(recordId, ack.get("RecordId").getAsInt());
        assertEquals("SUCCESS", ack.getAsJsonObject("ResponseData").get("Status").getAsString());
    }

    @Test
    public void passingTheSchoolGateStartsTheRoute() throws Exception {
        // The route's start time is the current hour and minute, so the start is due now.
        Intent intent = TripScreen.withRoute(trip.routeIntent(TripScreen.PICKUP), "RouteStartTime",
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        trip.open(intent);
        trip.moveTo(12.9719, 77.5949);
        // The test expects these two fixes to count as passing the gate, which starts the route by
        // itself.
        trip.moveTo(12.9698, 77.5946);
        trip.await(() -> !trip.server.received("/startRoute").isEmpty());
        trip.await(() -> "5001".equals(trip.trackId(TripScreen.PICKUP)));
    }

    @Test
    public void stopPointMarkedFromTheMenu() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        Intent intent = trip.routeIntent(TripScreen.PICKUP);
        JSONObject route = new JSONObject(intent.getStringExtra("data"));
        // Empties the coordinates of the route's second pick-up point.
        route.getJSONArray("PickUpPoints").getJSONObject(1).put("coordinates", new JSONArray());
        RequestDetailActivity screen = trip.open(TripScreen.withRoute(intent, "PickUpPoints", route.getJSONArray("PickUpPoints")));
        shadowOf(screen).clickMenuItem(R.id.drop_pickup);
        ListView points = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.pickup_points_list);
        // The dialog lists exactly one point: the one whose coordinates were emptied.
        assertEquals(1, points.getAdapter().getCount());
        // Clicking the row's time view sends that point's name to /updatePickupPoint.
        points.getAdapter().getView(0, null, points).findViewById(R.id.custom_text_employee_pickup_time).performClick();
        trip.await(() -> !trip.server.received("/updatePickupPoint").isEmpty());
        assertEquals("Temple Gate", trip.server.received("/updatePickupPoint").get(0).get("PickPoint").getAsString());
    }

    @Test
    public void unnamedStopPointCapturedFromTheMenu() throws Exception {
        trip.inTrip(TripScreen.PICKUP);
        // With CaptureUnNamedStopPoints true, the same menu item opens the capture screen instead
        // of a dialog.
        RequestDetailActivity screen = trip.open(TripScreen.withRoute(trip.routeIntent(TripScreen.PICKUP), "CaptureUnNamedStopPoints", true));
        shadowOf(screen).clickMenuItem(R.id.drop_pickup);
        Intent stops = shadowOf(screen).getNextStartedActivity();
        UnNamedStopPointActivity capture = Robolectric.buildActivity(UnNamedStopPointActivity.class, stops).setup().get();
        // A long click captures the point, and the request carries the route's RouteDetailsId.
        capture.findViewById(R.id.addpointtext).performLongClick();
        trip.await(() -> !trip.server.received("/captureUnNamedStopPoint").isEmpty());
        assertEquals("201", trip.server.received("/captureUnNamedStopPoint").get(0).get("RouteDetailsId").getAsString());
    }

    /** The stop-point capture screen as the trip screen's menu opens it for the pick-up route. */
    private UnNamedStopPointActivity openStopPointCapture() {
        // Builds the intent directly, with the same RouteDetailsId the menu passes.
        Intent stops = new Intent(trip.app, UnNamedStopPointActivity.class).putExtra("RouteDetailsId", "201");
        return Robolectric.buildActivity(UnNamedStopPointActivity.class, stops).setup().get();
    }

    @Test
    public void unnamedStopPointAsksAgainForTheLocationOnceDenied() throws Exception {
        shadowOf(trip.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The rationale flag is true, so the screen is expected to ask for the permission again.
        shadowOf(trip.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        UnNamedStopPointActivity capture = openStopPointCapture();
        capture.findViewById(R.id.addpointtext).performLongClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        // A missing request maps to null, so the assertion fails with a message instead of a
        // NullPointerException.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked == null ? null : asked.requestedPermissions[0]);
    }

    /** The platform geocoder: an address for the first fix it is asked about, then its service out of reach. */
    @Implements(Geocoder.class)
    public static class GeocoderLosingItsService {
        /**
         * Static, so it counts calls across every Geocoder the shadow stands in for; tests reset
         * it first.
         */
        static int asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // The post-increment makes the first call, at 0, return the address, and every later
            // call throw.
            if (asked++ > 0) throw new IOException("geocoding service unreachable");
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Lake Road");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderLosingItsService.class)
    public void unnamedStopPointWithoutAnAddressSendsNoEarlierOne() throws Exception {
        // Reset before use, because the static keeps its count from any earlier use.
        GeocoderLosingItsService.asked = 0;
        View point = openStopPointCapture().findViewById(R.id.addpointtext);
        // The first capture gets the geocoded address.
        point.performLongClick();
        trip.await(() -> trip.server.received("/captureUnNamedStopPoint").size() == 1);
        // Moves to a new fix, so the second capture asks the geocoder again, and that call throws.
        trip.moveTo(12.9650, 77.5850);
        // the same button, back 20 s after a capture
        point.performLongClick();
        trip.await(() -> trip.server.received("/captureUnNamedStopPoint").size() == 2);
        List<JsonObject> sent = trip.server.received("/captureUnNamedStopPoint");
        assertEquals("12 Lake Road", sent.get(0).getAsJsonObject("PlaceInfo").get("address").getAsString());
        // The second capture must carry no PlaceInfo at all, not the address from the first.
        assertNull(sent.get(1).get("PlaceInfo"));
    }
}
