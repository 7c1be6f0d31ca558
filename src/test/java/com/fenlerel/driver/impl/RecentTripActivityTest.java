/*
 * Drives the recent-trips screen, reached through the main screen's menu, against the backend rule
 * that each test gets. The first test opens the screen while it is still empty. It then starts and
 * stops a trip through ITMSRestInterface and opens the screen a second time, expecting one row
 * with its formatted day and time. The second test stores a forged token and expects the screen to
 * finish, log in again and send the driver back to MainActivity. The login in setUp must run
 * before any screen opens, because every screen reads the stored token.
 */
package com.fenlerel.driver.impl;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.dto.DateAndTimeInfo;
import com.fenlerel.driver.dto.RecentTripRowList;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The recent trips from the menu: none yet, a closed trip, a refused token. */
@RunWith(RobolectricTestRunner.class)
public class RecentTripActivityTest {

    /**
     * JUnit requires a rule field to be public; the rule wraps every test in this class.
     */
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the refused-token test replaces a token that has already been
        // stored.
        TestSupport.logIn();
    }

    /**
     * Goes through MainActivity's menu handler, so the intent carries whatever extras the main
     * screen adds. The intent is read back from the main activity's shadow and replayed with
     * setup(), which runs create, start and resume.
     */
    private static RecentTripActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recent_trips));
        return Robolectric.buildActivity(RecentTripActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails here instead of in an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aClosedTripIsListedWithItsDayAndTime() throws Exception {
        // This first instance only has to reach its empty state; it then serves as the Context for
        // the REST call below.
        RecentTripActivity none = open();
        await(() -> none.findViewById(R.id.text_no_task) != null);

        // The Z pattern letter writes the offset without a colon, such as +0000.
        DateTimeFormatter app = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        // Built in the system zone, so the screen shows the same 14 o'clock hour when it formats
        // the trip in that zone.
        ZonedDateTime start = ZonedDateTime.of(2025, 3, 4, 14, 31, 5, 0, ZoneId.systemDefault());
        String trip = TestSupport.startTrip("202", start.format(app));
        // The stop carries the track id returned by startTrip and an end time 70 minutes after the
        // start.
        JSONObject stop = new JSONObject().put("RouteTrackId", trip).put("EndTime", start.plusMinutes(70).format(app));
        // A one-element array lets the anonymous handler write a value the lambda below can read;
        // it stays 0 until a response arrives.
        int[] stopped = new int[1];
        // A failure stores its status too, but any status other than 200 never satisfies the wait
        // below.
        new ITMSRestInterface(none).stopRoute(stop, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                stopped[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                stopped[0] = statusCode;
            }
        }, none);
        await(() -> stopped[0] == 200);

        // A fresh instance, so the list is loaded after the trip was closed.
        ListView list = open().findViewById(R.id.RecentTripListView);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Green Valley School", text(row, R.id.custom_text_startPoint));
        // Day and month are joined with no space, yet the expected text reads "4 Mar", so one of
        // those two fields carries its own separating space.
        assertEquals("Tuesday 4 Mar Afternoon", text(row, R.id.history_dropped_weekday) + " " + text(row, R.id.history_dropped_day)
                + text(row, R.id.history_dropped_month) + " " + text(row, R.id.history_dropped_time));
        DateAndTimeInfo time = ((RecentTripRowList) list.getAdapter().getItem(0)).getDateAndTimeInfo();
        // Hour and minute are joined directly, so the leading spaces and the " : " separator come
        // from the fields' own text, with the 24-hour value 14 paired with PM.
        assertEquals("  14 : 31 PM", time.getHour() + time.getMin() + " " + time.getZone());
    }

    @Test
    public void aRefusedTokenLogsInAgainAndReturnsToTheStart() throws Exception {
        Utility.setSharedPrefStringData(TestSupport.context(), Constants.TOKEN, "forged");
        RecentTripActivity recent = open();
        // The screen finishes itself once the backend refuses the forged token.
        await(recent::isFinishing);
        Intent start = shadowOf(recent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The login that follows the refusal stores a new token in place of the forged one.
        await(() -> !"forged".equals(Utility.getSharedPrefStringData(recent, Constants.TOKEN)));
        ListView routes = Robolectric.buildActivity(MainActivity.class, start).setup().get().findViewById(R.id.routeListView);
        // Three routes on the main screen show that the new token is accepted.
        await(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == 3);
    }
}
