/*
 * Reaches KMRActivity the way a driver does: the readings menu item opens FuelMillageActivity, a
 * tile there picks the mode, and the started intent launches the form. takePhoto answers the
 * camera request with an 8x8 bitmap and checks the label. submitAndAwait clicks submit and waits
 * for a given toast. In fuel mode the form checks the KM reading and the photo locally, then the
 * backend checks the fuel amount. In KM mode the fuel field is hidden and a date goes with the
 * reading. A third test checks that the camera permission is asked for again.
 */
package com.fenlerel.driver.impl;

import static com.fenlerel.driver.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.driver.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** KM and fuel readings from the menu's readings screen, in both modes, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class KMRActivityTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    /**
     * Logs in before every test so that MainActivity starts with a session.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.logIn();
    }

    /**
     * tile is R.id.lly_fuel or R.id.lly_millage, and it decides which mode the form opens in.
     */
    private static KMRActivity open(int tile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_readings));
        FuelMillageActivity readings = Robolectric.buildActivity(FuelMillageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        readings.findViewById(tile).performClick();
        return Robolectric.buildActivity(KMRActivity.class, shadowOf(readings).getNextStartedActivity()).setup().get();
    }

    private static void takePhoto(KMRActivity form) {
        form.findViewById(R.id.rly_upload).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The bitmap goes back in the "data" extra, where ACTION_IMAGE_CAPTURE puts its thumbnail
        // when no output URI is given.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("Uploaded", ((TextView) form.findViewById(R.id.tv_take_pic)).getText().toString());
    }

    private static void submitAndAwait(KMRActivity form, String toast) throws InterruptedException {
        form.findViewById(R.id.tv_submit).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFuelReadingIsCheckedSentAndCleared() throws Exception {
        KMRActivity form = open(R.id.lly_fuel);
        EditText km = form.findViewById(R.id.et_km_reading);
        EditText fuel = form.findViewById(R.id.et_fuel);
        assertEquals(View.VISIBLE, fuel.getVisibility());
        // The first two checks toast at once without a wait: a missing KM reading, then a missing
        // photo.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please enter KM Reading", ShadowToast.getTextOfLatestToast());
        km.setText("45210");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please upload Image", ShadowToast.getTextOfLatestToast());

        takePhoto(form);
        // KM and photo are present but the fuel is empty, so this request reaches the backend and
        // the backend's refusal is shown. It is recorded as the first fuel request.
        submitAndAwait(form, "FuelAmount is required");
        km.setText("45210");
        fuel.setText("40");
        takePhoto(form);
        submitAndAwait(form, "Your reading successfully submitted");
        // Index 1 is the successful request, because the refused one was recorded at index 0.
        JsonObject sent = server.received("/updateVehicleFuelReading").get(1);
        assertEquals("KA01AB1234 45210 40", sent.get("VehicleNumber").getAsString() + " "
                + sent.get("KM").getAsString() + " " + sent.get("FuelAmount").getAsString());
        // The photo travels as a string, and a length over 100 shows that it is not empty.
        assertTrue(sent.get("Image").getAsString().length() > 100);
        // After a successful submit the KM field is cleared and the photo label goes back to
        // "Upload".
        assertEquals("", km.getText().toString());
        assertEquals("Upload", ((TextView) form.findViewById(R.id.tv_take_pic)).getText().toString());
    }

    @Test
    public void aKmReadingGoesWithItsDate() throws Exception {
        KMRActivity form = open(R.id.lly_millage);
        assertEquals(View.GONE, form.findViewById(R.id.et_fuel).getVisibility());
        ((EditText) form.findViewById(R.id.et_km_reading)).setText("45300");
        takePhoto(form);
        submitAndAwait(form, "Your reading successfully submitted");
        JsonObject sent = server.received("/updateVehicleKMReading").get(0);
        assertEquals("45300", sent.get("KM").getAsString());
        // The Date value ends with "/" and the Year value, so the two fields describe the same
        // year.
        assertTrue(sent.get("Date").getAsString().endsWith("/" + sent.get("Year").getAsString()));
    }

    @Test
    public void aCameraOnceDeniedIsAskedForAgain() {
        // Setting the rationale flag simulates a camera permission that was denied once. Opening
        // the form must then request CAMERA again.
        shadowOf(TestSupport.context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(open(R.id.lly_millage)).getLastRequestedPermission();
        // A missing request is compared as null, so the test fails on the assertion and not with a
        // NullPointerException.
        assertEquals(Manifest.permission.CAMERA, asked == null ? null : asked.requestedPermissions[0]);
    }
}
