/*
 * Starts fingerprint authentication through the platform FingerprintManager and answers each
 * outcome with a long toast. startAuth begins a scan, after which the callbacks arrive on this
 * object, and the stored CancellationSignal is what can stop the scan.
 */
package com.fenlerel.driver.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler
        extends FingerprintManager.AuthenticationCallback {

    private CancellationSignal cancellationSignal;
    private Context appContext;

    public FingerprintHandler(Context context) {
        appContext = context;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {

        // Created before the permission check, so it is replaced on every call, even when no scan
        // starts.
        cancellationSignal = new CancellationSignal();

        // Without the permission the method returns silently, and no callback ever fires.
        if (ActivityCompat.checkSelfPermission(appContext,
                "android.permission.USE_FINGERPRINT") !=
                PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Flags are 0 and the Handler is null, so callbacks are delivered on the main thread's
        // looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId,
                                      CharSequence errString) {

        Toast.makeText(appContext,
                "Authentication error\n" + errString,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId,
                                     CharSequence helpString) {

        Toast.makeText(appContext,
                "Authentication help\n" + helpString,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Called for a finger that is read but not recognised; the scan keeps running after it.
     */
    @Override
    public void onAuthenticationFailed() {

        Toast.makeText(appContext,
                "Authentication failed.",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        Toast.makeText(appContext,
                "Authentication succeeded.",
                Toast.LENGTH_LONG).show();
    }
}
