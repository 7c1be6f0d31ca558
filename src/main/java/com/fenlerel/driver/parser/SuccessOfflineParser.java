/*
 * Builds a SuccessOffLineModel from a reply, copying IsError into the error flag and the Output
 * value into the message field, not the output field.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.SuccessOffLineModel;

import org.json.JSONObject;

public class SuccessOfflineParser implements Parser<Model> {
    @Override
    public Model parse(String data) {
        // Created before parsing so malformed input still returns an object, with the flag false
        // and the message null.
        SuccessOffLineModel model = new SuccessOffLineModel();
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("IsError")) {
                model.setError(jsonObject.optBoolean("IsError"));
            }
            if (jsonObject.has("Output")) {
                model.setMessage(jsonObject.optString("Output"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
