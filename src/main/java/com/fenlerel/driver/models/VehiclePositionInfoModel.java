/*
 * Keeps the vehicle's latest position report (mode, route track id, coordinate and GPS times, an
 * arrival-alert flag, speed and coordinates) in static fields, so every caller reads and writes
 * one shared copy no matter which instance, if any, it holds. Each setter replaces the previous
 * value, and values persist until the next set call.
 */
package com.fenlerel.driver.models;

import java.util.ArrayList;

public class VehiclePositionInfoModel extends Model {

    /**
     * Static, so creating a new instance neither clears nor separates this value.
     */
    static private String Mode;
    static private String RouteTrackId;

    static private String CoordinatesTime;
    /**
     * Defaults to false, and speed to 0, until set.
     */
    static private boolean SendArrivalAlert;
    static private int speed;

    /**
     * Raw ArrayList with no element type; the getter returns the same list reference given to
     * setCoordinates, so changes made through it are seen by every reader.
     */
    static private ArrayList coordinates;

    static private String gpsTime;

    public static String getGpsTime() {
        return gpsTime;
    }

    public static void setGpsTime(String gpsTime) {
        VehiclePositionInfoModel.gpsTime = gpsTime;
    }

    public static String getMode() {
        return Mode;
    }

    public static void setMode(String mode) {
        Mode = mode;
    }

    public static String getRouteTrackId() {
        return RouteTrackId;
    }

    public static void setRouteTrackId(String routeTrackId) {
        RouteTrackId = routeTrackId;
    }

    public static String getCoordinatesTime() {
        return CoordinatesTime;
    }

    public static void setCoordinatesTime(String coordinatesTime) {
        CoordinatesTime = coordinatesTime;
    }

    public static boolean isSendArrivalAlert() {
        return SendArrivalAlert;
    }

    public static void setSendArrivalAlert(boolean sendArrivalAlert) {
        SendArrivalAlert = sendArrivalAlert;
    }

    public static int getSpeed() {
        return speed;
    }

    public static void setSpeed(int speed) {
        VehiclePositionInfoModel.speed = speed;
    }

    public static ArrayList getCoordinates() {
        return coordinates;
    }

    public static void setCoordinates(ArrayList coordinates) {
        VehiclePositionInfoModel.coordinates = coordinates;
    }
}
