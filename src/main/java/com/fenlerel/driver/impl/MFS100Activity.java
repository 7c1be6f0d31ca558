/*
 * Drives an MFS100 fingerprint scanner through its event callbacks. On attach it either loads
 * firmware or initialises the device, depending on the product id. Previews and finished captures
 * are decoded into a Bitmap and shown, and a successful capture also writes five data formats to
 * app-private files. Callbacks can arrive off the UI thread, so each view update is posted to its
 * view.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import android.widget.ImageView;
import android.widget.TextView;

import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;

import java.io.File;
import java.io.FileOutputStream;

public class MFS100Activity extends Activity implements MFS100Event {
    ImageView imgFinger;
    /**
     * Field initialisers run in textual order, so this must stay above mfs100. If it were moved
     * below, the constructor would receive 0.
     */
    int mfsVer = 41;
    /**
     * Built while the activity object itself is being constructed, before onCreate. The
     * application context is supplied afterwards through SetApplicationContext.
     */
    MFS100 mfs100 = new MFS100(this, mfsVer);
    TextView lblMessage;
    TextView txtEventLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfs100);
        imgFinger = findViewById(R.id.imgFinger);
        lblMessage = findViewById(R.id.lblMessage);
        txtEventLog = findViewById(R.id.txtEventLog);
        mfs100.SetApplicationContext(this);
    }

    @Override
    public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {

        // With no USB permission, neither LoadFirmware nor Init is attempted.
        if (!hasPermission) {
            SetTextonuiThread("Permission denied");
            return;
        }

        // Only a device of either of these vendor IDs is handled. Within it, one pid loads
        // firmware, another runs Init, and any other pid does nothing.
        if (vid == 1204 || vid == 11279) {
            if (pid == 34323) {
                int ret = mfs100.LoadFirmware();
                if (ret != 0) {
                    SetTextonuiThread(mfs100.GetErrorMsg(ret));
                } else {
                    SetTextonuiThread("Loadfirmware success");
                }
            } else if (pid == 4101) {
                int ret = mfs100.Init();
                if (ret != 0) {
                    SetTextonuiThread(mfs100.GetErrorMsg(ret));
                } else {
                    SetTextonuiThread("Init success");
                    // GetDeviceInfo is called once per field, and the result is appended to the
                    // event log rather than shown in the status line.
                    SetLogOnUIThread("Serial: "+ mfs100.GetDeviceInfo().SerialNo()
                            + " Make: " + mfs100.GetDeviceInfo().Make()
                            + " Model: " + mfs100.GetDeviceInfo().Model());
                }
            }
        }
    }

    @Override
    public void OnHostCheckFailed(String err) {
    }

    @Override
    public void OnPreview(FingerData fingerData) {
        // The preview image bytes are decoded as a standard image format, and the quality score
        // goes to the status line.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(fingerData.FingerImage(), 0 , fingerData.FingerImage().length);
        imgFinger.post(new Runnable() {
            @Override
            public void run() {
                imgFinger.setImageBitmap(bitmap);
                imgFinger.refreshDrawableState();
            }
        });
        SetTextonuiThread("Quality: " + fingerData.Quality());
    }

    @Override
    public void OnCaptureCompleted(boolean status, int errorCode, String errorMsg, FingerData fingerData) {
        // On failure the status line shows the code and message, and no files are written.
        if (status) {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(fingerData.FingerImage(), 0 , fingerData.FingerImage().length);
            imgFinger.post(new Runnable() {
                @Override
                public void run() {
                    imgFinger.setImageBitmap(bitmap);
                    imgFinger.refreshDrawableState();
                }
            });
            SetTextonuiThread("Quality: " + fingerData.Quality() + " NFIQ: " + fingerData.Nfiq());
            SetData(fingerData);
        } else {
            SetTextonuiThread("Error: " + errorCode + "(" + errorMsg + ")");
        }
    }

    public void SetData(FingerData fingerData) {
        // Each capture overwrites the same five file names, so only the latest capture is kept on
        // disk.
        WriteFile("Raw.raw", fingerData.RawData());
        WriteFile("Bitmap.bmp", fingerData.FingerImage());
        WriteFile("ISOTemplate.iso", fingerData.ISOTemplate());
        WriteFile("ISOImage.iso", fingerData.ISOImage());
        WriteFile("WSQ.wsq", fingerData.WSQImage());
    }

    @Override
    public void OnDeviceDetached() {
        SetTextonuiThread("Device removed");
    }

    private void SetTextonuiThread(final String message) {

        // Posting to the view runs the update on the UI thread, whichever thread the SDK callback
        // came from.
        lblMessage.post(new Runnable() {
            @Override
            public void run() {
                lblMessage.setText(message, TextView.BufferType.EDITABLE);
            }
        });
    }

    private void SetLogOnUIThread(final String message) {

        txtEventLog.post(new Runnable() {
            @Override
            public void run() {
                // The log grows with each message and is never trimmed, and it starts with a
                // leading newline.
                txtEventLog.setText(txtEventLog.getText().toString() + "\n" + message,
                        TextView.BufferType.EDITABLE);
            }
        });
    }

    /**
     * Files go under getFilesDir()/FingerData, the app's private storage. The directory and file
     * are created on demand, and FileOutputStream truncates any existing content. Any exception is
     * only printed, so the next file is still attempted.
     */
    private void WriteFile(String filename, byte[] bytes) {
        try {
            File dir = new File(getFilesDir(), "FingerData");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);

            fos.write(bytes);
            fos.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
