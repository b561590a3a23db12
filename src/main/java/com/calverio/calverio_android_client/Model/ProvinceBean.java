/*
 * Holds a province name and its cities as CityBean children.
 */
package com.calverio.calverio_android_client.Model;

import java.util.List;

public class ProvinceBean {
    public String name;
    public List<CityBean> children;  // 子节点内容
}
