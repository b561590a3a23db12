/*
 * Holds one city with its areas and, through stranslationData, turns a response whose "data" array
 * lists cities, each with a "child" array of areas, into a list of new CityBean objects. The
 * instance the method is called on serves only as an entry point; its own fields are untouched.
 */
package com.calverio.calverio_android_client.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityBean {
    public String name;
    public String code;
    public List<AreaBean> children;  // 子节点内容


    public List<CityBean> stranslationData(String response){
        List<CityBean> data = new ArrayList<CityBean>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray= json.optJSONArray("data");
            for (int j = 0; j < jsonArray.length(); j++){
                CityBean cityBean = new CityBean();
                JSONObject obj = jsonArray.optJSONObject(j);
                cityBean.name = obj.optString("city_name");
                cityBean.code = obj.optString("code");
                // Each city gets its own list before its areas are read, so a city with zero areas
                // still has an empty, non-null children.
                cityBean.children = new ArrayList<>();
                JSONArray array = obj.optJSONArray("child");
                for (int i = 0; i < array.length(); i++){
                    AreaBean areaBean = new AreaBean();
                    JSONObject objectTwo = array.optJSONObject(i);
                    areaBean.name = objectTwo.optString("area_name");
                    cityBean.children.add(areaBean);
                }

                data.add(cityBean);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
