/*
 * Parses a JSON array of swipe records into a container TallyModel whose list holds one TallyModel
 * per element. Each record's Id, StudentName, SwipeType, SwipeTime, RFID and toDisplay are copied
 * only when the key exists, and a non-empty StudentName_locale array becomes a list of name and
 * lang pairs. The container's list is attached only after every record parses, so any exception
 * leaves the container with no records.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.models.StudentNameLocaleModel;
import com.fenlerel.driver.models.TallyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TallyParser implements Parser<Model> {

    @Override
    public Model parse(String data) {
        TallyModel model = new TallyModel();
        // Collected separately and attached at the end; an empty reply array leaves the
        // container's list null rather than empty.
        ArrayList<TallyModel> tallyModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element yields null, and the has call below then throws, ending
                    // the whole parse.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TallyModel tallyModel = new TallyModel();
                    if (jsonObject.has("Id")) {
                        tallyModel.setId(jsonObject.optString("Id"));
                    }
                    if (jsonObject.has("StudentName")) {
                        tallyModel.setStudentName(jsonObject.optString("StudentName"));
                    }
                    if (jsonObject.has("SwipeType")) {
                        tallyModel.setSwipeType(jsonObject.optString("SwipeType"));
                    }
                    if (jsonObject.has("SwipeTime")) {
                        tallyModel.setSwipeTime(jsonObject.optString("SwipeTime"));
                    }
                    if (jsonObject.has("RFID")) {
                        tallyModel.setRFID(jsonObject.optString("RFID"));
                    }
                    if (jsonObject.has("toDisplay")) {
                        tallyModel.setToDisplay(jsonObject.optBoolean("toDisplay"));
                    }

                    if (jsonObject.has("StudentName_locale")) {
                        JSONArray nameLocales = jsonObject.optJSONArray("StudentName_locale");
                        // An empty locale array leaves the record's locale list null instead of
                        // empty.
                        if(nameLocales.length()>0){
                            ArrayList<StudentNameLocaleModel> studentNameLocaleModels = new ArrayList<>();
                            for(int j=0;j<nameLocales.length();j++){
                                // Unlike optJSONObject, this throws on a non-object entry, which
                                // aborts the whole parse, not just this record.
                                JSONObject nameLocale = nameLocales.getJSONObject(j);
                                StudentNameLocaleModel studentNameLocaleModel = new StudentNameLocaleModel();
                                if(nameLocale.has("Name")){
                                    studentNameLocaleModel.setName(nameLocale.optString("Name"));
                                }
                                if(nameLocale.has("lang")){
                                    studentNameLocaleModel.setLang(nameLocale.optString("lang"));
                                }
                                // Entries are added even when Name or lang is missing (left null),
                                // so count and order match the source array;
                                // [{"Id":"7","StudentName_locale":[{"Name":"A","lang":"en"}]}]
                                // gives one record with Id "7", toDisplay false and one pair.
                                studentNameLocaleModels.add(studentNameLocaleModel);
                            }
                            tallyModel.setStudentNameLocaleModels(studentNameLocaleModels);
                        }
                    }
                    tallyModels.add(tallyModel);
                }
                model.setmTallyModelModels(tallyModels);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even on failure, so a null record list means an empty or unparsable reply.
        return model;
    }
}
