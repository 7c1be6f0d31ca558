/*
 * Turns an update-check JSON reply into a GetAppUpdateInfoModel, setting the update and
 * forced-update flags only for keys that are present.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.GetAppUpdateInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateInfoParser implements Parser<GetAppUpdateInfoModel> {
    /**
     * Created once per parser and returned by every parse call, so a reused parser hands back the
     * same object and keeps flags from earlier replies when a later reply omits a key.
     */
    GetAppUpdateInfoModel model = new GetAppUpdateInfoModel();


    @Override
    public GetAppUpdateInfoModel parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("updateApp")) {
                model.setUpdate(object.optBoolean("updateApp"));
            }
            if (object.has("forceUpdateApp")) {
                model.setForceToUpdate(object.optBoolean("forceUpdateApp"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
