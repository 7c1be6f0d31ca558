/*
 * Shows a two-choice menu whose rows both open KMRActivity, differing only in the "FROM" extra:
 * "FUEL" or "MILLAGE". KMRActivity uses that value to decide whether the fuel field is shown and
 * which endpoint it posts to.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.driver.utils.Utility;

public class FuelMillageActivity extends Activity {
    private EditText et_fuel;
    private EditText et_km_reading;
    private ImageView iv_fuel;
    private ImageView iv_millage;
    private LinearLayout lly_fuel;
    private LinearLayout lly_millage;
    private TextView tv_fuel;
    private TextView tv_millage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_reading);
        initUI();
    }

    private void initUI() {
        this.tv_fuel = findViewById(R.id.tv_fuel);
        this.tv_fuel.setTypeface(Utility.getRobotoRegularTypeFace(this));
        this.tv_millage = findViewById(R.id.tv_millage);
        this.tv_millage.setTypeface(Utility.getRobotoRegularTypeFace(this));
        this.iv_millage = findViewById(R.id.iv_millage);
        this.iv_fuel = findViewById(R.id.iv_fuel);
        this.lly_fuel = findViewById(R.id.lly_fuel);
        this.lly_millage = findViewById(R.id.lly_millage);
        // Listeners sit on the whole row layouts, not only on the labels, so a tap anywhere in a
        // row counts.
        this.lly_fuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FuelMillageActivity.this.navigateKMRActivity("FUEL");
            }
        });
        this.lly_millage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FuelMillageActivity.this.navigateKMRActivity("MILLAGE");
            }
        });
    }

    /**
     * The type string must match what KMRActivity compares against. Any value other than "FUEL" is
     * handled there as a KM reading, and an empty value falls back to "FUEL".
     */
    private void navigateKMRActivity(String type) {
        Intent intent = new Intent(this, KMRActivity.class);
        intent.putExtra("FROM", type);
        startActivity(intent);
    }
}
