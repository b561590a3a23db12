/*
 * Holds one coupon and, through translationData, maps each element of a response's "data" array to
 * a new CouponBean in array order. The receiving instance keeps its own fields; results come only
 * from the returned list.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponBean implements Serializable{
    public int id;
    public String name;
    public String type;
    public String cardnum;
    public String password;
    public int vaildtime;
    public int is_repeat;//是否可叠加
    public int is_use;//是否可使用
    public String money;//红包金额
    public String city;
    public String url;
    public String fontcolor;
    public String remark;

    /**
     * Only the initial parse can throw JSONException; it is printed and an empty list comes back,
     * so the result is never null.
     */
    public List<CouponBean> translationData(String response){
        List<CouponBean> data = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray= json.optJSONArray("data");

            for (int j = 0; j < jsonArray.length(); j++){
                CouponBean obj = new CouponBean();
                JSONObject objectTwo = jsonArray.optJSONObject(j);
                obj.name = objectTwo.optString("name");
                obj.id = objectTwo.optInt("id");
                obj.type = objectTwo.optString("type");
                obj.cardnum = objectTwo.optString("cardnum");
                obj.password = objectTwo.optString("password");
                // vaildtime and the is_ flags read as 0 when absent or non-numeric, since optInt
                // falls back to 0.
                obj.vaildtime = objectTwo.optInt("vaildtime");
                obj.is_repeat = objectTwo.optInt("is_repeat");
                obj.is_use = objectTwo.optInt("is_use");
                obj.money = objectTwo.optString("money");
                obj.url = objectTwo.optString("url");
                obj.remark = objectTwo.optString("remark");
                obj.fontcolor = objectTwo.optString("fontcolor");
                // The JSON key "cityname" goes into city; every other field uses its own name as
                // key.
                obj.city = objectTwo.optString("cityname");
                data.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
