/*
 * Serializable middle category holding its leaf items in child; SortInfoBean creates and fills
 * these.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;
import java.util.List;

public class MiddleInfoBean implements Serializable {
    public int id;
    public int tid;
    public int type;
    public String name;
    public List<ChildInfoBean> child;
}
