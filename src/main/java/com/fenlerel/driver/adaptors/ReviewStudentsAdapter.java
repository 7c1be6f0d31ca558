/*
 * Lists the students at a stop and lets the driver move them one at a time into the activity's
 * selectedStudent list for present or absent marking. A click on a row's checkbox adds that
 * student to selectedStudent and hands the list to Utility for the current mode. It then shows a
 * toast, removes the student from this adapter's list and asks the activity to rebuild the list
 * from what remains. The nested CheckBoxSelect listener instead toggles a student's checked flag
 * and writes a JSON record to shared preferences.
 */
package com.fenlerel.driver.adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.impl.ConformReviewPointActivity;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewStudentsAdapter extends ArrayAdapter {
    private List<StudentDetails> dataSet;
    Context mContext;
    public static final int KEY_1 = 1;
    /**
     * Grows by one object on each CheckBoxSelect click and is stored whole, as a JSON string,
     * under STUDENT_DATA.
     */
    private JSONArray studentJsonArray = new JSONArray();
    ConformReviewPointActivity conformReviewPointActivity;
    public CheckBox students_checkBoxs;
    public Toast toast;
    /**
     * Compared against "PRESENT" and "ABSENT"; any other value still changes selectedStudent but
     * stores it through neither Utility setter.
     */
    private String attendance_Mode="";
    JSONObject jsObject;
    boolean checked = true;
    int checkposition, checkPosition;
    ViewHolder viewHolder;
    View checkView;
    ViewGroup parentV;

    public static class ViewHolder {
        TextView tv_students_name;
        CheckBox students_checkBox;
    }

    /**
     * data is both handed to ArrayAdapter and kept as dataSet, so removals made in the click
     * handler change the caller's list.
     */
    public ReviewStudentsAdapter(List data, Context context, ConformReviewPointActivity conformReviewPoint, String attendance_Mode) {
        super(context, R.layout.activity_review_points, data);
        this.dataSet = data;
        this.mContext = context;
        this.conformReviewPointActivity=conformReviewPoint;
        this.attendance_Mode=attendance_Mode;

        }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentDetails getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup viewGroup) {
        // These fields are overwritten on each getView call, so they reflect only the most
        // recently bound row.
        checkposition=position;
        checkView=convertView;
        parentV=viewGroup;
        final StudentDetails item = getItem(position);
        // Inflate and cache only when there is nothing to recycle; a reused view brings its holder
        // back through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_review_students, viewGroup, false);
            viewHolder.tv_students_name = convertView.findViewById(R.id.tv_students_name);
            viewHolder.students_checkBox = convertView.findViewById(R.id.students_checkBox);
            Utility.showLog("Check box ","Check position"+position);
           checkPosition=position;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ///*********************** CLICK EVENT TO SELECT STUDENT PRESENT OR ABSENT ****************///
        viewHolder.students_checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // item is this bind's final local, and the listener is replaced on every bind, so
                // a recycled checkbox always acts on the student it currently shows.
                conformReviewPointActivity.selectedStudent.add(item);
                // check condition for Mode Present or Absent
                if(attendance_Mode.equals("PRESENT")){
                    Utility.setSelectedStudent(conformReviewPointActivity.selectedStudent);// setSelected Present Mode student DTO List
                }
                if(attendance_Mode.equals("ABSENT")){
                    Utility.setSelectedAbsentStudent(conformReviewPointActivity.selectedStudent); // Setselected Absent Mode student DTO List
                }

                showAddedToStopPointToast(item.getStudentName());
                // Removing the student shrinks getCount. With 5 students, one click leaves 4 rows,
                // and the clicked student now sits in selectedStudent.
                dataSet.remove(item); //remove selected item on list
                //Adaptor Refresh...
                conformReviewPointActivity.studentsList(conformReviewPointActivity.pointName, attendance_Mode, dataSet);
            }
        });

           // Name and checked state are set only for a non-empty name; the checkbox state is taken
           // from the item's own flag because the view may be recycled.
           if (item.getStudentName().length() > 0) {
               viewHolder.tv_students_name.setText(item.getStudentName());
               viewHolder.students_checkBox.setChecked(item.isChecked());

        }
        return convertView;

    }

    /**
     * Builds a short toast naming the student. When a default view exists, the toast is given a
     * white background and centered, and its message is enlarged, padded, black and bold.
     */
    public void showAddedToStopPointToast(String studentName) {

        //toast Alert
        toast = Toast.makeText(mContext, studentName + "  Added  To Stop Point List !", Toast.LENGTH_SHORT);

        View toastView = toast.getView(); // This'll return the default View of the Toast.

        /* And now you can get the TextView of the default View of the Toast (none for a target of SDK 30 or later). */
        if (toastView != null) {
        toastView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        toast.setGravity(Gravity.CENTER, 0, 0);
        // android.R.id.message is the platform id of the default toast's text view.
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setTextSize(20);
        toastMessage.setPadding(15, 15, 15, 15);
        toastMessage.setTextColor(mContext.getResources().getColor(R.color.colorblack));
        toastMessage.setTypeface(null, Typeface.BOLD);
        }

        toast.show();

    }


    /**
     * Click listener bound to one student and position: it flips the student's checked flag and
     * adds or removes the student in selectedStudent to match. It then stores the selection and
     * appends a JSON record for the student.
     */
    private class CheckBoxSelect implements View.OnClickListener {

        String label;
        int pos;
        StudentDetails studentItem;

        public CheckBoxSelect(int position, StudentDetails item) {
            this.pos = position;
            // Also writes the adapter-wide checkPosition field when the listener is created.
            checkPosition= position;
            this.studentItem = item;

        }

        @Override
        public void onClick(View v) {
            Utility.showLog("STUDENT ADAPTER ","ADAPTETTTETETET");
            // checked keeps the state before the toggle, so the logs below print the old value.
            checked = studentItem.isChecked();
            if (checked) {
                studentItem.setChecked(false);
                conformReviewPointActivity.selectedStudent.remove(studentItem);
                Utility.showLog("Checked Boolean  ", "BOLEAN NNNNNNNNNNNNNNNNN: " +  pos +checked +"NNNNNNNNNNNNNNNNN "+ studentItem.getStudentName());
            } else {
                studentItem.setChecked(true);
                conformReviewPointActivity.selectedStudent.add(studentItem);
                Utility.showLog("Checked Boolean  ", "BOLEAN NNNNNNNNNNNNNNNNN: " +  pos +checked +"NNNNNNNNNNNNNNNNN "+ studentItem.getStudentName());
            }


            // Stored through the present-mode setter whatever attendance_Mode is.
            Utility.setSelectedStudent(conformReviewPointActivity.selectedStudent);
            Utility.showLog("Checked Boolean  ", "BOLEAN OOOOOOOOOOO : " + checked + "OOOOOOOOOOOOOOOOOO "+ conformReviewPointActivity.selectedStudent.size());

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Name", studentItem.getStudentName());
                jsonObject.put("Id", studentItem.getId());
                jsonObject.put("EntryType", "EXISTING");
                jsonObject.put("AdmissionNumber", studentItem.getAdmissionNumber());
                // Appended on every click, uncheck included, so checking and then unchecking one
                // student leaves two records in the array.
                studentJsonArray.put(jsonObject);

                // The whole array is rewritten each time, so the stored string matches
                // studentJsonArray after every click.
                Utility.setSharedPrefStringData(mContext,"STUDENT_DATA",studentJsonArray.toString());



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        }

}
