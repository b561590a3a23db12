/*
 * Builds a three-level service catalogue from one JSON object: the top category's own fields, a
 * "child" array of middle categories, and under each a "child" array of leaf items. The
 * constructor does all the parsing; child is initialised at declaration, so it is an empty list,
 * not null, even if parsing stops early.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortInfoBean implements Serializable {
    public int iid;
    public String name;
    public  String url;//大的图片
    public  String indexurl;//选项图片
    public  String color;//字体颜色
    public  String remark;//一句话简介
    public List<MiddleInfoBean> child = new ArrayList<>();

    /**
     * A missing top-level "child" makes getJSONArray throw; the catch prints it and the bean keeps
     * its scalar fields with an empty child list. A non-object element in either array also throws
     * and stops the whole walk, keeping only the middle categories already added.
     */
    public SortInfoBean(JSONObject jsonOb){

        try {
            iid = jsonOb.optInt("id");
            name = jsonOb.optString("name");
            url = jsonOb.optString("url");
            indexurl = jsonOb.optString("indexurl");
            color = jsonOb.optString("color");
            remark = jsonOb.optString("remark");
            JSONArray jsonMiddle = jsonOb.getJSONArray("child");
            for (int i = 0; i < jsonMiddle.length(); i++){
                JSONObject ob = jsonMiddle.getJSONObject(i);
                MiddleInfoBean middleInfoBean = new MiddleInfoBean();
                middleInfoBean.id = ob.optInt("id");
                middleInfoBean.tid = ob.optInt("tid");
                middleInfoBean.name = ob.optString("name");
                middleInfoBean.type = ob.optInt("type");
                middleInfoBean.child = new ArrayList<>();
                // optJSONArray gives null for a missing "child"; that middle category then keeps
                // an empty list and the ones after it are still read.
                JSONArray jsonListChild = ob.optJSONArray("child");
                for (int j = 0; jsonListChild != null && j < jsonListChild.length(); j++){
                    JSONObject obj = jsonListChild.getJSONObject(j);
                    ChildInfoBean childInfoBean = new ChildInfoBean();
                    childInfoBean.id = obj.optInt("id");
                    childInfoBean.name = obj.optString("name");
                    childInfoBean.money = obj.optString("money");
                    childInfoBean.paytype = obj.optInt("paytype");
                    childInfoBean.url = obj.optString("url");
                    childInfoBean.remark = obj.optString("remark");
                    childInfoBean.active_money = obj.optString("active_money");
                    childInfoBean.active_url = obj.optString("active_url");
                    // tid holds the outer loop index i, not a JSON "tid"; for the second middle
                    // category every leaf gets 1.
                    childInfoBean.tid = i;
                    childInfoBean.section = false;
                    childInfoBean.mid_id = obj.optInt("childtypeid");

                    middleInfoBean.child.add(childInfoBean);
                }
                child.add(middleInfoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
