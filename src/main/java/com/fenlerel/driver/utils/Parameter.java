/*
 * Holds the base service address and the request path constants. Each path begins with a slash, so
 * URI plus a path forms a full address. URI is not final and can be reassigned at runtime; the
 * other strings are fixed keys.
 */
package com.fenlerel.driver.utils;

public class Parameter {

    public static String URI = "https://driver-app.example/api/v1.0";


    public static final String GET_APP_UPDATE_INFO = "/getAppUpdateInfo";
    public static final String GET_SUPPORTED_BRANCH_LOCALES = "/getSupportedBranchLocales";
    public static final String UPDATE_VEHICLE_FUEL_READING = "/updateVehicleFuelReading";
    public static final String UPDATE_VEHICLE_KM_READING = "/updateVehicleKMReading";
    public static final String UPDATE_OFFLINEDATA = "/updateOfflineCordinatesData";


    public static final String  REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
