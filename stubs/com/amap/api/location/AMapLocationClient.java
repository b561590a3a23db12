// Stand-in for the AMap location SDK's AMapLocationClient. It is a positioning device, so it does
// no positioning: startLocation reports, on the main thread, the fix given by setFix (tests) or by
// the system property calverio.location "lat,lng,city,citycode" (runs), else an error fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Error code of the fix reported when none is given (the SDK's "no location" failure). */
    public static final int ERROR_NO_FIX = 12;

    private static AMapLocation fix;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** The fix every client reports from now on; null goes back to the system property or an error. */
    public static void setFix(AMapLocation location) {
        fix = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Posts one preset fix and never positions; the AMap client finds the device's location
     * instead.
     */
    public void startLocation() {
        started = true;
        final AMapLocation location = currentFix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        if (fix != null) {
            return fix;
        }
        String given = System.getProperty("calverio.location");
        if (given != null) {
            String[] parts = given.split(",");
            if (parts.length == 4) {
                try {
                    return new AMapLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2], parts[3]);
                } catch (NumberFormatException e) {
                    // falls through to the error fix
                }
            }
        }
        return new AMapLocation(ERROR_NO_FIX);
    }
}
