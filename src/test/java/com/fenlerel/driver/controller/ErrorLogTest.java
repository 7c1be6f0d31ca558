/*
 * Checks both ways an error report reaches /writeLogToDataBase on the backend. A report built by
 * prepareErrorReq and sent through ErrorLog with the flag true is already recorded when the
 * constructor returns. A date that getRecentCalDate cannot parse sends a second report in the
 * background, which the test waits for. Both reports carry the logged-in driver's id; the first is
 * also checked for the driver number and the "Android" source.
 */
package com.fenlerel.driver.controller;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendServer;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.utils.ServiceUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An error report, sent at once (sync) and in the background (async), reaches the server with the driver. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Test
    public void syncAndAsyncReportsReachTheServer() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.logIn();
            Context context = TestSupport.context();
            // With the flag true the send is synchronous, so the count is checked at once without
            // waiting.
            new ErrorLog(context, new ServiceUtils(context).prepareErrorReq("drop location", "{}", "Exception", "sync"), true);
            assertEquals(1, server.received("/writeLogToDataBase").size());
            // The unparsable input makes getRecentCalDate send its own report. That report names
            // the method as ApiEndPoint and the bad text as ApiRequest.
            new ServiceUtils(context).getRecentCalDate("not a date");
            await(() -> server.received("/writeLogToDataBase").size() == 2);
            // Index 0 is the synchronous report because it was recorded first. Index 1 is the
            // background one.
            JsonObject sync = server.received("/writeLogToDataBase").get(0);
            assertEquals("sync", sync.get("ApiResponse").getAsString());
            // The same driver id, "11", appears in both reports, so both take it from the
            // logged-in session.
            assertEquals("11", sync.get("DriverId").getAsString());
            assertEquals(TestSupport.USER, sync.get("DriverNumber").getAsString());
            assertEquals("Android", sync.get("Source").getAsString());
            JsonObject async = server.received("/writeLogToDataBase").get(1);
            assertEquals("getRecentCalDate", async.get("ApiEndPoint").getAsString());
            assertEquals("not a date", async.get("ApiRequest").getAsString());
            assertEquals("11", async.get("DriverId").getAsString());
        } finally {
            server.stop();
        }
    }
}
