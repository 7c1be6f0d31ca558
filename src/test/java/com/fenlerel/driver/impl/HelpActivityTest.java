/*
 * Follows the menu path to help. The test logs in against the backend, opens MainActivity and
 * selects the help item, then builds HelpActivity from the intent MainActivity started. The
 * profile fields show values from the logged-in session. One contact row opens the dialer with a
 * phone number. Another opens a chooser whose wrapped intent is a send intent with a subject that
 * ends with the driver id.
 */
package com.fenlerel.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import com.fenlerel.driver.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Help from the menu: the logged-in driver's profile, and the dial and e-mail intents. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void theProfileAndContactsComeFromTheSession() throws Exception {
        BackendServer server = TestSupport.startBackend();
        TestSupport.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        // HelpActivity is built from the exact intent the menu started, so any extras the menu set
        // reach it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The three profile fields are joined into one string so that a single assertion shows all
        // of them.
        assertEquals("Ravi Kumar KA01AB1234", ((TextView) help.findViewById(R.id.firstname_value)).getText() + " "
                + ((TextView) help.findViewById(R.id.lastname_value)).getText() + " "
                + ((TextView) help.findViewById(R.id.phoneNo_value)).getText());
        help.findViewById(R.id.v_contact_us_value2).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        // The dialer is opened with ACTION_DIAL and a tel: URI, so the number is only filled in
        // and not called.
        assertEquals(Intent.ACTION_DIAL + " tel:+919876543210", dial.getAction() + " " + dial.getDataString());
        help.findViewById(R.id.v_contact_us_value4).performClick();
        // The started activity is a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ICUE driver: Ticket logged: 11 : ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        server.stop();
    }
}
