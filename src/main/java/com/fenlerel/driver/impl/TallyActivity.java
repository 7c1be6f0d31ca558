/*
 * Shows the students of a drop route who still have to be accounted for, and shrinks that list as
 * each one is checked off. onCreate wires the views and posts the route id to the tallyAttendance
 * endpoint. The parsed TallyModel comes back through onComplete and is kept in tallyModel. Two
 * paths remove students from that shared list in place: a card read typed into the reader field,
 * matched by RFID, and ticking rows then pressing tally, matched by id. After either removal
 * showStudents rebuilds every row from the list, so the screen follows tallyModel after each
 * change.
 */
package com.fenlerel.driver.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.driver.aynctaskold.IAsyncCaller;
import com.fenlerel.driver.aynctaskold.ServerIntractorAsync;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.StudentNameLocaleModel;
import com.fenlerel.driver.models.TallyModel;
import com.fenlerel.driver.parser.TallyParser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TallyActivity extends Activity implements IAsyncCaller {

    /**
     * Receives the card number. It keeps focus so typed input from a reader lands here, and it is
     * emptied after each key event and each redraw.
     */
    private EditText et_rfid_reader;
    private TextView tv_no_students_available, tv_tally, tv_cancel_tally;
    private LinearLayout lly_row_student;
    /**
     * Route id from the ID intent extra, sent as DropRouteId in the request.
     */
    private String id = "";
    /**
     * Ids of the rows ticked in the current drawing. showStudents clears it whenever it rebuilds
     * the rows, so a selection never outlives one set of rows.
     */
    private ArrayList<String> selectedStudentIds;
    /**
     * Parsed response holding the student list. It is null until onComplete receives a TallyModel,
     * and both removal paths edit its list in place.
     */
    private TallyModel tallyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally);
        et_rfid_reader = findViewById(R.id.et_rfid_reader);
        et_rfid_reader.requestFocus();
        et_rfid_reader.setVisibility(View.VISIBLE);
        et_rfid_reader.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // This runs on every key event, so a match is only tried once the field holds at
                // least 10 characters. For shorter input, only the delayed clear below happens.
                if (et_rfid_reader.getText().toString().length() > 9) {
                    if (tallyModel != null && tallyModel.getmTallyModelModels() != null && tallyModel.getmTallyModelModels().size() > 0) {
                        boolean removedFromList = false;
                        ArrayList<TallyModel> tallyList = new ArrayList<>();
                        // Only the first student whose RFID equals the read text, ignoring case,
                        // is removed. The break also stops the loop right after the removal shifts
                        // the list.
                        for (int j = 0; j < tallyModel.getmTallyModelModels().size(); j++) {
                            if (tallyModel.getmTallyModelModels().get(j).getRFID().equalsIgnoreCase(et_rfid_reader.getText().toString())) {
                                tallyModel.getmTallyModelModels().remove(j);
                                removedFromList = true;
                                break;
                            }
                        }
                        if (removedFromList) {
                            Utility.showToastMessage(TallyActivity.this, "SWIPE SUCCESS");
                        } else {
                            Utility.showToastMessage(TallyActivity.this, "STUDENT NOT IN THE LIST");
                        }
                        // Redraws even when nothing matched, which also clears any ticked rows and
                        // empties the field.
                        showStudents(tallyModel.getmTallyModelModels());
                    }
                }
                // Each key event posts its own clear-and-refocus 1000 ms later, so the field is
                // ready for the next card.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_rfid_reader.setText("");
                        et_rfid_reader.requestFocus();
                    }
                }, 1000);
                // Returning false lets the EditText handle the key as usual, so the characters
                // still reach the field.
                return false;
            }
        });
        tv_no_students_available = findViewById(R.id.tv_no_students_available);
        tv_tally = findViewById(R.id.tv_tally);
        tv_cancel_tally = findViewById(R.id.tv_cancel_tally);
        lly_row_student = findViewById(R.id.lly_row_student);
        id = getIntent().getStringExtra("ID");
        selectedStudentIds = new ArrayList<>();
        tv_cancel_tally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records TALLIED under the TALLY shared-preference key, then closes the screen
                // without changing the list.
                Utility.setSharedPrefStringData(TallyActivity.this, "TALLY", "TALLIED");
                finish();
            }
        });
        tv_tally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected id removes at most one student, the first with an equal id. Ids no
                // longer in the list are passed over.
                if (selectedStudentIds.size() > 0) {
                    for (int i = 0; i < selectedStudentIds.size(); i++) {
                        String studentId = selectedStudentIds.get(i);
                        if (tallyModel != null && tallyModel.getmTallyModelModels() != null && tallyModel.getmTallyModelModels().size() > 0) {
                            for (int j = 0; j < tallyModel.getmTallyModelModels().size(); j++) {
                                if (tallyModel.getmTallyModelModels().get(j).getId().equals(studentId)) {
                                    tallyModel.getmTallyModelModels().remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Redrawing after the removals clears selectedStudentIds, so the same ids are not
                // applied twice.
                showStudents(tallyModel.getmTallyModelModels());
            }
        });

        tallyAPICall();
    }

    @Override
    public void onComplete(Model res) {
        // Focus returns to the reader field once the request ends, whatever its result.
        et_rfid_reader.requestFocus();
        if (res != null) {
            if (res instanceof TallyModel) {
                tallyModel = (TallyModel) res;
                // A null or empty list leaves the screen as the layout first drew it, with no
                // student rows.
                if (tallyModel.getmTallyModelModels() != null && tallyModel.getmTallyModelModels().size() > 0) {
                    showStudents(tallyModel.getmTallyModelModels());
                }
            }
        }
    }

    /**
     * Posts {"DropRouteId": id} to the base URL stored as APP_SERVER_URI plus /tallyAttendance.
     * TallyParser turns the reply into a model, which is delivered to onComplete because this
     * activity is passed as the caller.
     */
    private void tallyAPICall() {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("DropRouteId", id);
            TallyParser tallyParser = new TallyParser();
            String appServerUri = Utility.getSharedPrefStringData(TallyActivity.this, "APP_SERVER_URI");
            Utility.execute(new ServerIntractorAsync(TallyActivity.this, Utility.getResourcesString(TallyActivity.this, R.string.please_wait), true,
                    appServerUri + "/tallyAttendance", mJsonObject, APIConstants.REQUEST_TYPE.POST, this, tallyParser));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every row from scratch. Rows marked isToDisplay are kept, numbered from 1 in shown
     * order and named in the saved language when a match exists. Each row gets a click that
     * toggles its id in selectedStudentIds. Tally shows only while at least one row is ticked, and
     * cancel shows only while rows exist. Any exception is printed, and the field is still
     * cleared.
     */
    private void showStudents(ArrayList<TallyModel> studentModels) {
        try {
            boolean isValidValues = false;
            lly_row_student.removeAllViews();
            // Every row is drawn unchecked, so the selection starts empty again.
            selectedStudentIds.clear();
            LayoutInflater layoutInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tv_tally.setVisibility(View.GONE);
            ArrayList<TallyModel> shownModels = new ArrayList<>();
            // Filtering comes first so the numbering counts shown rows only. With students A
            // (hidden), B and C, the rows read 1) B and 2) C.
            for (int i = 0; i < studentModels.size(); i++) {
                TallyModel model = studentModels.get(i);
                if (model.isToDisplay()) {
                    shownModels.add(model);
                }
            }
            if (shownModels.size() > 0) {
                tv_tally.setVisibility(View.GONE);
                tv_no_students_available.setVisibility(View.GONE);
                for (int i = 0; i < shownModels.size(); i++) {
                    final TallyModel studentModel = shownModels.get(i);
                    final View rowView = layoutInflater
                            .inflate(R.layout.item_student_tally, null);
                    final ImageView iv_selected = rowView.findViewById(R.id.iv_selected);
                    final RelativeLayout rly_item_main = rowView.findViewById(R.id.rly_item_main);
                    TextView tv_count = rowView.findViewById(R.id.tv_count);
                    tv_count.setText(i + 1 + ")");
                    TextView tv_student_name = rowView.findViewById(R.id.tv_student_name);
                    tv_student_name.setTypeface(Utility.getRobotoRegularTypeFace(TallyActivity.this));
                    tv_student_name.setText(studentModel.getStudentName());
                    if (studentModel.getStudentNameLocaleModels() != null) {
                        for (int j = 0; j < studentModel.getStudentNameLocaleModels().size(); j++) {
                            StudentNameLocaleModel studentNameLocaleModel = studentModel.getStudentNameLocaleModels().get(j);
                            // Each entry's language is compared against the LANG_CODE preference.
                            // If several entries match, the last one wins; with no match the
                            // default name stays.
                            if (studentNameLocaleModel.getLang().equals(Utility.getSharedPrefStringData(TallyActivity.this, Constants.LANG_CODE))) {
                                tv_student_name.setText(studentNameLocaleModel.getName());
                            }
                        }

                    }
                    rly_item_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle: an id already selected is removed and its row unticked,
                            // otherwise the id is added and the row ticked. The outer size check
                            // only decides which branch does the adding.
                            if (selectedStudentIds.size() > 0) {
                                if (selectedStudentIds.contains(studentModel.getId())) {
                                    iv_selected.setBackground(getResources().getDrawable(R.drawable.icon_uncheck));
                                    selectedStudentIds.remove(studentModel.getId());
                                } else {
                                    iv_selected.setBackground(getResources().getDrawable(R.drawable.icon_check));
                                    selectedStudentIds.add(studentModel.getId());
                                }
                            } else {
                                selectedStudentIds.add(studentModel.getId());
                                iv_selected.setBackground(getResources().getDrawable(R.drawable.icon_check));
                            }
                            // After each click, tally is shown only while some row stays ticked.
                            // For example, ticking one row and then unticking it hides tally
                            // again.
                            if (selectedStudentIds.size() > 0) {
                                tv_tally.setVisibility(View.VISIBLE);
                            } else {
                                tv_tally.setVisibility(View.GONE);
                            }
                        }
                    });

                    lly_row_student.addView(rowView);
                    isValidValues = true;
                }

            } else {
                tv_no_students_available.setVisibility(View.VISIBLE);
                tv_cancel_tally.setVisibility(View.GONE);
                tv_tally.setVisibility(View.GONE);
            }
            // isValidValues is set only when a row was added. So this repeats the empty-list
            // handling above and switches cancel on when rows exist.
            if (isValidValues) {
                tv_no_students_available.setVisibility(View.GONE);
                tv_cancel_tally.setVisibility(View.VISIBLE);
            } else {
                tv_no_students_available.setVisibility(View.VISIBLE);
                tv_cancel_tally.setVisibility(View.GONE);
                tv_tally.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here too, so a read that caused the redraw does not stay in the field.
        et_rfid_reader.setText("");
    }

}
