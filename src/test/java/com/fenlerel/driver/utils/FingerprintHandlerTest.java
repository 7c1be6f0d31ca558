/*
 * FingerprintHandler is built on the application context, and startAuth registers it with the
 * FingerprintManager. The shadow sensor reports a failure and then a success through that
 * registration. The help and error callbacks are called directly. Each outcome must show its own
 * toast.
 */
package com.fenlerel.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Each outcome of a fingerprint authentication started by startAuth is toasted. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintHandlerTest {

    /**
     * Toasts are posted through the main looper, so it is idled before the latest text is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachOutcomeIsToasted() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the fingerprint permission and sets up detected hardware with one enrolled
        // fingerprint, so the shadow sensor accepts the authentication.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager manager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(manager);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintHandler handler = new FingerprintHandler(app);

        handler.startAuth(manager, null);
        sensor.authenticationFails();
        assertEquals("Authentication failed.", toast());
        sensor.authenticationSucceeds();
        assertEquals("Authentication succeeded.", toast());
        // Help and errors come from the sensor through the same registered callback.
        handler.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Move your finger");
        // Help and error toasts put a header line and the sensor's message together, separated by
        // a newline.
        assertEquals("Authentication help\nMove your finger", toast());
        handler.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        assertEquals("Authentication error\nToo many attempts", toast());
    }
}
