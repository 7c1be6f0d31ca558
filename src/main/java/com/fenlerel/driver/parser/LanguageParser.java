/*
 * Reads a language-list reply, a JSON array whose first object holds an _id and a Locales array,
 * into a LanguageModel with one LocalsModel per locale carrying checked, code and display text. A
 * failure prints its stack trace and returns the partly filled model.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.LanguageModel;
import com.fenlerel.driver.models.LocalsModel;
import com.fenlerel.driver.models.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageParser implements Parser<Model> {

    @Override
    public Model parse(String data) {
        // Created before the try so callers get an object even on malformed input.
        LanguageModel languageModel = new LanguageModel();
        try {

            JSONArray array = new JSONArray(data);
            // Only the first element is read; an empty array makes getJSONObject throw, leaving
            // the model empty.
            JSONObject root = array.getJSONObject(0);
            if (root.has("_id")) {
                languageModel.set_id(root.optString("_id"));
            }

            // When Locales is missing this list is never attached, so getLocalsModels returns
            // null.
            ArrayList<LocalsModel> localsModels = new ArrayList<>();
            if (root.has("Locales")) {
                JSONArray jsonArray = root.optJSONArray("Locales");
                for (int i = 0; i < jsonArray.length(); i++) {

                    LocalsModel modelDetails = new LocalsModel();

                    // A non-object element yields null and the next line throws; locales already
                    // added are then dropped, because the list is attached only after the loop.
                    JSONObject locale = jsonArray.optJSONObject(i);

                    // Missing keys fall back to false and empty strings:
                    // [{"_id":"x","Locales":[{"code":"en"}]}] gives one locale with code "en",
                    // checked false and displayText "".
                    modelDetails.setChecked(locale.optBoolean("checked"));
                    modelDetails.setCode(locale.optString("code"));
                    modelDetails.setDisplayText(locale.optString("displayText"));

                    localsModels.add(modelDetails);
                }
                languageModel.setLocalsModels(localsModels);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageModel;
    }
}
