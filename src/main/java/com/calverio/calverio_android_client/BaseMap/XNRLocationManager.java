/*
 * Gets one-shot location fixes from the AMap location client. Each startLocation creates a client
 * and starts it. On the client's first callback it destroys the client and reports either to the
 * listener passed in or to the shared error listener.
 */
package com.calverio.calverio_android_client.BaseMap;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

//定位管理：每次startLocation定位一次，成功交给XNRLocationListener，失败交给LocationErrListener
public class XNRLocationManager {
    private static final XNRLocationManager instant = new XNRLocationManager();
    /**
     * One error listener for all requests, replaced by each setLocationErrListener call; the
     * success listener, by contrast, is given per request.
     */
    private LocationErrListener locationErrListener;

    private XNRLocationManager() {
    }

    public static XNRLocationManager getInstant() {
        return instant;
    }

    public void setLocationErrListener(LocationErrListener listener) {
        locationErrListener = listener;
    }

    public void startLocation(Activity activity, final XNRLocationListener listener) {
        // Only the application context is handed to the client, not the activity itself.
        final AMapLocationClient client = new AMapLocationClient(activity.getApplicationContext());
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Destroying the client in its first callback means each call yields one result,
                // and the next fix needs a new call.
                client.onDestroy();
                // Error code 0 counts as success; a null location or any other code goes to the
                // error listener, or is dropped when none is set.
                if (location != null && location.getAMapException().getErrorCode() == 0) {
                    if (listener != null)
                        listener.onLocationResult(location);
                } else if (locationErrListener != null) {
                    locationErrListener.onLocationErr();
                }
            }
        });
        client.startLocation();
    }

    public interface LocationErrListener {
        void onLocationErr();
    }
}
