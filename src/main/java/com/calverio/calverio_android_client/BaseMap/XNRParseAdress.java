/*
 * Turns a latitude/longitude point into an address with AMap's geocoder. getAddress sends an
 * asynchronous reverse query, and onRegeocodeSearched forwards a usable result to the listener
 * given with that query.
 */
package com.calverio.calverio_android_client.BaseMap;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

//地址转化：经纬度反查地址，只有成功（rCode 1000）且有地址时才回调
public class XNRParseAdress implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Result code the geocoder reports for a successful search; any other code is dropped without
     * a callback.
     */
    private static final int SUCCESS = 1000;
    private GeocodeSearch geocodeSearch;
    private XNRParseAdressListener listener;

    public XNRParseAdress(Context context) {
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void getAddress(LatLonPoint latLonPoint, XNRParseAdressListener listener) {
        // The listener is kept in a field, so each call replaces the one that receives the next
        // answer.
        this.listener = listener;
        // Reverse query with a search radius of 200 around the point, using AMap coordinates.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Failures, empty results and a null listener are all dropped silently; callers get no
        // failure callback.
        if (rCode == SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && listener != null)
            listener.onRegeocodeFinish(regeocodeResult);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // getAddress asks only reverse lookups, so no forward answer arrives
    }
}
