/*
 * Converts one filtered GPS JSON object into the shared static model and appends that model to the
 * static vPositionInfo list, which other code reads.
 */
package com.fenlerel.driver.utils;

import com.fenlerel.driver.models.VehiclePositionInfoModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePositionIfo {

    private static String previousCoordinates;
    static VehiclePositionInfoModel vehiclePositionInfoModel = new VehiclePositionInfoModel();
    public static ArrayList<VehiclePositionInfoModel> vPositionInfo = new ArrayList<VehiclePositionInfoModel>();



    /**
     * Reads speed as an int, then each coordinates entry in order, then gpsTime. A missing or
     * mistyped key prints a JSONException and skips the append, but fields set before the failure
     * stay set on the model.
     */
    public static void positionInfoList(JSONObject filteredGpsObj){

        ArrayList<Object> listCoordinates = new ArrayList<>();
        try {
            vehiclePositionInfoModel.setSpeed(filteredGpsObj.getInt("speed"));
            for (int j = 0; j < filteredGpsObj.getJSONArray("coordinates").length(); j++) {
                listCoordinates.add(filteredGpsObj.getJSONArray("coordinates").get(j));
            }

            vehiclePositionInfoModel.setCoordinates(listCoordinates);
            vehiclePositionInfoModel.setGpsTime(filteredGpsObj.getString("gpsTime"));
            vPositionInfo.add(vehiclePositionInfoModel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
