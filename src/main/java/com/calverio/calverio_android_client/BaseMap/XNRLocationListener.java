/*
 * Callback contract through which a location request hands back its AMapLocation result.
 */
package com.calverio.calverio_android_client.BaseMap;

import com.amap.api.location.AMapLocation;

//定位监听协议
public interface XNRLocationListener {
    void onLocationResult(AMapLocation location);
}
