/*
 * Reads an operation-result reply into a KmReaderModel, with the err flag going to the status and
 * message to the message.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.KmReaderModel;
import com.fenlerel.driver.models.Model;

import org.json.JSONObject;

public class KMReaderParser implements Parser<Model> {

    @Override
    public Model parse(String data) {
        // Stays null if the text is not a JSON object, so callers get null on malformed input.
        KmReaderModel model = null;
        try {

            JSONObject object = new JSONObject(data);
            model = new KmReaderModel();

            object.has("err");
            // optBoolean gives false and optString an empty string when the key is absent.
            model.setStatus(object.optBoolean("err"));
            object.has("message");
            model.setMessage(object.optString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
