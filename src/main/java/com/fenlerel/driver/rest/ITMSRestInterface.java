/*
 * Maps each server operation to a fixed endpoint path and forwards the caller's JSON body and
 * handler to the inherited POST or POSTSynchronously. Every call therefore becomes a JSON POST
 * tagged "_method":"POST" under the shared base URL. Its boolean result is only the parent's
 * hand-off result. Some operations come in pairs, an asynchronous method and a SYNC variant that
 * posts to the same path. The SYNC variant blocks its thread until the reply has been processed,
 * so callers choose by the thread they run on. Unlike most methods here, a few paths differ from
 * their method names, so search by path when matching server routes.
 */
package com.fenlerel.driver.rest;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;

public class ITMSRestInterface extends ITMSRestClient
{
    public ITMSRestInterface(Context context)
    {
        super(context);
    }

    /**
     * A true result only means the request was queued; login success or failure arrives through
     * responseHandler.
     */
    public boolean driverlogin(JSONObject driverLogin, AsyncHttpResponseHandler responseHandler, Context context)
    {
        return super.POST("/driverlogin", driverLogin, responseHandler,context);
    }

    public boolean getVehicleRoute(JSONObject vehicleDetail, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/getVehicleRoute", vehicleDetail, responseHandler,context);
    }

    public boolean startRoute(JSONObject startRouteObj, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/startRoute", startRouteObj, responseHandler,context);
    }

    public boolean updateCoordinates(JSONObject updateCoordinatesObj, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/updateCoordinates", updateCoordinatesObj, responseHandler,context);
    }

    /**
     * Blocks until the server responds, so it must be called from a background thread.
     */
    public boolean sendOverSpeedAlert(JSONObject sentAlert, ResponseHandlerInterface responseHandler, Context context)
    {
        return super.POSTSynchronously("/sendOverSpeedAlert", sentAlert, responseHandler, context);
    }

    /**
     * Same "/stopRoute" endpoint as stopRoute; only the threading differs.
     */
    public boolean stopRouteSYNC(JSONObject jsonObject, ResponseHandlerInterface responseHandler,Context context)
    {
        return super.POSTSynchronously("/stopRoute", jsonObject, responseHandler, context);
    }


    public boolean updateSwipeRecord(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/attendeeSwiped", jsonObject, responseHandler,context);
    }

    /**
     * Accepts an AsyncHttpResponseHandler because that class implements the
     * ResponseHandlerInterface that POSTSynchronously expects. The call still blocks like the
     * other SYNC methods.
     */
    public boolean updateSwipeRecordSYNC(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler, Context context)
    {
        return super.POSTSynchronously("/attendeeSwiped", jsonObject, responseHandler, context);
    }

    public boolean updateDriverHelperSwipeRecord(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/driverAttendeeSwiped", jsonObject, responseHandler,context);
    }

    /**
     * Blocking twin of updateDriverHelperSwipeRecord, posting to the same "/driverAttendeeSwiped"
     * path.
     */
    public boolean updateDriverHelperSwipeRecordSYNC(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POSTSynchronously("/driverAttendeeSwiped", jsonObject, responseHandler,context);
    }

    public boolean stopRoute(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/stopRoute", jsonObject, responseHandler,context);
    }

    public boolean getRecentTrips(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/getRecentTrips", jsonObject, responseHandler,context);
    }

    public boolean updateRegTokens(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/updateRegTokens", jsonObject, responseHandler,context);
    }



    public boolean logout(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/logout", jsonObject, responseHandler,context);
    }

    public boolean writeLogToDataBase(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context)
    {
        return super.POST("/writeLogToDataBase", jsonObject, responseHandler,context);
    }

    /**
     * Blocking twin of writeLogToDataBase, for callers already off the main thread.
     */
    public boolean writeLogToDataBaseSync(JSONObject jsonObject, ResponseHandlerInterface responseHandler,Context context)
    {
        return super.POSTSynchronously("/writeLogToDataBase", jsonObject, responseHandler,context);
    }

    public boolean updatePickupPoint(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context) {
        return super.POST("/updatePickupPoint", jsonObject, responseHandler, context);
    }

    public boolean SetSafeHandsTockenApproval(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler, Context context) {
        return super.POST("/SetSafeHandsTockenApproval", jsonObject, responseHandler, context);
    }

    public boolean updateOfflineCordinatesData(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler, Context context) {

        return super.POST("/updateOfflineCordinatesData", jsonObject, responseHandler,context);
    }

    public boolean captureUnNamedStopPoint(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context) {

        return super.POST("/captureUnNamedStopPoint", jsonObject, responseHandler,context);
    }

    public boolean acknowledgeDriverPushCommand(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context) {

        // The path "/ackDriverPush" is shorter than the method name.
        return super.POST("/ackDriverPush", jsonObject, responseHandler,context);
    }

    public boolean validateDriverPushCommand(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler,Context context) {

        // The path "/validateDriverPush" is shorter than the method name.
        return super.POST("/validateDriverPush", jsonObject, responseHandler,context);
    }

    public boolean reportBatteryLevel(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler, Context context)
    {
        // The path "/updateBatteryLevelStatus" differs from the method name.
        return super.POST("/updateBatteryLevelStatus", jsonObject, responseHandler, context);
    }
     public boolean zoneUpdate(JSONObject jsonObject, AsyncHttpResponseHandler responseHandler, Context context)
    {
        return super.POST("/zoneUpdate", jsonObject, responseHandler, context);
    }


}
