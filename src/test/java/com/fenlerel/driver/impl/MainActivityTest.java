/*
 * Covers MainActivity against a backend managed by a rule, from login to logout. routesOf waits
 * until the route list's adapter holds the backend's three routes. A new driver is sent to
 * FirstTimeActivity for a result. A wrong pin keeps that form open, the right one finishes it with
 * RESULT_OK, and passing that result back loads the routes and stores the "en" language code.
 * Tapping routes opens either the trip screen or the review screen, and a returned trip reloads
 * the list with the new status. Logout is refused while disable.logout is set, and otherwise it
 * restarts MainActivity, which asks for login again.
 */
package com.fenlerel.driver.impl;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start: login, the route list from the server, a tapped route, the locale, log out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // The static flag is cleared before every test, so each MainActivity here starts with it
        // false.
        Constants.KEY_VERSION_CHECKER = false;
    }

    private static ListView routesOf(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.routeListView);
        // The adapter can still be null while the routes load, so the wait checks for null before
        // it counts. Three is the number of routes the backend serves.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void aNewDriverLogsInAndSeesTheRoutes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no session, MainActivity first starts the login form for a result.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirstTimeActivity.class.getName(), login.intent.getComponent().getClassName());

        FirstTimeActivity form = Robolectric.buildActivity(FirstTimeActivity.class, login.intent).setup().get();
        ((EditText) form.findViewById(R.id.username)).setText(TestSupport.USER);
        ((EditText) form.findViewById(R.id.pin)).setText("0000");
        form.login(null);
        // A wrong pin gets the backend's refusal as a toast, and the form must stay open.
        await(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing());

        ((EditText) form.findViewById(R.id.pin)).setText(TestSupport.PIN);
        form.login(null);
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The login result is passed back as the platform would, with no data, and that makes
        // MainActivity load the routes.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(3, routesOf(main).getCount());
        // The language code is stored after the routes arrive, so it is waited for separately.
        await(() -> "en".equals(Utility.getSharedPrefStringData(main, Constants.LANG_CODE)));
    }

    @Test
    public void aTappedRouteOpensItsTripOrItsReview() throws Exception {
        TestSupport.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = routesOf(main);

        // Row 0 is route 201, and its JSON is passed to RequestDetailActivity as the "data" extra.
        list.performItemClick(null, 0, 0);
        Intent trip = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("201", new JSONObject(trip.getStringExtra("data")).getString("Id"));

        // The trip screen finishes with RESULT_OK once the route has started: the list reloads.
        TestSupport.startTrip("201", "2026-12-17T07:00:00+0000");
        // Marking the trip started on the backend before returning RESULT_OK is what makes the
        // reloaded row 0 read "In Progress".
        shadowOf(main).receiveResult(trip, Activity.RESULT_OK, null);
        await(() -> "In Progress".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.status_text_view)).getText().toString()));
        // Row 1 is rendered into row 0's "In Progress" view as the convertView. This checks that a
        // recycled view is reset, with the status hidden and the date layout shown.
        View pending = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.GONE, pending.findViewById(R.id.status_text_view).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.date_layout_list).getVisibility());

        // Row 2 opens ReviewPointsActivity instead of the trip screen, with FROM_MAIN set to "ON".
        list.performItemClick(null, 2, 2);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewPointsActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("ON", review.getStringExtra("FROM_MAIN"));
        // The route JSON passed as "data" is also saved under JSON_BODY in shared preferences.
        assertEquals(review.getStringExtra("data"), Utility.getSharedPrefStringData(main, "JSON_BODY"));
    }

    @Test
    public void logOutReturnsToTheLogin() throws Exception {
        TestSupport.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        routesOf(main);

        // commit writes synchronously, so the menu handler reads the new value at once. The
        // preference file is the one named by R.string.sharedPref.
        main.getSharedPreferences(main.getString(R.string.sharedPref), 0).edit().putBoolean("disable.logout", true).commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        assertEquals("End the trip before logging out", ShadowToast.getTextOfLatestToast());

        main.getSharedPreferences(main.getString(R.string.sharedPref), 0).edit().putBoolean("disable.logout", false).commit();
        // With the flag cleared, logout finishes MainActivity and starts it again.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        await(main::isFinishing);
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The restarted MainActivity has no session, so it starts FirstTimeActivity for a result
        // just as on first launch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(FirstTimeActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
