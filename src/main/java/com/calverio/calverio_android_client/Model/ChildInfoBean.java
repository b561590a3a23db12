/*
 * Serializable record of one leaf service item; its string fields start as empty strings rather
 * than null, and SortInfoBean sets tid, section and mid_id.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class ChildInfoBean implements Serializable{
    public int id;
    public String name = "";
    public String money = "";
    public String url = "";
    public String remark = "";
    public String active_url = "";
    public String active_money = "";
    public int paytype;//支付方式
    public boolean section;
    public int tid;
    public int mid_id;
}
