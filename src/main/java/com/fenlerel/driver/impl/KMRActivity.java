/*
 * Collects a KM reading, an optional fuel amount and a camera photo, then posts them as JSON to
 * the server URI kept in shared preferences. The "FROM" extra sets the mode: "FUEL" shows the fuel
 * field and posts to the fuel endpoint, any other value posts a KM reading with date parts. The
 * photo comes back from the camera as a thumbnail, is JPEG-encoded to Base64 and held in
 * encodedImage until submit. ServerIntractorAsync then sends the result through KMReaderParser to
 * onComplete, which clears the form.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.controller.ErrorLog;
import com.fenlerel.driver.models.KmReaderModel;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.parser.KMReaderParser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.ServiceUtils;
import com.fenlerel.driver.utils.Utility;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class KMRActivity extends Activity implements IAsyncCaller {
    Typeface robotoRegularTf;
    private EditText et_fuel;
    private EditText et_km_reading;
    private String encodedImage;
    private boolean isPictureUploaded;
    private RelativeLayout rly_upload;
    private TextView tv_submit;
    private TextView tv_take_pic;
    private TextView tv_upload;
    /**
     * Serves both as the permission request code and as the camera result request code, and
     * onActivityResult matches on it.
     */
    private int TAKE_PICTURE = 1001;
    private int MEDIA_TYPE_IMAGE = 1;
    private String mFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmreading);
        initUI();
    }

    private void initUI() {
        Intent i = getIntent();
        if (i.hasExtra("FROM")) {
            this.mFrom = i.getExtras().getString("FROM");
        }
        // A missing or empty extra defaults to "FUEL", so both the fuel field and the fuel
        // endpoint are used.
        this.mFrom = Utility.isValueNullOrEmpty(this.mFrom) ? "FUEL" : this.mFrom;
        this.robotoRegularTf = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
        this.rly_upload = findViewById(R.id.rly_upload);
        this.et_fuel = findViewById(R.id.et_fuel);
        this.et_fuel.setTypeface(this.robotoRegularTf);
        this.et_km_reading = findViewById(R.id.et_km_reading);
        this.et_km_reading.setTypeface(this.robotoRegularTf);
        this.tv_take_pic = findViewById(R.id.tv_take_pic);
        this.tv_take_pic.setTypeface(this.robotoRegularTf);
        this.tv_submit = findViewById(R.id.tv_submit);
        this.tv_submit.setTypeface(this.robotoRegularTf);
        this.tv_upload = findViewById(R.id.tv_upload);
        this.tv_upload.setTypeface(this.robotoRegularTf);
        // In a mode other than "FUEL" the fuel field is hidden, and its text is never sent.
        this.et_fuel.setVisibility(!this.mFrom.equals("FUEL") ? View.GONE : View.VISIBLE);
        // When a rationale is due, the code logs and toasts, then requests again. The upload tap
        // still launches the camera either way.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                new ErrorLog(this, new ServiceUtils(this).prepareErrorReq("Camera permision", "General update", "Debug", "Camera permision at KMRActivity line 103"), false);
                Toast.makeText(this, "Allow iCue to access Camera.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, this.TAKE_PICTURE);
            } else
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, this.TAKE_PICTURE);
        }
        this.rly_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No output file is given, so the camera returns only a small thumbnail Bitmap in
                // the result extras under "data".
                KMRActivity.this.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), KMRActivity.this.TAKE_PICTURE);
            }
        });
        this.tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KMRActivity.this.validate())
                    KMRActivity.this.apiCall();
            }
        });
    }

    /**
     * Checks KM first, then the image, and shows only the first failure. The fuel amount is never
     * required, so a fuel submission can go out with an empty "FuelAmount".
     */
    private boolean validate() {
        if (Utility.isValueNullOrEmpty(this.et_km_reading.getText().toString())) {
            Utility.showToastMessage(this, "Please enter KM Reading");
        } else if (Utility.isValueNullOrEmpty(this.encodedImage)) {
            Utility.showToastMessage(this, "Please upload Image");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture gives a result other than RESULT_OK, so it leaves any earlier image
        // and the button state as they were.
        if (requestCode == this.TAKE_PICTURE && resultCode == RESULT_OK) {
            Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
            this.encodedImage = encodeImage(mBitmap);
            if (!Utility.isValueNullOrEmpty(this.encodedImage))
                this.rly_upload.setBackground(getResources().getDrawable(R.drawable.drawable_upaded));
            this.tv_take_pic.setText(Utility.isValueNullOrEmpty(this.encodedImage) ? "Upload" : "Uploaded");
            Utility.showLog("BASE 64 CODE", "<><>" + this.encodedImage);
        }
    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the full JPEG quality of the thumbnail. Base64.DEFAULT inserts line
        // breaks into the output, and those breaks are sent to the server as they are.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private void apiCall() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("VehicleNumber", Utility.getSharedPrefStringData(this, Constants.VEHICLE_NUM));
            // Prefixing "" makes each value a JSON string, so the KM reading is sent as text, not
            // as a number.
            requestJson.put("KM", "" + this.et_km_reading.getText().toString());
            String mUri = Utility.getSharedPrefStringData(this, "APP_SERVER_URI");
            if (this.mFrom.equals("FUEL")) {
                requestJson.put("FuelAmount", "" + this.et_fuel.getText().toString());
                mUri = mUri + "/updateVehicleFuelReading";
            } else {
                mUri = mUri + "/updateVehicleKMReading";
                requestJson.put("Date", "" + Utility.getDate());
                requestJson.put("Time", "" + Utility.getTime());
                requestJson.put("Month", "" + Utility.getMonth());
                requestJson.put("Year", "" + Utility.getYear());
            }
            requestJson.put("Image", "" + this.encodedImage);
            // The request runs asynchronously with a please-wait dialog, and this activity gets
            // the parsed model back through onComplete.
            Utility.execute(new ServerIntractorAsync(this, Utility.getResourcesString(this, R.string.please_wait), true, mUri, requestJson, APIConstants.REQUEST_TYPE.POST, this, new KMReaderParser()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Model model) {
        // Null results or other model types are ignored, which leaves the form untouched.
        if (model != null && (model instanceof KmReaderModel)) {
            KmReaderModel kmModel = (KmReaderModel) model;
            // A false status from the server is treated as a successful submission
            if (!kmModel.isStatus()) {
                this.et_fuel.setText("");
                this.et_km_reading.setText("");
                this.encodedImage = "";
                this.rly_upload.setBackground(getResources().getDrawable(R.drawable.drawable_not_uploaded));
                this.tv_take_pic.setText("Upload");
                Utility.showToastMessage(this, "Your reading successfully submitted");
                return;
            }
            // In this branch the take-picture label keeps its "Uploaded" text while the image is
            // cleared, and the server's own message is shown.
            this.et_fuel.setText("");
            this.et_km_reading.setText("");
            this.encodedImage = "";
            this.rly_upload.setBackground(getResources().getDrawable(R.drawable.drawable_not_uploaded));
            Utility.showToastMessage(this, kmModel.getMessage());
        }
    }
}
