/*
 * Lets a driver record attendance for one pickup point of a route and post it to the server.
 * onCreate reads the point name, entry flag and stored route JSON, and takes the student and point
 * lists from Utility. A long press opens the operations screen, whose Present and Absent buttons
 * swap in a student list and whose Next button opens a preview. Selected students become JSON rows
 * kept in jsObj, absent and new_StudentArray, while the static all_data and all_data_ab only
 * decide whether Next previews or leaves. Confirming the preview posts one request, and
 * onComplete, called back by the async task, drops the reviewed points and opens
 * ReviewPointsActivity.
 */
package com.fenlerel.driver.impl;

import android.app.Dialog;
import android.content.Intent;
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
import com.fenlerel.driver.adaptors.ReviewStudentsAdapter;
import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.SuccessModel;
import com.fenlerel.driver.parser.SuccessParser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IAsyncCaller so that ServerIntractorAsync can hand the parsed server answer to
 * onComplete. Screens are switched by calling setContentView again, so every view field refers to
 * whichever layout was set last.
 */
public class ConformReviewPointActivity extends AppCompatActivity implements IAsyncCaller {

    /**
     * Static, so it is shared by all instances and outlives this activity; each absent submit
     * replaces it, so it holds only that submit's rows.
     */
    static JSONArray absentStudentsData;
    private String data = "";
    private PendingRowList jsonBody;
    private RelativeLayout rlly_point_button, lly_summit_pointsbtn_students;
    RelativeLayout lly_summit_absents_students;
    RelativeLayout lly_summit_next_students;
    private Button bt_present, bt_next,bt_absent;
    private ImageView iv_add_new_student;
    private TextView tv_add_new_student, tv_summit_points_students, tv_title, tv_review_opeartion_point_name, tv_review_student_point_name,tv_summit_absents_students,tv_summit_next_students;
    public String pointName = "";
    private ReviewStudentsAdapter studentsAdapter;
    ListView review_listView_student;
    LayoutInflater inflater;
    String selectedData;
    boolean stCchecked = false;
    JSONArray jrpre, jrAb;
    /**
     * jsObj gathers present rows under StudentDetails across submits, absent holds the rows of the
     * latest absent submit, apiJson is rebuilt for each request, and newStudentObj is the last
     * student added in the dialog.
     */
    JSONObject jsObj = new JSONObject(), absent = new JSONObject(), apiJson = new JSONObject(), newStudentObj = new JSONObject();

