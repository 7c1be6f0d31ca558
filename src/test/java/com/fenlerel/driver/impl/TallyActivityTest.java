/*
 * Runs the tally screen end to end against the test backend. A logged-in driver starts route
 * "202", and three students are recorded as boarded on that trip through the REST interface. The
 * main screen's tally menu then opens TallyActivity for that route. On it the test swipes one
 * card, selects another row and tallies it, then cancels. It checks the toasts, the rows left, the
 * stored tally flag and that the screen finishes.
 */
package com.fenlerel.driver.impl;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.BlackholeHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The tally of the drop route's students from the menu: RFID swipes, a tallied selection, cancel. */
@RunWith(RobolectricTestRunner.class)
public class TallyActivityTest {

    /**
     * The reader field holds the card number as text, and the Enter key-down event is what submits
     * it as a swipe.
     */
    private static void swipe(EditText reader, String rfid) {
        reader.setText(rfid);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void theBoardedStudentsAreTalliedBySwipeAndSelection() throws Exception {
        BackendServer server = TestSupport.startBackend();
        TestSupport.logIn();
        // The returned trip id is the RouteTrackId that the swipe records below refer to.
        String trip = TestSupport.startTrip("202", "");
        JSONArray boarded = new JSONArray();
        for (String student : new String[] {"101", "102", "103"}) {
            boarded.put(new JSONObject().put("RouteTrackId", trip).put("StudentId", student).put("SwipedTime", "14:35"));
        }
        // Records students 101, 102 and 103 as swiped at 14:35 on that trip, which gives the tally
        // screen three boarded students; the blackhole handler discards the answer.
        new ITMSRestInterface(TestSupport.context()).updateSwipeRecordSYNC(new JSONObject().put("swipeRecords", boarded),
                new BlackholeHttpResponseHandler(), TestSupport.context());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView routes = main.findViewById(R.id.routeListView);
        // The tally menu needs the route list loaded, so the test waits until the list has an
        // adapter.
        await(() -> routes.getAdapter() != null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tally));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The "ID" extra carries the route id "202", not the trip id.
        assertEquals("202", intent.getStringExtra("ID"));
        TallyActivity tally = Robolectric.buildActivity(TallyActivity.class, intent).setup().get();
        LinearLayout rows = tally.findViewById(R.id.lly_row_student);
        // The rows arrive from the backend asynchronously, and three rows match the three boarded
        // students.
        await(() -> rows.getChildCount() == 3);
        assertEquals("Asha Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_student_name)).getText().toString());

        EditText reader = tally.findViewById(R.id.et_rfid_reader);
        // Clicking the first row, Asha's, marks it selected before the swipe.
        rows.getChildAt(0).performClick();
        // Swiping a listed student's card removes that row, so three rows become two. Swiping the
        // same card again finds no row and gives "STUDENT NOT IN THE LIST".
        swipe(reader, "0004512302");
        assertEquals("SWIPE SUCCESS", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getChildCount());
        swipe(reader, "0004512302");
        assertEquals("STUDENT NOT IN THE LIST", ShadowToast.getTextOfLatestToast());

        // The swipe's redraw showed Asha unchecked; only Meera is picked now.
        rows.getChildAt(1).performClick();
        // With a row selected, the tally button is shown.
        View tallyButton = tally.findViewById(R.id.tv_tally);
        assertEquals(View.VISIBLE, tallyButton.getVisibility());
        tallyButton.performClick();
        // Tallying removes only the selected row, so Meera goes and Asha is left at index 0.
        assertEquals(1, rows.getChildCount());
        assertEquals("Asha Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_student_name)).getText().toString());
        // Cancel stores "TALLIED" under Constants.TALLY in shared preferences and finishes the
        // screen.
        tally.findViewById(R.id.tv_cancel_tally).performClick();
        assertEquals("TALLIED", Utility.getSharedPrefStringData(tally, Constants.TALLY));
        assertTrue(tally.isFinishing());
        server.stop();
    }
}
