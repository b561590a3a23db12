/*
 * Callback contract notified with the Marker that was clicked.
 */
package com.calverio.calverio_android_client.BaseMap;

import com.amap.api.maps2d.model.Marker;

public interface XNRMarkerListener {
    void onClick(Marker marker);
}
