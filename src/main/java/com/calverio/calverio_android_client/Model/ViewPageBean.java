/*
 * Serializable plain record of an id and three string fields: url, photo and top_title.
 */
package com.calverio.calverio_android_client.Model;

import java.io.Serializable;

public class ViewPageBean implements Serializable {
    public int iid;
    public String url;
    public String photo;
    public String top_title;
}
