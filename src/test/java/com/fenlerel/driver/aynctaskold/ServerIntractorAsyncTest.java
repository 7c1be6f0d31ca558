/*
 * Runs ServerIntractorAsync against a local JDK HttpServer and against the shared test backend.
 * The first test starts an /echo handler that answers with a JSON body built from the request
 * method and the "token" header. An IAsyncCaller lambda stores each parsed Model, and the thread
 * it ran on, in fields that the test thread polls. The second test checks the progress dialog's
 * message view after an empty message. The third posts non-Latin text to the backend and compares
 * what the backend recorded.
 */
package com.fenlerel.driver.aynctaskold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.customviews.CustomProgressDialog;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.parser.SuccessParser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A request done off the UI thread, parsed, and handed to the caller on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class ServerIntractorAsyncTest {

    /**
     * The callback writes this field and the test thread reads it. The test sets it back to null
     * between requests so that the second wait sees the new answer and not the first.
     */
    private Model answer;
    /**
     * Holds the thread the callback ran on. The test compares it with the main looper's thread to
     * show that the result is delivered on the UI thread.
     */
    private Thread answeredOn;

    @Test
    public void postAndGetAnswersReachTheCallerParsed() throws Exception {
        // Port 0 makes the system choose a free port, which is read back when the URL is built. A
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Because the reply text is the method plus the token, for example "POST t-1", one
            // assertion checks both the HTTP method and that the stored token went out as the
            // "token" header.
            byte[] body = ("{\"IsError\":false,\"Output\":\"" + exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("token") + "\"}").getBytes(StandardCharsets.UTF_8);
            // The declared length equals the byte count, so the client reads exactly this one JSON
            // object.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is stored before the request, and the echo server returns it as "t-1" in the
        // message.
        Utility.setSharedPrefStringData(activity, Constants.TOKEN, "t-1");
        IAsyncCaller caller = model -> {
            answer = model;
            answeredOn = Thread.currentThread();
        };
        try {
            // The POST passes a progress message, the flag true and an empty JSON body.
            Utility.execute(new ServerIntractorAsync(activity, "Please wait", true, url, new JSONObject(),
                    APIConstants.REQUEST_TYPE.POST, caller, new SuccessParser()));
            TestSupport.await(() -> answer != null);
            // The echo's "Output" value comes back as the Model's message through SuccessParser.
            assertEquals("POST t-1", answer.getMessage());
            assertSame(Looper.getMainLooper().getThread(), answeredOn);

            answer = null;
            // The GET passes no progress message, the flag false and a null body, and it still
            // carries the stored token.
            Utility.execute(new ServerIntractorAsync(activity, null, false, url, null,
                    APIConstants.REQUEST_TYPE.GET, caller, new SuccessParser()));
            TestSupport.await(() -> answer != null);
            assertEquals("GET t-1", answer.getMessage());
        } finally {
            // The server is stopped in finally with no delay, so the port is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aProgressMessageShowsAfterAnEmptyOne() {
        CustomProgressDialog progress = new CustomProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // An empty message is shown and dismissed first. The next real message must still leave
        // the message view visible and not hidden by the empty one.
        progress.showProgress("");
        progress.dismissProgress();
        progress.showProgress("Please wait");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvProgressMessage).getVisibility());
    }

    @Test
    public void aPostedNameInAnotherScriptReachesTheServerUnchanged() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.logIn();
            // The endpoint comes from the backend's baseUri. The callback only stores the answer,
            // and that answer marks when the request has finished.
            Utility.execute(new ServerIntractorAsync(TestSupport.context(), null, false, server.baseUri() + "/insertRouteReviewPoints",
                    new JSONObject().put("ReviewPoint", "ಶಾಲೆ ದ್ವಾರ"), APIConstants.REQUEST_TYPE.POST, model -> answer = model, new SuccessParser()));
            TestSupport.await(() -> answer != null);
            // The first recorded request must carry the same non-Latin string, so the body's
            // character encoding is preserved from end to end.
            assertEquals("ಶಾಲೆ ದ್ವಾರ", server.received("/insertRouteReviewPoints").get(0).get("ReviewPoint").getAsString());
        } finally {
            server.stop();
        }
    }
}
