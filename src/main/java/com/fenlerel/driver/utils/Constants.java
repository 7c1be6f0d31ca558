/*
 * Holds shared-preference key names, the preference file name, foreground action strings and a few
 * static flags used across the app. Most string fields are only keys, not stored values. The
 * fields that are not final can be reassigned at runtime.
 */
package com.fenlerel.driver.utils;

public class Constants {

    public static final boolean logMessageOnOrOff = true;
    public static final String APP_PREF="IcubeDriver_Pref";
    public static final String APP_SERVER_URI="APP_SERVER_URI";
    public static final String KEY_FCM_TOKEN = "KEY_FCM_TOKEN";
    public static final String KEY_TOKEN_RECEIVER = "KEY_TOKEN_RECEIVER";
    public static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND";
    public static final String STOPFOREGROUND_ACTION = "STOPFOREGROUND";

    public static final String STUDENT_IDS="STUDENT_IDS";
    /**
     * Preference key whose stored value MyRestClient sends as the "token" header on every request.
     */
    public static final String TOKEN = "TOKEN";
    public static final String TALLY="TALLY";

    /**
     * These keys are not final, so any code could reassign them and change where a value is stored
     * or read.
     */
    public static String isStartRouteAtAnyTime = "isStartRouteAtAnyTime";
    public static String IS_ATTENDANCE = "IS_ATTENDANCE";
    public static String DRIVER = "DRIVER";
    public static String SCHOOLNAME = "SCHOOLNAME";
    public static String VEHICLE_NUM = "VEHICLE_NUM";
    public static String ATTENDED_JSON = "ATTENDED_JSON";
    public static String APPLICATION = "Application";
    public static String APP_VERSION = "AppVersion";
    /**
     * A runtime flag, not a preference key; being static, it resets to false whenever the process
     * restarts.
     */
    public static boolean KEY_VERSION_CHECKER = false;
    public static String LANG_CODE = "LANG_CODE";
    public static String SCHOOLZONELATITUDE = "SCHOOLZONELATITUDE";
    public static String SCHOOLZONELONGITUDE = "SCHOOLZONELONGITUDE";
    public static String SCHOOLGATEZONELATITUDE = "SCHOOLGATEZONELATITUDE";
    public static String SCHOOLGATEZONELONGITUDE = "SCHOOLGATEZONELONGITUDE";
    public static String IS_DELAYPARENTPUSH = "IS_DELAYPARENTPUSH";
}