    List<StudentDetails> studentList = new ArrayList<>();
    String switchData = "";
    String pointEntry = "";
    ArrayList<PickUpPoints> picPoints = new ArrayList<>();
    public String attendanceMode = "";
    public ArrayList<StudentDetails> selectedStudent = new ArrayList<>();
    private EditText et_add_new;
    /**
     * Set in onCreate and cleared when a student list is shown; submitOperations does not set it
     * again, so once a list has been shown, back presses start nothing.
     */
    private boolean backbutton =false;
    private boolean operationBakbuton =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conform_review_point);
        backbutton=true;
        Intent intent = getIntent();
        switchData = intent.getStringExtra("FROM_MAIN");
        pointName = intent.getStringExtra("POINT_NAME");
        pointEntry = intent.getStringExtra("POINT_ENTRY");
        // The JSON_BODY preference must hold route JSON that Gson can map to PendingRowList; its
        // id, mode and route number are sent later in reviewApiCall.
        data = Utility.getSharedPrefStringData(this, "JSON_BODY");
        jsonBody = new Gson().fromJson(data, PendingRowList.class);
        // The caller is expected to pass POINT_NAME; an empty value falls back to the first pickup
        // point of the stored route.
        if (pointName.equals("")) {
            pointName = jsonBody.getPickUpPoints().get(0).getPickPoint();
        }
        // Both lists come from Utility, and later removals are written back through setStudentList
        // and setpickupPoints, so other screens read the trimmed lists.
        studentList = Utility.getStudentList();
        picPoints = Utility.getpickupPoints();
        inItUi();
    }

    public void inItUi() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(pointName);
        rlly_point_button = findViewById(R.id.rlly_point_button);
        // A long press, not a tap, opens the operations screen and empties both static arrays, so
        // Next starts with nothing collected. jsObj, absent and new_StudentArray are not cleared
        // here, so rows gathered earlier in this activity still go into the request.
        rlly_point_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                all_data = new JSONArray();
                all_data_ab = new JSONArray();
                submitOperations();
                return true;
            }
        });
    }

    static JSONArray all_data = new JSONArray(), all_data_ab = new JSONArray();

    /**
     * Replaces the layout with the operations screen, and each submit calls it again to come back,
     * so views are looked up and listeners bound anew every time.
     */
    public void submitOperations() {
        setContentView(R.layout.submitted_operations);
        tv_review_opeartion_point_name = findViewById(R.id.tv_review_opeartion_point_name);
        tv_review_opeartion_point_name.setText(pointName);
        bt_present = findViewById(R.id.bt_present);
        bt_absent = findViewById(R.id.bt_absent);
        bt_next = findViewById(R.id.bt_next);
        bt_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection held in Utility before the list opens; the present submit
                // later reads it back through Utility.getSelectedStudent, so each round starts
                // empty.
                selectedStudent = new ArrayList<>();
                Utility.setSelectedStudent(null);
                attendanceMode = "PRESENT";
                studentsList(pointName, attendanceMode, studentList);
            }
        });
        bt_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.setSelectedAbsentStudent(null);
                selectedStudent = new ArrayList<>();
                attendanceMode = "ABSENT";
                studentsList(pointName, attendanceMode, studentList);
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any present, absent or new-student row collected since the last long press or
                // successful send opens the preview; otherwise Next returns to the points list
                // without a request.
                if (all_data.length() > 0 || all_data_ab.length() > 0) {
                    previewDailog(all_data, all_data_ab, jsObj);
                } else {
                    Intent intent = new Intent(ConformReviewPointActivity.this, ReviewPointsActivity.class);
                    intent.putExtra("data", "");
                    intent.putExtra("FROM_MAIN", "");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the list screen for one mode: pointNme is only shown as the heading, and opertion is
     * passed to the adapter together with this activity.
     */
    public void studentsList(String pointNme, String opertion, List<StudentDetails> studentList) {
        backbutton=false;
        setContentView(R.layout.student_listview);
        tv_add_new_student = findViewById(R.id.tv_add_new_student);
        iv_add_new_student = findViewById(R.id.iv_add_new_student);
        tv_summit_points_students = findViewById(R.id.tv_summit_points_students);
        lly_summit_pointsbtn_students = findViewById(R.id.lly_summit_pointsbtn_students);
        tv_add_new_student.setHint("Enter New Student Details");
        tv_summit_absents_students =  findViewById(R.id.tv_summit_absents_students);
        lly_summit_absents_students = findViewById(R.id.lly_summit_absents_students);
        // Exactly one submit bar is shown, matching the mode, and the next bar is always hidden on
        // this screen.
        if (attendanceMode.equals("ABSENT")){
            lly_summit_pointsbtn_students.setVisibility(View.GONE);
            lly_summit_absents_students.setVisibility(View.VISIBLE);
        }
        if (attendanceMode.equals("PRESENT")){
            lly_summit_absents_students.setVisibility(View.GONE);
            lly_summit_pointsbtn_students.setVisibility(View.VISIBLE);
        }
        tv_summit_next_students =  findViewById(R.id.tv_summit_next_students);
        lly_summit_next_students = findViewById(R.id.lly_summit_next_students);
        lly_summit_next_students.setVisibility(View.GONE);
        tv_review_student_point_name = findViewById(R.id.tv_review_studentpoint_name);
        tv_review_student_point_name.setText(pointNme);
        review_listView_student = findViewById(R.id.review_listView_student);
        studentsAdapter = new ReviewStudentsAdapter(studentList, getApplicationContext(), ConformReviewPointActivity.this, opertion);
        review_listView_student.setAdapter(studentsAdapter);
        // The click toggles a single activity-wide flag rather than a per-row state, then redraws
        // every row through the adapter.
        review_listView_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentDetails str = ConformReviewPointActivity.this.studentList.get(position);
                stCchecked = !stCchecked;
                Utility.showLog("boolean ", "CHRCK BOLEAN BOOBBOBOBO : " + stCchecked);
                studentsAdapter.notifyDataSetChanged();
            }
        });

        tv_summit_points_students.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationBakbuton =true;
                // A null selection counts as none. Each submit appends its rows to all_data, which
                // grows across rounds, and to StudentDetails in jsObj, which keeps earlier rounds'
                // rows for the request.
                List<StudentDetails> selectedStdents = Utility.getSelectedStudent();
                try {
                    // Worked example: a present submit of 2 students then one of 3 leaves 5 rows
                    // both in jsObj's StudentDetails and in all_data.
                    JSONArray presentStudents = jsObj.has("StudentDetails") ? jsObj.getJSONArray("StudentDetails") : new JSONArray();
                    if (selectedStdents != null) {
                        for (int index = 0; index < selectedStdents.size(); index++) {
                            JSONObject studentObj = new JSONObject();
                            studentObj.put("Name", selectedStdents.get(index).getStudentName());
                            studentObj.put("IsPresent", true);
                            studentObj.put("EntryType", "EXIST");
                            studentObj.put("Id", selectedStdents.get(index).getId());
                            studentObj.put("AdmissionNumber", selectedStdents.get(index).getAdmissionNumber());
                            studentObj.put("RollNo", selectedStdents.get(index).getRollNo());
                            studentObj.put("Standard", selectedStdents.get(index).getStandard());
                            studentObj.put("ClassId", selectedStdents.get(index).getClassId());
                            studentObj.put("Section", selectedStdents.get(index).getSection());
                            presentStudents.put(studentObj);
                            all_data.put(studentObj);
                            Utility.showLog("Seleced DAtTA ", "SELECTED STUDENT DATADDA &&&&&&&  : " + index + studentObj+"%%%%%%%%%%%% "+presentStudents+"||||||"+studentObj );
                        }
                    }
                    jsObj.put("StudentDetails", presentStudents);
                    Utility.showLog("Seleced DAtTA ", "SELECTED STUDENT DATADDA StudentDetails &&&&&&&  : " +jsObj );

                        // List.remove(Object) matches by equals, so the selected students drop out
                        // of studentList; with 10 students and 3 selected, the next list shows 7.
                        ArrayList<StudentDetails> selectedList = Utility.getSelectedStudent();
                        if (selectedList != null) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                ConformReviewPointActivity.this.studentList.remove(selectedList.get(i));
                            }
                        }

                    // The cast needs the list from Utility.getStudentList to be an ArrayList,
                    // otherwise it throws ClassCastException.
                    Utility.setStudentList((ArrayList<StudentDetails>) ConformReviewPointActivity.this.studentList);
                    // The success toast needs a non-empty selection; with none, nothing was
                    // appended and only the reminder is shown.
                    if (selectedStdents != null && selectedStdents.size() > 0) {Utility.showToastMessage(ConformReviewPointActivity.this, "Saved Successfully ! Please Proceed Further Steps..");}else{Utility.showToastMessage(ConformReviewPointActivity.this, "Please Select at least one Student ! ");}
                } catch (JSONException e) {Utility.showToastMessage(ConformReviewPointActivity.this, "Please Select at least one Student ! ");
                    e.printStackTrace();
                }
              // Runs after the toast on both the success and the exception path, always returning
              // to the operations screen.
              submitOperations();
            }
        });
        tv_summit_absents_students.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationBakbuton =true;
                try {
                    // Unlike the present submit, this replaces rather than appends: all_data_ab,
                    // absentStudentsData and absent's StudentDetails keep only this submit, so
                    // submitting 3 absent students and then 1 sends 1 absent row.
                    all_data_ab = new JSONArray();
                    List<StudentDetails> selectedStdents = Utility.getSelectedAbsentStudent();
                    absentStudentsData = new JSONArray();
                    if (selectedStdents != null) {
                        for (int index = 0; index < selectedStdents.size(); index++) {
                            JSONObject studentObj = new JSONObject();
                            studentObj.put("Name", selectedStdents.get(index).getStudentName());
                            studentObj.put("IsPresent", true);
                            studentObj.put("EntryType", "EXIST");
                            studentObj.put("Id", selectedStdents.get(index).getId());
                            studentObj.put("AdmissionNumber", selectedStdents.get(index).getAdmissionNumber());
                            // This second put replaces the earlier IsPresent value, so every
                            // absent row carries false, which the preview shows as AB.
                            studentObj.put("IsPresent", false);
                            studentObj.put("RollNo", selectedStdents.get(index).getRollNo());
                            studentObj.put("Standard", selectedStdents.get(index).getStandard());
                            studentObj.put("ClassId", selectedStdents.get(index).getClassId());
                            studentObj.put("Section", selectedStdents.get(index).getSection());
                            absentStudentsData.put(studentObj);
                            all_data_ab.put(studentObj);
                            Utility.showLog("Seleced DAtTA ", "SELECTED STUDENT DATADDA &&&&&&&  : " + index + studentObj+"%%%%%%%%%%%% "+absentStudentsData+"||||||"+studentObj );
                        }
                    }
                    absent.put("StudentDetails",absentStudentsData);
                    // The latest absent rows are also stored as a string under
                    // SELECTED_ABSENT_DATA.
                    Utility.setSharedPrefStringData(ConformReviewPointActivity.this, "SELECTED_ABSENT_DATA", absentStudentsData.toString());
                    Utility.showLog("Seleced DAtTA ", "Absents ABABABBABABA  " +jsObj);

                        // Absent students leave studentList as well, so they can't be picked again
                        // in a later present round on this screen.
                        ArrayList<StudentDetails> selectedList = Utility.getSelectedAbsentStudent();
                        if (selectedList != null) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                ConformReviewPointActivity.this.studentList.remove(selectedList.get(i));
                            }
                        }

                    Utility.setStudentList((ArrayList<StudentDetails>) ConformReviewPointActivity.this.studentList);
                    if (absentStudentsData.length()>0){Utility.showToastMessage(ConformReviewPointActivity.this, "Saved Successfully ! Please Proceed Further Steps..");}else{Utility.showToastMessage(ConformReviewPointActivity.this, "Please Select at least one Student ! ");}

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToastMessage(ConformReviewPointActivity.this, "Please Select at least one Student ! ");
                }
               submitOperations();
            }
        });

        iv_add_new_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newStudentDialog();
            }
        });
    }

    /**
     * Rows of students added through the dialog; cleared only by a successful send in onComplete.
     */
    JSONArray new_StudentArray = new JSONArray();

    Dialog myDialog;
    Dialog preDialog;

    /**
     * Opens a dialog for a student not on the list; only the name is required and the phone field
     * is sent as Identifier, blank or not.
     */
    private void newStudentDialog() {
        myDialog = new Dialog(ConformReviewPointActivity.this);
        View preview = LayoutInflater.from(this).inflate(R.layout.conform_dailog, null);
        myDialog.setContentView(preview);
        myDialog.setTitle("My Custom Dialog Title");
        EditText et_name = preview.findViewById(R.id.et_name);
        EditText et_phone = preview.findViewById(R.id.et_phone);
        Button bt_no = preview.findViewById(R.id.bt_no);
        Button bt_yes = preview.findViewById(R.id.bt_yes);
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty name is saved; the dialog closes on both branches, so a
                // rejected entry must be typed again.
                if (et_name.getText().toString().length() > 0) {
                    try {
                        // Id and school fields are empty strings and EntryType is NEW, marking the
                        // row as an added student.
                        newStudentObj = new JSONObject();
                        newStudentObj.put("Id", "");
                        newStudentObj.put("Name", et_name.getText().toString());
                        newStudentObj.put("Identifier", et_phone.getText().toString());
                        newStudentObj.put("EntryType", "NEW");
                        newStudentObj.put("IsPresent", true);
                        newStudentObj.put("AdmissionNumber", "");
                        newStudentObj.put("RollNo", "");
                        newStudentObj.put("Standard", "");
                        newStudentObj.put("ClassId","");
                        newStudentObj.put("Section","");
                        new_StudentArray.put(newStudentObj);
                        // Adding to all_data too lets Next open the preview even when only new
                        // students were entered.
                        all_data.put(newStudentObj);
                        Utility.showToastMessage(ConformReviewPointActivity.this, "Saved Successfully !");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showToastMessage(ConformReviewPointActivity.this, "Please Fill The Details ! ");
                }
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    private void previewDailog(JSONArray studentArray , JSONArray absentStudentArray ,JSONObject apiJson) {
        preDialog = new Dialog(ConformReviewPointActivity.this);
        View preview = LayoutInflater.from(this).inflate(R.layout.preview_student_item, null);
        preDialog.setContentView(preview);
        preDialog.setTitle("My Custom Dialog Title");
        Button bt_cancel = preview.findViewById(R.id.bt_cancel);
        Button bt_ok = preview.findViewById(R.id.bt_ok);
        TextView tv_st_name = preview.findViewById(R.id.tv_st_name);
        TextView tv_entry_type = preview.findViewById(R.id.tv_entry_type);
        TextView tv_ispresent = preview.findViewById(R.id.tv_ispresent);
        TextView tv_preview_point_name =preview.findViewById(R.id.tv_preview_point_name);
            tv_preview_point_name.setText(pointName);
        List<String> ids = new ArrayList<>();

        // append absent entries to the present list, skipping ids already collected
        for (int j=0;j<absentStudentArray.length();j++){
            try {
                JSONObject tr = (JSONObject) absentStudentArray.get(j);

                if (studentArray.length()>0){
                for (int i=0;i<studentArray.length();i++){
                    ids.add(((JSONObject) studentArray.get(i)).getString("Id"));
                    if (!ids.contains(tr.getString("Id"))){
                        ids.add(tr.getString("Id"));
                        studentArray.put(absentStudentArray.get(j));
                    }}
                }else{
                    studentArray.put(absentStudentArray.get(j));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Each row adds its name and a P or AB mark to two separate text views, with the same two
        // line breaks each, so names and marks line up.
        for (int i = 0; i < studentArray.length(); i++) {
            try {
                JSONObject ir = (JSONObject) studentArray.get(i);
                    tv_st_name.append(ir.getString("Name"));
                    tv_st_name.append("\n");
                   tv_st_name.append("\n");
                // Present rows and new students carry IsPresent true and show P; absent rows carry
                // false and show AB.
                if (ir.getBoolean("IsPresent")){
                    tv_ispresent.append("P");
                    tv_ispresent.append("\n");
                    tv_ispresent.append("\n");
                }else{
                    tv_ispresent.append("AB");
                    tv_ispresent.append("\n");
                    tv_ispresent.append("\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is rebuilt from jsObj, absent and new_StudentArray rather than from
                // these static arrays, so clearing them first removes nothing from what is sent.
                all_data = new JSONArray();
                all_data_ab = new JSONArray();
                 reviewApiCall(apiJson);
                // onComplete reports the outcome; the point is taken off the list only once the
                // server has saved it.
            }
        });
        preDialog.show();
    }


    /**
     * Builds a new apiJson each call. StudentDetails holds the present rows of every present
     * submit, then the absent rows, then any added new students.
     */
    private void reviewApiCall(JSONObject apiJson1) {
        try {
            apiJson =new JSONObject();
            JSONArray studentDetails =new JSONArray();
            // Present rows come first, in submit order, followed by the absent and new rows.
            if (jsObj.has("StudentDetails")){
                jrpre = jsObj.getJSONArray("StudentDetails");
                for (int i=0;i<jrpre.length();i++){
                    studentDetails.put(jrpre.get(i));
                }

            }
            if (absent.has("StudentDetails")){
                jrAb = absent.getJSONArray("StudentDetails");
                for (int i=0;i<jrAb.length();i++){
                    studentDetails.put(jrAb.get(i));
                }

            }
            // New students are added only if the dialog saved at least one, which also fills
            // newStudentObj.
            if (new_StudentArray!=null && new_StudentArray.length()>0 && newStudentObj != null && newStudentObj.length() > 0) {
                for (int i = 0; i < new_StudentArray.length(); i++) {
                    studentDetails.put(new_StudentArray.get(i));
                }

            }

            apiJson.put("StudentDetails",studentDetails);
            apiJson.put("ReviewPoint", pointName);
            // A non-empty POINT_ENTRY extra marks the point as NEW, an empty one as EXISTING; the
            // extra has to be passed, since length() is called on it.
            if (pointEntry.length() > 0) {
                apiJson.put("PointEntryType","NEW");
           } else {
                apiJson.put("PointEntryType","EXISTING");
               }
            // Coordinates is sent as the two-character string "[]", not as a JSON array.
            apiJson.put("Coordinates","[]");
            // Route id, mode and route number come from the route JSON parsed in onCreate.
            apiJson.put("RouteDetailsId",jsonBody.getId());
            apiJson.put("Mode",jsonBody.getMode());
            apiJson.put("RouteNo",jsonBody.getRouteNo());
            Utility.showLog("API JSON DATA ", "APAPPAPAPAPPAPAP: " + apiJson);
            SuccessParser iParse = new SuccessParser();
            // The URL is the APP_SERVER_URI preference followed by /insertRouteReviewPoints; the
            // request is a POST of apiJson, shows the please_wait text, and SuccessParser turns
            // the reply into the Model passed to onComplete.
            String baseUrl = Utility.getSharedPrefStringData(ConformReviewPointActivity.this, "APP_SERVER_URI");
            Utility.execute(new ServerIntractorAsync(this, Utility.getResourcesString(this, R.string.please_wait), true, baseUrl + "/insertRouteReviewPoints",apiJson,
                    APIConstants.REQUEST_TYPE.POST, this, iParse));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Model result) {
        // An IsError answer, or none at all (no Output read), is a failure: the preview stays
        // open and every collected row is kept, so OK can send them again.
        if (((SuccessModel) result).isError() || result.getMessage() == null) {
            Utility.showToastMessage(ConformReviewPointActivity.this, "SUBMIT FAILED ! Please Try Again..");
            return;
        }
        // Every point in Utility's selected-point list is removed from picPoints by equals; with 5
        // points left and 1 reviewed, 4 are stored back for the points list.
        ArrayList <PickUpPoints> reviewedPoints = Utility.getSelectedPoint();
        for (int i=0;i<reviewedPoints.size();i++){
            picPoints.remove(reviewedPoints.get(i));
        }
        Utility.setpickupPoints(picPoints);
        // The new-student rows and both static arrays are reset only after the server saved the
        // data, so a failed send keeps them.
        new_StudentArray = new JSONArray();
        all_data = new JSONArray();
        all_data_ab = new JSONArray();
        Utility.showToastMessage(ConformReviewPointActivity.this, "SUCCESSFULLY SUBMITTED !");
        Intent intent = new Intent(ConformReviewPointActivity.this, ReviewPointsActivity.class);
        intent.putExtra("data", "");
        intent.putExtra("FROM_MAIN", "");
        startActivity(intent);
        // The preview is dismissed after the next activity is started, so it does not stay over
        // the screen being left.
        preDialog.dismiss();
    }
    @Override
    public void onBackPressed() {
            // Back never calls super, so it never closes this activity; with backbutton set it
            // opens ReviewPointsActivity on top, otherwise it does nothing.
            if (backbutton){    Intent intent = new Intent(ConformReviewPointActivity.this, ReviewPointsActivity.class);
        intent.putExtra("data", "");
        intent.putExtra("FROM_MAIN", "");
        startActivity(intent);}
    }

}
