/*
 * Runs push handling against a backend managed by a rule. setUp logs in, posts a sticky battery
 * broadcast (level 57 of scale 100) and sets every push flag true. Each test then sends a push,
 * and acknowledged() waits until one /ackDriverPush has arrived and RECORDUNDERPROCESSING is
 * empty. A working report sends the level and acknowledges SUCCESS. An expired token makes the
 * report refused, acknowledged as FAILED, and clears all the flags. A third test hands the service
 * a new registration token and checks that the next login sends it as DeviceId.
 */
package com.fenlerel.driver.fcm;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pushed battery request is reported and acknowledged, a refused report as FAILED; a new
 * registration token is sent by the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * All seven flags are set in setUp so that the refused-report test can show each one cleared.
     * The success test checks only GETBATTERYTRIGGERED.
     */
    private static final String[] FLAGS = {"AUTOSTARTPUSHTRIGGERED", "STARTROUTEFROMPUSH", "FORCEROUTEISRUNNING",
            "AUTOENDPUSHTRIGGERED", "ENDROUTEFROMPUSH", "GETBATTERYTRIGGERED", "RESETSETTINGSTRIGGERED"};

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private final Context context = TestSupport.context();

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn();
        // The broadcast is sticky so the level can be read later without a live receiver. 57 of a
        // scale of 100 is why the tests expect 57.0.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        for (String flag : FLAGS) Utility.setSharedPrefBooleanData(context, flag, true);
    }

    private JsonObject acknowledged() throws InterruptedException {
        // The wait needs both conditions, the one acknowledgement and the cleared record marker,
        // so the assertions that follow see the finished state and not a partial one.
        await(() -> server.received("/ackDriverPush").size() == 1
                && Utility.getSharedPrefStringData(context, "RECORDUNDERPROCESSING").isEmpty());
        return server.received("/ackDriverPush").get(0);
    }

    @Test
    public void aBatteryPushIsReportedAndAcknowledged() throws Exception {
        TestSupport.push("command", "battery", "recordId", "7");
        JsonObject ack = acknowledged();
        // The battery level sent to the backend is the broadcast's 57, compared as a double with
        // zero tolerance.
        assertEquals(57.0, server.received("/updateBatteryLevelStatus").get(0).get("batterylevel").getAsDouble(), 0);
        assertEquals(7, ack.get("RecordId").getAsInt());
        assertEquals("SUCCESS", ack.getAsJsonObject("ResponseData").get("Status").getAsString());
        // The same level is echoed in the acknowledgement under "Additional Data".
        assertEquals(57.0, ack.getAsJsonObject("ResponseData").get("Additional Data").getAsDouble(), 0);
        assertFalse(Utility.getSharedPrefBooleanData(context, "GETBATTERYTRIGGERED"));
    }

    @Test
    public void aRefusedReportIsAcknowledgedAsFailedAndClearsThePushFlags() throws Exception {
        String token = Utility.getSharedPrefStringData(context, Constants.TOKEN);
        // The real token is swapped for "expired" only around the push call and restored right
        // after. The battery report is refused, yet the acknowledgement still reaches the backend.
        Utility.setSharedPrefStringData(context, Constants.TOKEN, "expired");
        TestSupport.push("command", "battery", "recordId", "8");
        Utility.setSharedPrefStringData(context, Constants.TOKEN, token);
        JsonObject ack = acknowledged();
        // The refused report leaves no recorded battery update.
        assertEquals(0, server.received("/updateBatteryLevelStatus").size());
        assertEquals(8, ack.get("RecordId").getAsInt());
        assertEquals("FAILED", ack.getAsJsonObject("ResponseData").get("Status").getAsString());
        for (String flag : FLAGS) assertFalse(flag, Utility.getSharedPrefBooleanData(context, flag));
    }

    @Test
    public void aNewTokenIsSentAsDeviceIdByTheNextLogin() throws Exception {
        // A NEW_TOKEN intent started on the service delivers "push-token-1" as if a new token had
        // been issued.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1")).create().startCommand(0, 1);
        TestSupport.logIn();
        List<JsonObject> registrations = server.received("/updateRegTokens");
        // The last registration is checked because earlier logins can also have recorded one.
        assertEquals("push-token-1", registrations.get(registrations.size() - 1).get("DeviceId").getAsString());
    }
}
