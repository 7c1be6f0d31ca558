/*
 * Lists the pickup or drop points of a trip passed in as JSON and lets the driver pick one, or
 * type a new one, to open ConformReviewPointActivity. The trip comes from the "data" extra or,
 * when that is null or empty, from the JSON_BODY shared preference. With FROM_MAIN set to ON, its
 * points and students are also stored through Utility; otherwise the points stored there earlier
 * are shown. Each chosen point is appended to selected_Point, and the whole list is handed to
 * Utility.setSelectedPoint before navigating. System back does nothing; only a long press on the
 * back arrow, confirmed in a dialog, returns to MainActivity.
 */
package com.fenlerel.driver.impl;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.fenlerel.driver.adaptors.ReviewPointsAdapter;
import com.fenlerel.driver.adaptors.ReviewStudentsAdapter;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ReviewPointsActivity extends AppCompatActivity {


    private ReviewPointsAdapter adapter;
    /**
     * Rows shown by the adapter; the click handler indexes this same list by position, so the two
     * must stay in step.
     */
    List<PickUpPoints> dataModels;
    ListView listView;

    private ImageView iv_back_arrow;

    private TextView tv_add_new;

    private ImageView iv_add_new;

    private EditText et_add_new;

    private TextView tv_review_point_name;

    Dialog myDialog;

    private ReviewStudentsAdapter studentsAdapter;

    private PendingRowList jsonBody;

    /**
     * Created empty by pointsList and appended to by both the row click and the add button, so
     * pointsList must have run before either handler fires.
     */
    ArrayList<PickUpPoints> selected_Point;

    private RelativeLayout rly_summit_points_students;

    List<StudentDetails> studentList;

    boolean checked = false;

    boolean stCchecked = false;

    List<StudentDetails> student_List;

    String data = "";

    String  switchData = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_layout);

        Intent intent = getIntent();
         data = intent.getStringExtra("data");

        // Both getExtras() and the FROM_MAIN extra must be present, because switchData.equals
        // below is called without a null check.
        switchData = intent.getExtras().getString("FROM_MAIN");


        // Reads the same "data" extra again, so the value from getStringExtra is replaced by an
        // identical one.
        data = intent.getExtras().getString("data");

        intent.getExtras().getString("StartMode");

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "font/Roboto-Regular.ttf");

       if (data == null || data.equals(""))
       {

           data = Utility.getSharedPrefStringData(this, "JSON_BODY");
       }

            // Gson maps the JSON into a PendingRowList; its mode must be non-null for the
            // equalsIgnoreCase check further down.
            jsonBody = new Gson().fromJson(data, PendingRowList.class);

        if(switchData.equals("ON"))
        {

        dataModels = jsonBody.getPickUpPoints();


            // The casts hold because Gson fills List fields with ArrayList instances by default;
            // the stored lists are what the else branch reads on a later launch without FROM_MAIN
            // set to ON.
            Utility.setStudentList((ArrayList<StudentDetails>) jsonBody.getStudentDetails());

            Utility.setpickupPoints((ArrayList<PickUpPoints>) jsonBody.getPickUpPoints());



        }
        else
        {
            dataModels = Utility.getpickupPoints();
        }
        tv_review_point_name = findViewById(R.id.tv_review_point_name);

        // Any mode other than "Pickup", in any letter case, is labelled as drop points.
        if (jsonBody.getMode().equalsIgnoreCase("Pickup")){
            tv_review_point_name.setText("PICKUP POINTS");
        } else {
            tv_review_point_name.setText("DROP POINTS");
        }


        iv_back_arrow = findViewById(R.id.iv_back_arrow);

        iv_back_arrow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmBackDialog();
                return false;
            }
        });





        et_add_new = findViewById(R.id.et_add_new);

        iv_add_new = findViewById(R.id.iv_add_new);

        iv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty field only shows a prompt; nothing is added or started.
                if (et_add_new.getText().length() > 0 ) {
                    et_add_new.getText();

                    PickUpPoints points = new PickUpPoints();

                    points.setPickPoint(et_add_new.getText().toString());
                    
                    // The typed name becomes a new PickUpPoints with only its point name set,
                    // appended like a tapped row but sent with POINT_ENTRY "NEW".
                    selected_Point.add(points);
                    Utility.setSelectedPoint(selected_Point);

                    Utility.showLog("RVIEW MODE " , "REVIEW <><><> "+jsonBody.isReviewMode() +"++++"+   jsonBody.getMode()+ "+++++"+ jsonBody.getPickUpPoints());

                    Intent intent = new Intent(ReviewPointsActivity.this, ConformReviewPointActivity.class);
                    intent.putExtra("POINT_NAME", et_add_new.getText().toString());
                    intent.putExtra("POINT_ENTRY", "NEW");
                    intent.putExtra("FROM_MAIN", "ON");
                    startActivity(intent);

                    // The field is cleared only after the name has been read into the intent.
                    et_add_new.setText("");

                    Utility.showToastMessage(ReviewPointsActivity.this,"Successfully Added !");
                } else {
                    Utility.showToastMessage(ReviewPointsActivity.this,"Please Enter Point Name !");
                }

            }
        });

        pointsList("");


    }

    /**
     * Rebuilds the adapter over dataModels and installs the row click handler; pointEntryType is
     * captured and sent as POINT_ENTRY for every tapped row, and onCreate passes an empty string.
     */
    public void pointsList(final String pointEntryType) {






        // A fresh list on each call, so selections made before a later call are dropped.
        selected_Point = new ArrayList<PickUpPoints>();

        listView = findViewById(R.id.review_listView);

        adapter = new ReviewPointsAdapter( dataModels,getApplicationContext());

        dataModels.size();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PickUpPoints dataModel = dataModels.get(position);



                // Tapping the same row twice appends it twice, and the whole accumulated list, not
                // just this point, is stored.
                selected_Point.add(dataModel);

                Utility.setSelectedPoint(selected_Point);

                Utility.showLog("RVIEW MODE " , "REVIEW <><><> "+jsonBody.isReviewMode() +"++++"+   jsonBody.getMode()+ "+++++"+ jsonBody.getPickUpPoints());

                Intent intent = new Intent(ReviewPointsActivity.this, ConformReviewPointActivity.class);
                intent.putExtra("POINT_NAME", dataModel.getPickPoint());
                intent.putExtra("POINT_ENTRY", pointEntryType);
                intent.putExtra("FROM_MAIN", "ON");
                startActivity(intent);


                adapter.notifyDataSetChanged();

            }
        });


    }


    // Back navigation is disabled; the back arrow's long press asks for confirmation instead.
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds a new dialog on each call; "No" only dismisses it, while "Yes" starts MainActivity
     * and then dismisses it without finishing this activity.
     */
    private void confirmBackDialog() {
        myDialog = new Dialog(this);

        View mView          = LayoutInflater.from(this).inflate(R.layout.backpress_conform_dailog, null);
        myDialog.setContentView(mView);
        myDialog.setTitle("Conform to go back ");
        Button btNo         = mView.findViewById(R.id.bt_no);
        Button btYes        = mView.findViewById(R.id.bt_yes);


        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(ReviewPointsActivity.this, MainActivity.class);


                startActivity(intent);
                myDialog.dismiss();

            }
        });

        myDialog.show();
    }



}
