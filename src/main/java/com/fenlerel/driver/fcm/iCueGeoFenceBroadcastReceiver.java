/*
 * Turns geofence transition broadcasts into automatic route start and end signals. Each triggering
 * fence's entry, exit or dwell is stored as a flag in the static map
 * RequestDetailActivity.geoFenceData, keyed by the fence's request ID. For the GATE and PARKING
 * zones it then derives milestone flags, and it reports every transition through
 * Utility.sendZoneUpdate. The flags stay in the shared map across broadcasts, so milestones can
 * build up over several events, such as an entry followed later by an exit. After the loop, the
 * whole map is scanned and a local "autoStartEndNotification" broadcast is sent with command
 * "start" or "end". clearAllFlags then resets the flags so the next cycle starts fresh.
 */
package com.fenlerel.driver.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.fenlerel.driver.impl.RequestDetailActivity;
import com.fenlerel.driver.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class iCueGeoFenceBroadcastReceiver extends BroadcastReceiver {

    public iCueGeoFenceBroadcastReceiver() {
    }
    @Override public void onReceive(Context context, Intent intent) {

        String strTransition = null;

        // The event is built from the intent, and a broadcast that reports an error returns here,
        // before any extras are read or any map entry is touched.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) { return; }

        // These route extras are read once per broadcast and shared by every triggering fence.
        // They feed sendZoneUpdate and the canStartRoute and canEndRoute time checks.
        String routeTrackId = intent.getExtras().getString("RouteTrackId");
        String routeDetailsId = intent.getExtras().getString("RouteDetailsId");
        String mode = intent.getExtras().getString("Mode");
        String startTime = intent.getExtras().getString("StartTime");
        String endTime = intent.getExtras().getString("EndTime");
        // Bundle.getBoolean returns false when the extra is absent, which turns off every
        // autoEndRoute-only milestone below.
        boolean autoEndRoute = intent.getExtras().getBoolean("AutoEndRoute");

        int transition = event.getGeofenceTransition();
        // Any transition other than enter, exit or dwell skips everything, including the start and
        // end evaluation.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            for (Geofence fence : event.getTriggeringGeofences()) {
                // If fence is null, action stays "UNKNOWN" and none of the ENTERED, EXITED or
                // DWELLED flags is set for it.
                String action = "UNKNOWN";
                if (fence != null) {
                    switch (transition) {
                        case Geofence.GEOFENCE_TRANSITION_ENTER : strTransition = "ENTERING INSIDE "; action = "ENTRY"; break;
                        case Geofence.GEOFENCE_TRANSITION_EXIT : strTransition = "EXISTING OUT "; action = "EXIT"; break;
                        case Geofence.GEOFENCE_TRANSITION_DWELL : strTransition = "DWELLING INSIDE "; action = "DWELL"; break;
                    }
                }
                // The timestamp is taken per fence as day/month/year and 24-hour time in the
                // device locale, and is passed only to sendZoneUpdate.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                String eventDateTime = sdf.format(new Date());
                try {
                    // When the shared map is null, no flags are recorded, but the zone update at
                    // the end of the loop body is still sent.
                    if (RequestDetailActivity.geoFenceData != null) {
                        if (RequestDetailActivity.geoFenceData.containsKey(fence.getRequestId())) {
                            JSONObject obj = RequestDetailActivity.geoFenceData.get(fence.getRequestId());
                            if (obj != null) {
                                if (action.equals("ENTRY")) {
                                    obj.put("ENTERED", true);
                                }
                                if (action.equals("EXIT")) {
                                    obj.put("EXITED", true);
                                }
                                if (action.equals("DWELL")) {
                                    obj.put("DWELLED", true);
                                }
                                // JSONObject.put mutates obj in place, so re-putting it stores the
                                // same reference under the same key.
                                RequestDetailActivity.geoFenceData.put(fence.getRequestId(), obj);
                            }
                        } else {
                            // This is the first event seen for this zone, so a fresh object is
                            // created holding only the flag for the current action.
                            JSONObject obj = new JSONObject();
                            if (action.equals("ENTRY")) {
                                obj.put("ENTERED", true);
                            }
                            if (action.equals("EXIT")) {
                                obj.put("EXITED", true);
                            }
                            if (action.equals("DWELL")) {
                                obj.put("DWELLED", true);
                            }
                            RequestDetailActivity.geoFenceData.put(fence.getRequestId(), obj);
                        }

                        // Every key is walked, but only the entry whose key equals the triggering
                        // fence's request ID is evaluated. Other zones are left as they are until
                        // their own events arrive.
                        if (RequestDetailActivity.geoFenceData.size() > 0) {
                            Iterator<String> it = RequestDetailActivity.geoFenceData.keySet().iterator();
                            while (it.hasNext()) {
                                String zone  = it.next();
                                JSONObject obj = RequestDetailActivity.geoFenceData.get(zone);
                                if (fence.getRequestId() != null && fence.getRequestId().equals(zone) && obj != null) {
                                    //check if any auto start / end rules apply
                                    if (fence.getRequestId().equals("GATE")) {
                                        //check if gate entered and gate exited, if so gate passed
                                        if (obj.has("ENTERED")) {
                                            // Flags are checked with has() and then optBoolean()
                                            // because clearAllFlags sets them to false instead of
                                            // removing them. A present but false key must not
                                            // count. Example: ENTER sets ENTERED true and a later
                                            // EXIT sets EXITED true, so GATEPASSED becomes true;
                                            // after a reset both are false and GATEPASSED is not
                                            // set again until a new pair of events arrives.
                                            if (obj.has("EXITED")) {
                                                if (obj.optBoolean("ENTERED") && obj.optBoolean("EXITED")) {
                                                    obj.put("GATEPASSED", true);
                                                }
                                            }
                                        }
                                        // With autoEndRoute on, a single GATE entry is enough to
                                        // mark ENTERINGSCHOOLGATE. No exit is needed, unlike
                                        // GATEPASSED.
                                        if (autoEndRoute) {
                                            //check if entered only, if so entering school gate
                                            if (obj.has("ENTERED")) {
                                                if (obj.optBoolean("ENTERED")) {
                                                    obj.put("ENTERINGSCHOOLGATE", true);
                                                }
                                            }
                                        }
                                    }
                                    // For PARKING, one entry marks PARKINGPASSED. REACHEDPARKING
                                    // additionally needs a DWELLED flag from a separate dwell
                                    // event and autoEndRoute enabled.
                                    if (fence.getRequestId().equals("PARKING")) {
                                        if (obj.has("ENTERED")) {
                                            if (obj.optBoolean("ENTERED")) {
                                                obj.put("PARKINGPASSED", true);
                                            }
                                        }
                                        if (autoEndRoute) {
                                            if (obj.has("ENTERED")) {
                                                if (obj.has("DWELLED")) {
                                                    if (obj.optBoolean("ENTERED") && obj.optBoolean("DWELLED")) {
                                                        obj.put("REACHEDPARKING", true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The evaluated object is written back under its own key,
                                    // which again stores the same mutated reference.
                                    RequestDetailActivity.geoFenceData.put(zone, obj);
                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                } catch (Exception ex) {
                    // JSONException is caught with no action. Any other exception only raises two
                    // toasts, and the loop continues with the zone update below.
                    Utility.showToastMessage(context, "Crash Inside expGeoFenceMonitor");
                    Utility.showToastMessage(context, ex.getMessage());
                }
                // This runs once per triggering fence after the try block, whether or not the flag
                // update succeeded.
                Utility.sendZoneUpdate(routeTrackId, routeDetailsId, mode, fence.getRequestId(), action, eventDateTime, context);
            }
            // The second pass reads the whole map, so milestones set by earlier broadcasts count
            // as well as those from this one.
            Boolean gate = false, startCriteriaReady = false, parking = false, endCriteriaReady = false;
            try {
                if (RequestDetailActivity.geoFenceData != null && RequestDetailActivity.geoFenceData.size() > 0) {
                    Iterator<String> it = RequestDetailActivity.geoFenceData.keySet().iterator();
                    while (it.hasNext()) {
                        String zone = it.next();
                        JSONObject obj = RequestDetailActivity.geoFenceData.get(zone);
                        if (zone != null && obj != null) {
                            // gate comes from GATEPASSED, and endCriteriaReady from
                            // ENTERINGSCHOOLGATE. The latter is only ever set when autoEndRoute
                            // was true during a GATE event.
                            if (zone.equals("GATE")) {
                                if (obj.has("GATEPASSED")) {
                                    if (obj.optBoolean("GATEPASSED")) {
                                        gate = true;
                                    }
                                }
                                if (obj.has("ENTERINGSCHOOLGATE")) {
                                    if (obj.optBoolean("ENTERINGSCHOOLGATE")) {
                                        endCriteriaReady = true;
                                    }
                                }
                            }
                            if (zone.equals("PARKING")) {
                                if (obj.has("PARKINGPASSED")) {
                                    if (obj.optBoolean("PARKINGPASSED")) {
                                        parking = true;
                                    }
                                }
                                // startCriteriaReady needs PARKINGPASSED and REACHEDPARKING both
                                // true, and it feeds only the end decision further down.
                                if (autoEndRoute) {
                                    if (obj.has("PARKINGPASSED")) {
                                        if (obj.optBoolean("PARKINGPASSED") && obj.has("REACHEDPARKING")) {
                                            if (obj.optBoolean("REACHEDPARKING")) {
                                                startCriteriaReady = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures in this scan are reported by toast. The start and end checks still run
                // with whatever booleans were set before the failure.
                Utility.showToastMessage(context, "Crash Inside checkAndFireException");
                Utility.showToastMessage(context, ex.getMessage());
            }

            //fire mobile notifications
            Boolean canStart = Utility.canStartRoute(context, startTime);
            // Start needs GATEPASSED, PARKINGPASSED and a true result from Utility.canStartRoute
            // for startTime.
            if (gate && parking && canStart) {
                // When RequestDetailActivity.isUpdateCoordinatesOn is already true, no start
                // broadcast is sent. The flags are still cleared just below.
                if (!RequestDetailActivity.isUpdateCoordinatesOn) {
                    Utility.showToastMessage(context, "READY TO START");
                    Utility.showToastMessage(context, "READY TO START");
                    // LocalBroadcastManager delivers this intent only to receivers registered in
                    // the same process for the "autoStartEndNotification" action, and the
                    // "command" extra tells them which action to take.
                    Intent autoStartEndResponse = new Intent("autoStartEndNotification");
                    autoStartEndResponse.putExtra("command", "start");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(autoStartEndResponse);
                }
                //clear all boolean flags and start
                clearAllFlags("start");
            }
            Boolean canEnd = Utility.canEndRoute(context, endTime);
            // End needs ENTERINGSCHOOLGATE, PARKINGPASSED together with REACHEDPARKING, and a true
            // result from Utility.canEndRoute for endTime. Unlike start, it does not check
            // isUpdateCoordinatesOn.
            if (endCriteriaReady && startCriteriaReady && canEnd) {
                Utility.showToastMessage(context, "READY TO END");
                Utility.showToastMessage(context, "READY TO END");
                Intent autoStartEndResponse = new Intent("autoStartEndNotification");
                autoStartEndResponse.putExtra("command", "end");
                LocalBroadcastManager.getInstance(context).sendBroadcast(autoStartEndResponse);
                //clear all boolean flags and end
                clearAllFlags("end");
            }
        }
    }

    /**
     * Flags are reset to false rather than removed, and only keys already present are touched, so
     * the has()/optBoolean() checks in onReceive read them as not set. Keys other than GATE and
     * PARKING are left alone. The catch sits inside the loop, so a failure on one zone does not
     * stop the reset of the others.
     */
    private void clearAllFlags(String command) {
        //clear all boolean flags
        if (RequestDetailActivity.geoFenceData != null && RequestDetailActivity.geoFenceData.size() > 0) {
            Iterator<String> it = RequestDetailActivity.geoFenceData.keySet().iterator();
            while (it.hasNext()) {
                String zone = it.next();
                JSONObject req = RequestDetailActivity.geoFenceData.get(zone);
                if (zone != null && req != null) {
                    try {
                        // GATE is cleared completely for both commands, so a new ENTER and EXIT
                        // pair is needed to pass the gate again.
                        if (zone.equals("GATE")) {
                            //gate: clear all flags
                            if (req.has("ENTERED")) {
                                req.put("ENTERED", false);
                            }
                            if (req.has("EXITED")) {
                                req.put("EXITED", false);
                            }
                            if (req.has("DWELLED")) {
                                req.put("DWELLED", false);
                            }
                            if (req.has("GATEPASSED")) {
                                req.put("GATEPASSED", false);
                            }
                            if (req.has("ENTERINGSCHOOLGATE")) {
                                req.put("ENTERINGSCHOOLGATE", false);
                            }
                            RequestDetailActivity.geoFenceData.put(zone, req);
                        }
                        if (zone.equals("PARKING")) {
                            // Only "end" clears REACHEDPARKING. After "start" it survives, so the
                            // end check needs only a new PARKING entry to set PARKINGPASSED again,
                            // without another dwell.
                            if (command.equals("end")) {
                                //parking: clear all flags including reachedparking
                                if (req.has("ENTERED")) {
                                    req.put("ENTERED", false);
                                }
                                if (req.has("EXITED")) {
                                    req.put("EXITED", false);
                                }
                                if (req.has("DWELLED")) {
                                    req.put("DWELLED", false);
                                }
                                if (req.has("PARKINGPASSED")) {
                                    req.put("PARKINGPASSED", false);
                                }
                                if (req.has("REACHEDPARKING")) {
                                    req.put("REACHEDPARKING", false);
                                }
                            } else {
                                //parking: clear all flags except reachedparking
                                if (req.has("ENTERED")) {
                                    req.put("ENTERED", false);
                                }
                                if (req.has("EXITED")) {
                                    req.put("EXITED", false);
                                }
                                if (req.has("DWELLED")) {
                                    req.put("DWELLED", false);
                                }
                                if (req.has("PARKINGPASSED")) {
                                    req.put("PARKINGPASSED", false);
                                }
                            }
                            RequestDetailActivity.geoFenceData.put(zone, req);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Shows a toast for the transition and returns a short label. Dwell and any other value fall
     * to the default branch and are reported as unknown.
     */
    private String getTransitionString(Context context, int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER :
                Utility.showToastMessage(context, "Entering Zone");
                return "transition - enter";
            case Geofence.GEOFENCE_TRANSITION_EXIT :
                Utility.showToastMessage(context, "Exiting Zone");
                return "transition - exit";
            default :
                Utility.showToastMessage(context, "UnKnown Zone");
                return "unknown transition";
        }
    }
}
