/*
 * Serializable record of one cart line; money is a float while paymoney is a string, so the two
 * amounts are not kept in one format.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class CartInfo implements Serializable {
    public int childtypeid;
    public int paytype;//支付方式
    public int count;
    public int typeid;
    public float money;
    public String name;
    public String paymoney;
    public int is_self;//是否自定义
    public String worker_no;
    public int workerlevel;//服务师傅等级
    public int midtypeid;
}
