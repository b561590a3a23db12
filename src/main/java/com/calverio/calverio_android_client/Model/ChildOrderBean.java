/*
 * Holds one sub-order and can fill itself from a JSON response whose "data" object carries the
 * sub-order fields plus a "child" array of action records. ParentOrderBean builds instances
 * through the empty constructor and sets fields directly, while the string constructor parses a
 * full detail response.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildOrderBean implements Serializable{
    public String order_child_no;//子订单编号
    public int payer;//是否指定服务师傅
    public String worker_no;//服务人员编号
    public int type;//大标题类型
    public int mid_type;
    public int childfault;//子类型
    public int count;//次数
    public String money;//金额
    public String paymoney;//支付金额
    public int paytype;//支付方式
    public int status;//子订单状态
    public String remark;//一句话简介
    public String name;//标题
    public String url;//图片
    public List<OrderActionBean> child;
    public float server;
    public float qua;
    public float rate;

    public ChildOrderBean(){

    }

    /**
     * Only the initial parse can raise JSONException here, since the opt getters return defaults
     * instead of throwing; on malformed text the exception is printed and every field keeps its
     * default.
     */
    public ChildOrderBean(String response){

        try {
            JSONObject json = new JSONObject(response);
            JSONObject jsonTwo = json.optJSONObject("data");

            payer = jsonTwo.optInt("payer");
            worker_no = jsonTwo.optString("worker_no");
            type = jsonTwo.optInt("type");
            // The JSON key "childtype" lands in mid_type, the same mapping ParentOrderBean uses.
            mid_type = jsonTwo.optInt("childtype");
            childfault = jsonTwo.optInt("childfault");
            count = jsonTwo.optInt("count");
            money = jsonTwo.optString("money");
            paymoney = jsonTwo.optString("paymoney");
            paytype = jsonTwo.optInt("paytype");
            status = jsonTwo.optInt("status");
            remark = jsonTwo.optString("remark");
            name = jsonTwo.optString("name");
            url = jsonTwo.optString("url");
            // child stays null when the array is missing, so callers must tell null apart from an
            // empty list.
            JSONArray jsonArray = jsonTwo.optJSONArray("child");
            if (jsonArray != null){
                child = new ArrayList<OrderActionBean>();
                for (int i = 0; i <jsonArray.length(); i++){
                    OrderActionBean orderActionBean = new OrderActionBean();
                    JSONObject obj = jsonArray.optJSONObject(i);
                    orderActionBean.id = obj.optString("id");
                    // order_child_no on the bean is overwritten on each pass, so after the loop it
                    // holds the value from the last action entry, or stays null if there are none.
                    order_child_no = obj.optString("order_child_no");
                    orderActionBean.order_child_no = obj.optString("order_child_no");
                    orderActionBean.content = obj.optString("content");
                    orderActionBean.createtime = obj.optInt("createtime");
                    child.add(orderActionBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
