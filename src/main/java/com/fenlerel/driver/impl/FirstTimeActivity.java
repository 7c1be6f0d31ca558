/*
 * Runs the first-time login screen, where username and PIN are checked locally before a
 * Driverlogin is started. A username containing a special code opens a dialog instead, and that
 * dialog picks one of two fixed server base URIs. The chosen URI goes both into the static
 * Parameter.URI and into the shared preference "APP_SERVER_URI", which KMRActivity later reads as
 * the base for its API calls. Back press sends the task to the background rather than closing this
 * screen.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.driver.controller.Driverlogin;
import com.fenlerel.driver.utils.Dialogs;
import com.fenlerel.driver.utils.Parameter;
import com.fenlerel.driver.utils.Utility;

public class FirstTimeActivity extends Activity {
    private EditText usernameAsEditText;
    private EditText pinAsEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_first_time);
        // One Typeface is loaded from assets and shared by all the fields and labels, so the font
        // file is read only once per creation.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
        this.usernameAsEditText = findViewById(R.id.username);
        usernameAsEditText.setTypeface(typeface);
        this.pinAsEditText = findViewById(R.id.pin);
        pinAsEditText.setTypeface(typeface);
        ((TextView) findViewById(R.id.copyright1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.copyright2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.button_forgotPin)).setTypeface(typeface);
    }

    public void forgotPin(View view) {
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute needs, and checks
     * the network before it reads any field.
     */
    public void login(View view) {
        Dialogs dialogs = new Dialogs(this);
        if (dialogs.isNetworkAvailable()) {
            String username = usernameAsEditText.getText().toString().trim();
            String pin = pinAsEditText.getText().toString().trim();
            // A special code entered as username opens the server selection instead of logging in
            if (usernameAsEditText.getText().toString().contains("#")) {
                if (usernameAsEditText.getText().toString().contains("#123445566")) {
                    showSelectServerDialog();
                }
            } else if (username.isEmpty()) {
                Toast.makeText(this, R.string.username_mandetory, Toast.LENGTH_LONG).show();
            } else if (pin.isEmpty()) {
                Toast.makeText(this, R.string.pin_mandetory, Toast.LENGTH_LONG).show();
            } else if (username.length() != 10) {
                Toast.makeText(this, R.string.invalid_username, Toast.LENGTH_LONG).show();
            } else {
                // Constructed only for its side effects, and the instance is not kept.
                new Driverlogin(this, username, pin);
            }
        } else {
            dialogs.someThingWentWrong();
        }
    }

    @Override
    public void onBackPressed() {
        // Passing true moves the task back even when this activity is not its root, so the screen
        // stays alive instead of returning to an earlier one.
        moveTaskToBack(true);
    }

    private void showSelectServerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_server);
        TextView icueButton = dialog.findViewById(R.id.tv_icue);
        TextView itraxButton = dialog.findViewById(R.id.tv_itrax);
        // Clears the code from the field as soon as the dialog is built, so it is not left there
        // for the next login tap.
        usernameAsEditText.setText("");
        icueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Parameter.URI = "https://alpha-server.example/api/v1.0";
                // This value is persisted to shared preferences, so the choice still holds after
                // Parameter.URI is reset when the process restarts.
                Utility.setSharedPrefStringData(FirstTimeActivity.this, "APP_SERVER_URI", Parameter.URI);
                dialog.dismiss();
            }
        });
        itraxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Parameter.URI = "https://beta-server.example/api/v1.0";
                Utility.setSharedPrefStringData(FirstTimeActivity.this, "APP_SERVER_URI", Parameter.URI);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
