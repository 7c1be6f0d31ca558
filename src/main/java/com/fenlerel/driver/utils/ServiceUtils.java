/*
 * Turns schedule strings into Calendar objects and calendar numbers into display labels. It also
 * builds the JSON error records passed to ErrorLog when parsing fails. Parse failures never reach
 * the caller: getReqCalDate and getReqCalTime return null, while getRecentCalDate returns the
 * current time. All patterns use the device's default locale.
 */
package com.fenlerel.driver.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.driver.controller.ErrorLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceUtils contain all low-level utility methods associated with the application.
 */


public class ServiceUtils {
    private Context context;

    public ServiceUtils(Context context) {
        this.context = context;
    }

    /**
     * Expects day, month and year separated by slashes. Returns null when parsing fails, so
     * callers must check for null.
     */
    public Calendar getReqCalDate(String dateValue){
        //getting requested  calender date(Scheduled date)
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date;
        Calendar calendar=null;
        try {
            date = dateFormat.parse(dateValue);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            // The report records the method name as the endpoint and the raw input as the request.
            new ErrorLog(context, prepareErrorReq("getReqCalDate",dateValue,"Exception","failed to parse date at "+context+" line 37"), false);
        }
        return calendar;
    }

    /**
     * A JSONException is swallowed, so the returned object may be only partly filled.
     */
    public JSONObject prepareErrorReq(String apiEndpoint,String apiRequest,String logType, String errorMessage){
        JSONObject object=new JSONObject();
        try {
            object.put("ApiEndPoint",apiEndpoint);
            object.put("ApiRequest",apiRequest);
            object.put("LogType",logType);
            object.put("ApiResponse",errorMessage);
        }catch (JSONException e){

        }
        return  object;
    }

    /**
     * Empty input returns null, while a null input throws NullPointerException. Unparseable text
     * returns a Calendar still set to now. The pattern needs a numeric zone offset after the
     * minutes, such as "+0530".
     */
    public Calendar getRecentCalDate(String dateValue){
        //getting recent Calender date
        if(dateValue.equals(""))
            return null;

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = dateFormat.parse(dateValue);
            calendar.setTime(date);
        } catch (ParseException e) {
            new ErrorLog(context, prepareErrorReq("getRecentCalDate",dateValue,"Exception","failed to parse date at "+context+" line 79"), false);
        }
        return calendar;
    }

    /**
     * Only hour and minute are parsed, so the other fields stay at the epoch day in the default
     * time zone. Returns null on failure, and the error report labels it getRecentCalDate.
     */
    public Calendar getReqCalTime(String timeValue){
        //getting requested Calender time
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date;
        Calendar calendar= null;
        try {
            date = dateFormat.parse(timeValue);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            new ErrorLog(context, prepareErrorReq("getRecentCalDate",timeValue,"Exception","failed to parse time at "+context+" line 97"), false);
        }
        return calendar;
    }




    /**
     * Shows nothing when the message is null, blank or "null", or when context is null. The toast
     * is built on the application context.
     */
    public static void showToastMessage(Context context, String msg) {
        try {
            if (!isValueNullOrEmpty(msg)) {
                if(context!=null)
                    Toast.makeText(context.getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isValueNullOrEmpty(String value) {
        // Returns true for null, "", the text "null" and whitespace-only text such as "  ".
        return value == null || value.equals(null) || value.equals("") || value.equals("null") || value.trim().length()==0;
    }

    /**
     * Hours 0–11 give Morning, 12–15 Afternoon, 16–20 Evening and 21–23 Night. For example, 16
     * gives "Evening", and a value outside 0–23, such as 24, gives an empty string.
     */
    public String getReqCalSlot(int time) {
        String calTimeSlot;
        if (time >= 0 && time < 12) {
            calTimeSlot = "Morning";
        } else if (time >= 12 && time < 16) {
            calTimeSlot = "Afternoon";
        } else if (time >= 16 && time < 21) {
            calTimeSlot = "Evening";
        } else if (time >= 21 && time < 24) {
            calTimeSlot = "Night";
        } else {
            calTimeSlot = "";
        }
        return calTimeSlot;
    }

    /**
     * Compares against Calendar.SUNDAY through SATURDAY (1 to 7), so it expects a DAY_OF_WEEK
     * value; 0 or 8 returns "".
     */
    public String getReqCalWeekday(int dayOfWeek) {
        String calDay;
        if (Calendar.MONDAY == dayOfWeek) {
            calDay = "Monday";
        } else if (Calendar.TUESDAY == dayOfWeek) {
            calDay = "Tuesday";
        } else if (Calendar.WEDNESDAY == dayOfWeek) {
            calDay = "Wednesday";
        } else if (Calendar.THURSDAY == dayOfWeek) {
            calDay = "Thursday";
        } else if (Calendar.FRIDAY == dayOfWeek) {
            calDay = "Friday";
        } else if (Calendar.SATURDAY == dayOfWeek) {
            calDay = "Saturday";
        } else if(Calendar.SUNDAY == dayOfWeek){
            calDay = "Sunday";
        }else{
            calDay="";
        }
        return calDay;
    }

    /**
     * Hours 0–11 give "AM" and 12–23 give "PM", so 12 returns "PM"; any other value returns "".
     */
    public String getReqCalZone(int hourOfDay) {
        String amPm;
        if (hourOfDay >= 0 && hourOfDay < 12) {
            amPm = "AM";
        } else if (hourOfDay >= 12 && hourOfDay < 24) {
            amPm = "PM";
        } else {
            amPm = "";
        }
        return amPm;
    }
}
