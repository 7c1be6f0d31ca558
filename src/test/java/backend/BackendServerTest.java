package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.controller.Driverlogin;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The backend stand-in's rules the app rests on, driven through the app's own rest client and login. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private Activity activity;
    private ITMSRestInterface rest;

    /** Status and body of one answer. */
    private static final class Reply extends AsyncHttpResponseHandler {
        int status = -1;
        String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            body = responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onSuccess(statusCode, headers, responseBody);
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rest = new ITMSRestInterface(activity);
    }

    private static Reply await(Reply reply) throws InterruptedException {
        TestSupport.await(() -> reply.status != -1);
        return reply;
    }

    private void logIn() throws InterruptedException {
        String before = Utility.getSharedPrefStringData(activity, Constants.TOKEN);
        new Driverlogin(activity, "9876543210", "1234");
        TestSupport.await(() -> !Utility.getSharedPrefStringData(activity, Constants.TOKEN).equals(before));
    }

    private Reply routes() throws InterruptedException {
        Reply reply = new Reply();
        rest.getVehicleRoute(new JSONObject(), reply, activity);
        return await(reply);
    }

    @Test
    public void loginIsCheckedAgainstTheSeedData() throws Exception {
        new Driverlogin(activity, "9876543210", "0000");
        TestSupport.await(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Utility.getSharedPrefStringData(activity, Constants.TOKEN));

        new Driverlogin(activity, "9876543210", "1234");
        TestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("KA01AB1234", Utility.getSharedPrefStringData(activity, Constants.VEHICLE_NUM));
    }

    @Test
    public void aMissingUnknownOrDroppedTokenIsRefused() throws Exception {
        assertEquals(401, routes().status);
        Utility.setSharedPrefStringData(activity, Constants.TOKEN, "forged");
        assertEquals(401, routes().status);

        logIn();
        assertEquals(200, routes().status);
        Reply logout = new Reply();
        rest.logout(new JSONObject().put("Type", "Driver"), logout, activity);
        assertEquals(200, await(logout).status);
        assertEquals(401, routes().status);
    }

    @Test
    public void aTripIsOpenedSwipedAndClosed() throws Exception {
        logIn();
        Reply recent = new Reply();
        rest.getRecentTrips(new JSONObject(), recent, activity);
        assertEquals(204, await(recent).status);

        Reply started = new Reply();
        rest.startRoute(new JSONObject().put("Id", "202").put("StartTime", "2025-03-04T14:31:05+0530"), started, activity);
        String trip = new JSONObject(await(started).body).getString("Id");
        PendingRowList drop = new Gson().fromJson(new JSONArray(routes().body).getString(1), PendingRowList.class);
        assertEquals("InProgress", drop.getStatus());

        Reply helper = new Reply();
        rest.updateDriverHelperSwipeRecordSYNC(new JSONObject().put("RouteTrackId", trip)
                .put("IdentificationId", new JSONArray().put("0009900031")), helper, activity);
        assertEquals(200, helper.status);
        Reply student = new Reply();
        rest.updateDriverHelperSwipeRecordSYNC(new JSONObject().put("RouteTrackId", trip)
                .put("IdentificationId", new JSONArray().put("0004512301")), student, activity);
        assertEquals(204, student.status);

        JSONObject stop = new JSONObject().put("RouteTrackId", trip).put("EndTime", "2025-03-04T15:40:00+0530")
                .put("swipeRecords", new JSONArray());
        Reply stopped = new Reply();
        rest.stopRouteSYNC(stop, stopped, activity);
        assertEquals(200, stopped.status);
        Reply again = new Reply();
        rest.stopRouteSYNC(stop, again, activity);
        assertEquals(400, again.status);

        recent = new Reply();
        rest.getRecentTrips(new JSONObject(), recent, activity);
        String start = new JSONArray(await(recent).body).getJSONObject(0).getString("StartDateTime");
        assertEquals(OffsetDateTime.parse("2025-03-04T14:31+05:30").toInstant().toEpochMilli(),
                new ServiceUtils(activity).getRecentCalDate(start).getTimeInMillis());
    }
}
