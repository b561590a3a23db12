/*
 * Callback contract for address conversion: one method receives a reverse-geocode result
 * (coordinates to address), the other a forward-geocode result.
 */
package com.calverio.calverio_android_client.BaseMap;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;

//地址转化监听协议
public interface XNRParseAdressListener {
    void onRegeocodeFinish(RegeocodeResult regeocodeResult);

    void onGeocodeFinish(GeocodeResult geocodeResult);
}
