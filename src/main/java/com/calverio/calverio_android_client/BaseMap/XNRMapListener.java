/*
 * Callback contract for info-window clicks on a map Marker and for camera moves reported as a
 * LatLng.
 */
package com.calverio.calverio_android_client.BaseMap;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public interface XNRMapListener {
    void onInfoWindowClick(Marker addressMarker);

    void onCameraChange(LatLng Latitude);
}
