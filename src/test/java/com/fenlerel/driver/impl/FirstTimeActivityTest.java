/*
 * Drives the login form by filling the username and pin fields and calling login directly. The
 * field checks run one after another: an empty username, then a blank pin, then a username that is
 * too short, each showing its own toast and leaving the form open. A server code entered as the
 * username opens a dialog instead. One of its options sets Parameter.URI, stores it under
 * APP_SERVER_URI and closes the dialog.
 */
package com.fenlerel.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Parameter;
import com.fenlerel.driver.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login form's field checks and the hidden server choice. */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeActivityTest {

    private final FirstTimeActivity form = Robolectric.buildActivity(FirstTimeActivity.class).setup().get();

    private void logIn(String user, String pin) {
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.pin)).setText(pin);
        // login is called directly with a null view instead of through a click.
        form.login(null);
    }

    @Test
    public void eachFieldCheckShowsItsToast() {
        logIn("", "1234");
        assertEquals(form.getString(R.string.username_mandetory), ShadowToast.getTextOfLatestToast());
        // A pin of only a space counts as missing, so the pin is checked after trimming.
        logIn("9876543210", " ");
        assertEquals(form.getString(R.string.pin_mandetory), ShadowToast.getTextOfLatestToast());
        // A ten-digit username passed the username check above, but five digits fail as invalid.
        // The form must stay open after any failed check.
        logIn("98765", "1234");
        assertEquals(form.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theServerCodeOpensTheChoiceWhichSetsTheServer() {
        // The server code is taken even with an empty pin, so it is recognised before the pin
        // check.
        logIn("#123445566", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_itrax).performClick();
        assertEquals("https://beta-server.example/api/v1.0", Parameter.URI);
        // The choice is saved in shared preferences as well as in the static field, so it is still
        // there after a restart.
        assertEquals(Parameter.URI, Utility.getSharedPrefStringData(form, Constants.APP_SERVER_URI));
        assertFalse(dialog.isShowing());
    }
}
