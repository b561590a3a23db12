/*
 * Holds one worker record and, via translationData, converts each element of a response's "data"
 * array into a new MasterBean, with all values read as strings.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterBean implements Serializable {
    public String photo;
    public String jobnumber;
    public String truename;
    public String lat;
    public String lng;
    public String typename;
    public String typeid;

    /**
     * A JSONException from parsing the text is printed and an empty list is returned instead of
     * null.
     */
    public List<MasterBean> translationData(String response){
        List<MasterBean> data = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray= json.optJSONArray("data");

            for (int j = 0; j < jsonArray.length(); j++){
                MasterBean obj = new MasterBean();
                JSONObject objectTwo = jsonArray.optJSONObject(j);
                obj.photo = objectTwo.optString("photo");
                obj.jobnumber = objectTwo.optString("jobnumber");
                obj.truename = objectTwo.optString("truename");
                obj.lat = objectTwo.optString("lat");
                // The coordinate key is "long", not "lng"; lat and lng stay strings, so callers
                // must parse them before use.
                obj.lng = objectTwo.optString("long");
                obj.typename = objectTwo.optString("typename");
                obj.typeid = objectTwo.optString("typeid");
                data.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }



}
