/*
 * Holds a main order and fills from two response shapes. translationData reads a "data" array into
 * a list of new summary orders that carry money and count fields but no contact details or child
 * list; translationParentData reads a single "data" object into this instance, including contact
 * fields and a child list of ChildOrderBean built field by field. The two readers use different
 * key sets, so a bean from one shape has defaults where the other would set values.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentOrderBean implements Serializable{
    public String order_no;//主订单号
    public int isbusiness;//是否公司
    public int createtime;//下单时间
    public int status;//主订单状态
    public String money;//订单金额
    public String paymoney;//支付金额
    public int childcount;//子订单（服务项目）数量
    public String remark;//订单备注

    public String tel;//电话号码
    public String name;//联系人
    public int sex;//联系人性别
    public String address;//地址
    public String ytime;//开始服务时间
    public int ydate;//开始服务日期
    public List<ChildOrderBean> child;

    public ParentOrderBean(){

    }

    /**
     * The receiver is only an entry point; each array element yields a fresh bean. A JSONException
     * from parsing is printed and an empty list is returned.
     */
    public List<ParentOrderBean> translationData(String response){
        List<ParentOrderBean> data = new ArrayList<ParentOrderBean>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.optJSONArray("data");
            for (int j = 0; j < jsonArray.length(); j++){
                JSONObject obj = jsonArray.optJSONObject(j);
                ParentOrderBean parentOrderBean = new ParentOrderBean();

                parentOrderBean.order_no =obj.optString("order_no" );//主订单号
                parentOrderBean.isbusiness = obj.optInt("isbusiness");
                parentOrderBean.createtime = obj.optInt("createtime");
                parentOrderBean.status = obj.optInt("status");
                parentOrderBean.money = obj.optString("money");
                parentOrderBean.paymoney = obj.optString("paymoney");
                parentOrderBean.childcount = obj.optInt("childcount");
                parentOrderBean.remark = obj.optString("remark");
                parentOrderBean.ytime = obj.optString("ytime");
                parentOrderBean.ydate = obj.optInt("ydate");
                data.add(parentOrderBean);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Mutates and returns this, so the call can be chained or its result ignored. money, paymoney
     * and childcount are not read here and keep whatever they held before.
     */
    public ParentOrderBean translationParentData(String response){

        try {
            JSONObject json = new JSONObject(response);
            JSONObject jsonTwo = json.optJSONObject("data");

            order_no = jsonTwo.optString("order_no");
            createtime = jsonTwo.optInt("createtime");
            status = jsonTwo.optInt("status");
            name = jsonTwo.optString("name");
            sex = jsonTwo.optInt("sex");
            tel = jsonTwo.optString("tel");
            address = jsonTwo.optString("address");
            ydate = jsonTwo.optInt("ydate");
            ytime = jsonTwo.optString("ytime");
            remark = jsonTwo.optString("remark");
            isbusiness = jsonTwo.optInt("isbusiness");
            JSONArray jsThree = jsonTwo.optJSONArray("child");
            // A missing "child" array leaves child untouched, so it may still hold a list from an
            // earlier call.
            if (jsThree != null){
                child = new ArrayList<>();
                for (int i = 0; i <jsThree.length(); i++){

                    try {
                        // getJSONObject throws for a non-object element; the inner catch skips
                        // only that element, so the remaining children are still added.
                        JSONObject objS= jsThree.getJSONObject(i);
                        ChildOrderBean childOrderBean = new ChildOrderBean();
                        // These children carry no payer, worker_no or action list; those come only
                        // from ChildOrderBean's string constructor.
                        childOrderBean.order_child_no = objS.optString("order_child_no");
                        childOrderBean.type = objS.optInt("type");
                        childOrderBean.mid_type = objS.optInt("childtype");
                        childOrderBean.childfault = objS.optInt("childfault");
                        childOrderBean.count = objS.optInt("count");
                        childOrderBean.money = objS.optString("money");
                        childOrderBean.paymoney = objS.optString("paymoney");
                        childOrderBean.paytype = objS.optInt("paytype");
                        childOrderBean.status = objS.optInt("status");
                        childOrderBean.remark = objS.optString("remark");
                        childOrderBean.name = objS.optString("name");
                        childOrderBean.url = objS.optString("url");

                        child.add(childOrderBean);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }




}
