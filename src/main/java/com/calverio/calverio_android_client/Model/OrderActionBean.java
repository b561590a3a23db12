/*
 * Serializable action record, one per entry of a sub-order's "child" array in ChildOrderBean.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class OrderActionBean implements Serializable {
    public String id;
    public String order_child_no;
    public String content;
    public int createtime;
}
