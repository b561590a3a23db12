/*
 * Holds one area name; CityBean fills it from each "area_name" entry.
 */
package com.calverio.calverio_android_client.Model;

public class AreaBean {
    public String name;
}
