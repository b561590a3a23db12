/*
 * Plain serializable record of one saved address: contact fields, the address split into province,
 * city, area and detail strings, and integer flags.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class AddressInfoBean implements Serializable{
    public int iid;
    public String name;
    public String tel;
    public int sex;
    public String proname;//省份
    public String cityname;//城市
    public String areaname;//地区
    public String address;//详细地址
    public int vip;
    public int status;
}
