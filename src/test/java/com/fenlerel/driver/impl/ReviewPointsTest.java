/*
 * Drives a review-mode route: log in, open the route list's third entry to reach the points
 * screen, and pick a point into the confirm screen. From there the tests mark present and absent
 * students, check the preview dialog and send the review to /insertRouteReviewPoints. The bodies
 * the backend rule records are compared exactly, or field by field, after a point from the list
 * and after one added by name. Other tests submit present students in two rounds, and retry a
 * review refused for a bad token. The version flag is reset before each test because it is a
 * static that RequestDetailActivityTest sets to true.
 */
package com.fenlerel.driver.impl;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A review-mode route: a picked point (present and absent students) and an added one (a new student) sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPointsTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // Static, so it is set again before every test instead of relying on an earlier value.
        Constants.KEY_VERSION_CHECKER = false;
    }

    /**
     * Builds the row's view with no view to recycle and clicks its checkbox; the click's listener,
     * not the list's own layout, records the tick.
     */
    private static void tickStudent(ConformReviewPointActivity review, int row) {
        ListView list = review.findViewById(R.id.review_listView_student);
        list.getAdapter().getView(row, null, list).findViewById(R.id.students_checkBox).performClick();
    }

    /** The review-mode route's points screen, opened from the route list after the login. */
    private static ReviewPointsActivity openPoints() throws Exception {
        TestSupport.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView routes = main.findViewById(R.id.routeListView);
        // Three routes confirm the login and the list load have finished.
        await(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == 3);
        // Position 2, the third route, is the review-mode one.
        routes.performItemClick(null, 2, 2);
        return Robolectric.buildActivity(ReviewPointsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The review of the points screen's first point, on its present/absent/next screen. */
    private static ConformReviewPointActivity reviewFirstPoint(ReviewPointsActivity points) {
        ((ListView) points.findViewById(R.id.review_listView)).performItemClick(null, 0, 0);
        Intent picked = shadowOf(points).getNextStartedActivity();
        ConformReviewPointActivity review = Robolectric.buildActivity(ConformReviewPointActivity.class, picked).setup().get();
        // A long click on the point button starts the review of that point.
        review.findViewById(R.id.rlly_point_button).performLongClick();
        return review;
    }

    @Test
    public void aPickedPointAndANewOneAreReviewedAndSent() throws Exception {
        ReviewPointsActivity points = openPoints();
        ConformReviewPointActivity review = reviewFirstPoint(points);
        review.findViewById(R.id.bt_present).performClick();
        // Row 0 of the present list, then below row 0 of the absent list, so two different
        // students are marked.
        tickStudent(review, 0);
        review.findViewById(R.id.tv_summit_points_students).performClick();
        review.findViewById(R.id.bt_absent).performClick();
        tickStudent(review, 0);
        review.findViewById(R.id.tv_summit_absents_students).performClick();
        review.findViewById(R.id.bt_next).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // Names and their marks are paired line by line, each followed by a blank line.
        assertEquals("Asha Rao\n\nKaran Shah\n\n", ((TextView) preview.findViewById(R.id.tv_st_name)).getText().toString());
        assertEquals("P\n\nAB\n\n", ((TextView) preview.findViewById(R.id.tv_ispresent)).getText().toString());
        preview.findViewById(R.id.bt_ok).performClick();
        ConformReviewPointActivity submitted = review;
        // The screen starts the next activity once the server has accepted the review.
        await(() -> shadowOf(submitted).peekNextStartedActivity() != null);
        // Compared as whole text, so field order and types matter: Coordinates is the string "[]",
        // not an array.
        assertEquals("{\"StudentDetails\":[{\"Name\":\"Asha Rao\",\"IsPresent\":true,\"EntryType\":\"EXIST\",\"Id\":\"101\","
                + "\"AdmissionNumber\":\"GV-0101\",\"RollNo\":\"14\",\"Standard\":\"5\",\"ClassId\":\"C5\",\"Section\":\"A\"},"
                + "{\"Name\":\"Karan Shah\",\"IsPresent\":false,\"EntryType\":\"EXIST\",\"Id\":\"102\",\"AdmissionNumber\":\"GV-0102\","
                + "\"RollNo\":\"3\",\"Standard\":\"6\",\"ClassId\":\"C6\",\"Section\":\"B\"}],\"ReviewPoint\":\"Hill View Corner\","
                + "\"PointEntryType\":\"EXISTING\",\"Coordinates\":\"[]\",\"RouteDetailsId\":\"203\",\"Mode\":\"pickup\",\"RouteNo\":\"R-9\"}",
                server.received("/insertRouteReviewPoints").get(0).toString());

        // Back on the points, the reviewed one is gone; a new one is added by name.
        points = Robolectric.buildActivity(ReviewPointsActivity.class, shadowOf(review).getNextStartedActivity()).setup().get();
        // The reviewed point no longer appears on the points screen.
        assertEquals(0, ((ListView) points.findViewById(R.id.review_listView)).getCount());
        ((EditText) points.findViewById(R.id.et_add_new)).setText("Park Gate");
        // Adding a point by name opens its confirm screen directly.
        points.findViewById(R.id.iv_add_new).performClick();
        review = Robolectric.buildActivity(ConformReviewPointActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
        review.findViewById(R.id.rlly_point_button).performLongClick();
        review.findViewById(R.id.bt_present).performClick();
        review.findViewById(R.id.iv_add_new_student).performClick();
        Dialog newStudent = ShadowDialog.getLatestDialog();
        ((EditText) newStudent.findViewById(R.id.et_name)).setText("Nisha Pai");
        // The dialog's yes button adds the typed student to the present list.
        newStudent.findViewById(R.id.bt_yes).performClick();
        review.findViewById(R.id.tv_summit_points_students).performClick();
        review.findViewById(R.id.bt_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The second request recorded is the review of the new point.
        await(() -> server.received("/insertRouteReviewPoints").size() == 2);
        JsonObject sent = server.received("/insertRouteReviewPoints").get(1);
        assertEquals("Park Gate", sent.get("ReviewPoint").getAsString());
        assertEquals("NEW", sent.get("PointEntryType").getAsString());
        assertEquals("Nisha Pai", sent.getAsJsonArray("StudentDetails").get(0).getAsJsonObject().get("Name").getAsString());
    }

    @Test
    public void presentStudentsSubmittedInTwoRoundsAreAllSent() throws Exception {
        ConformReviewPointActivity review = reviewFirstPoint(openPoints());
        // Each round ticks row 0 and submits; both rounds have to end up in the single request.
        for (int round = 0; round < 2; round++) {
            review.findViewById(R.id.bt_present).performClick();
            tickStudent(review, 0);
            review.findViewById(R.id.tv_summit_points_students).performClick();
        }
        review.findViewById(R.id.bt_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        await(() -> server.received("/insertRouteReviewPoints").size() == 1);
        JsonArray sent = server.received("/insertRouteReviewPoints").get(0).getAsJsonArray("StudentDetails");
        // Both students are sent, with Asha Rao first.
        assertEquals(2, sent.size());
        assertEquals("Asha Rao", sent.get(0).getAsJsonObject().get("Name").getAsString());
    }

    @Test
    public void aReviewTheServerRefusesIsReportedAndSentAgainWithOk() throws Exception {
        ConformReviewPointActivity review = reviewFirstPoint(openPoints());
        review.findViewById(R.id.bt_present).performClick();
        tickStudent(review, 0);
        review.findViewById(R.id.tv_summit_points_students).performClick();
        review.findViewById(R.id.bt_next).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        String token = Utility.getSharedPrefStringData(review, Constants.TOKEN);
        // The changed token makes the server refuse the submit.
        Utility.setSharedPrefStringData(review, Constants.TOKEN, "expired");
        // Cleared, so the wait below only sees a toast raised by this submit.
        ShadowToast.reset();
        preview.findViewById(R.id.bt_ok).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("SUBMIT FAILED ! Please Try Again..", ShadowToast.getTextOfLatestToast());
        // After the refusal, the preview stays open so OK can be pressed again.
        assertTrue(preview.isShowing());

        // Restores the saved token before retrying from the same dialog.
        Utility.setSharedPrefStringData(review, Constants.TOKEN, token);
        preview.findViewById(R.id.bt_ok).performClick();
        await(() -> shadowOf(review).peekNextStartedActivity() != null);
        // The retry succeeds and moves on to the next screen.
        assertEquals("SUCCESSFULLY SUBMITTED !", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", server.received("/insertRouteReviewPoints").get(0).getAsJsonArray("StudentDetails")
                .get(0).getAsJsonObject().get("Name").getAsString());
    }
}
