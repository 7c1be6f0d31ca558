/*
 * Reads a reply's StudentIds array into an ArrivalAlertsModel as one comma-separated string,
 * setting the flag to 1 when the key is present and 0 when it is absent.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.ArrivalAlertsModel;
import com.fenlerel.driver.models.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentIdsParser implements Parser<Model> {
    @Override
    public Model parse(String data) {
        ArrivalAlertsModel model = new ArrivalAlertsModel();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("StudentIds")){
                JSONArray array = jsonObject.getJSONArray("StudentIds");
                // Ids are joined with no spaces, so [12,"a7",5] becomes "12,a7,5"; an empty array
                // gives an empty string while the flag is still 1.
                String ids = "";
                for (int i =0;i<array.length();i++){
                    if(i==0)
                    ids+=array.opt(i);
                    else
                    ids+=","+array.opt(i);
                }
                model.setStudentIds(ids);
                model.setUpdateInfo(1);
            }else{
                model.setUpdateInfo(0);
            }
        }catch (Exception e){
            // If parsing fails the flag is never set and keeps the int default 0, the same as a
            // missing key.
            e.printStackTrace();
        }
        return model;
    }
}
