/*
 * Shows a help and profile screen filled from the session record that DBHelper returns. The name
 * and vehicle-number rows are hidden when their values are empty, and the two contact rows open
 * the dialer or an email chooser. The session is read once in onCreate, so later changes to it
 * appear only after the activity is recreated.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.utils.DBHelper;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
        ((TextView) findViewById(R.id.v_about_key)).setTypeface(typeface);
        ((TextView) findViewById(R.id.v_about_value)).setTypeface(typeface);
        ((TextView) findViewById(R.id.v_contact_us_key)).setTypeface(typeface);
        ((TextView) findViewById(R.id.v_contact_us_value1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.v_contact_us_value3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.firstname_key)).setTypeface(typeface);
        ((TextView) findViewById(R.id.lastname_key)).setTypeface(typeface);
        ((TextView) findViewById(R.id.v_profile_key)).setTypeface(typeface);
        TextView phoneNo_value = findViewById(R.id.phoneNo_value);
        phoneNo_value.setTypeface(typeface);
        // Declared final so the click listeners below can capture it, and they use this snapshot
        // rather than reading the database again.
        final EmpInfo empInfo = new DBHelper(this).getSessionFromDB();
        // The view with the phone-number id is filled from the vehicle number, which also decides
        // whether the "mobile" row is hidden.
        phoneNo_value.setText(empInfo.getVehicleNumber());
        TextView firstNames = findViewById(R.id.firstname_value);
        firstNames.setTypeface(typeface);
        firstNames.setText(empInfo.getFirstName());
        // The whole name row is hidden if either part is empty, so first "A" with last "" hides
        // both values.
        if (empInfo.getFirstName().equals("") || empInfo.getLastName().equals("")) {
            findViewById(R.id.name).setVisibility(View.GONE);
        }
        if (empInfo.getVehicleNumber().equals("")) {
            findViewById(R.id.mobile).setVisibility(View.GONE);
        }
        TextView lastnames = findViewById(R.id.lastname_value);
        lastnames.setTypeface(typeface);
        lastnames.setText(empInfo.getLastName());
        ((TextView) findViewById(R.id.phoneNo_key)).setTypeface(typeface);
        ((TextView) findViewById(R.id.copyright_help)).setTypeface(typeface);
        TextView mobileNo = findViewById(R.id.v_contact_us_value2);
        mobileNo.setTypeface(typeface);
        TextView email = findViewById(R.id.v_contact_us_value4);
        email.setTypeface(typeface);
        mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. A mobile of " 9000000000 " becomes "tel:+919000000000".
                Intent callIntent = new Intent("android.intent.action.DIAL");
                callIntent.setData(Uri.parse("tel:+91" + empInfo.getMobile().trim()));
                HelpActivity.this.startActivity(callIntent);
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent("android.intent.action.SEND");
                // NEW_TASK lets the chosen mail app start in its own task.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This MIME type limits which apps the chooser offers for the send intent.
                emailIntent.setType("vnd.android.cursor.item/email");
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"});
                // The subject embeds the employee id, so support mail can be matched to the
                // session user.
                emailIntent.putExtra("android.intent.extra.SUBJECT", "ICUE driver: Ticket logged: " + empInfo.getId() + " : ");
                HelpActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
            }
        });
    }
}
