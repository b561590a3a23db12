/*
 * Serializable field holder for one card record; amounts are kept as strings while createtime and
 * vaildtime are ints, so no parsing or arithmetic happens here.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class CarefreeCardBean implements Serializable {
    public int id;
    public String cardnum;
    public int version_type;//版本
    public String color;
    public String paymoney;
    public String money;
    public String savemoney;
    public String icon;
    public String vipname;
    public int createtime;
    public String background;
    public int vaildtime;
    public String address;
    public String remark;
    public String url;
    public int status;
}
