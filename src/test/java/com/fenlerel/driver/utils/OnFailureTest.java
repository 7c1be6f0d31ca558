/*
 * Checks OnFailure's two paths on a plain Activity. killSession with 401 starts MainActivity,
 * finishes the screen and logs in again with the stored credentials. That login replaces the
 * expired token, which shows in the backend's /updateRegTokens calls. timeOutResponse shows a
 * dialog, and for some codes and exceptions it also sets the unable-to-reach-host layout.
 */
package com.fenlerel.driver.utils;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import backend.BackendServer;

import com.fenlerel.driver.TestSupport;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An expired session logs in again with the stored credentials; a 500 or no answer shows the error screen and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OnFailureTest {

    @Test
    public void anExpiredSessionLogsInAgainAndReopensTheStart() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.logIn();
            // Overwrites the token from logIn, so a different token afterwards proves a new login
            // took place.
            Utility.setSharedPrefStringData(TestSupport.context(), Constants.TOKEN, "expired");
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            new OnFailure(screen).killSession(401, true);
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
            // The stored credentials win a new token, which the registration call after the login carries.
            await(() -> server.received("/updateRegTokens").size() == 2);
            assertTrue(!"expired".equals(Utility.getSharedPrefStringData(screen, Constants.TOKEN)));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the newest dialog after checking it contains the given view, which tells which
     * dialog layout was shown.
     */
    private static Dialog shown(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(textId));
        return dialog;
    }

    @Test
    public void aServerErrorOrNoAnswerShowsTheErrorScreenAndDialog() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        OnFailure failure = new OnFailure(screen);
        // A 500 sets the unable-to-reach-host layout as the screen's content and shows the
        // matching dialog.
        failure.timeOutResponse(500, null, true);
        assertNotNull(screen.findViewById(R.id.unable_to_reach_host));
        shown(R.id.unable_to_reach_host).dismiss();

        // Replaces the content so the next steps can tell whether the error layout is set again.
        screen.setContentView(new View(screen));
        // A socket timeout leaves the content unchanged and shows the "oops" dialog, while an
        // unknown host below sets the error layout again.
        failure.timeOutResponse(0, new SocketTimeoutException(), true);
        assertNull(screen.findViewById(R.id.unable_to_reach_host));
        shown(R.id.oops).dismiss();

        failure.timeOutResponse(0, new UnknownHostException(), true);
        assertNotNull(screen.findViewById(R.id.unable_to_reach_host));
        shown(R.id.unable_to_reach_host);
    }
}
