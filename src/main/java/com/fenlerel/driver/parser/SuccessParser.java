/*
 * Maps a reply's IsError and Output keys onto a SuccessModel; Output lands in the message, and the
 * error text and output fields stay unset.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.SuccessModel;

import org.json.JSONObject;

public class SuccessParser implements Parser<Model> {
    @Override
    public Model parse(String data) {
        SuccessModel model = new SuccessModel();
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("IsError")) {
                model.setError(jsonObject.optBoolean("IsError"));
            }
            if (jsonObject.has("Output")) {
                // For {"IsError":false,"Output":"Saved"}, isError() returns false and getMessage()
                // returns "Saved".
                model.setMessage(jsonObject.optString("Output"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
