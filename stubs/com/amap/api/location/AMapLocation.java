// Stand-in for the AMap location SDK's AMapLocation (no version served on Maven Central has
// getAMapException()). A plain value: a fix (error code 0) or an error fix, nothing computed.
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;
    private final AMapLocException exception;

    /** A successful fix. */
    public AMapLocation(double latitude, double longitude, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.exception = new AMapLocException(0);
    }

    /** A failed fix with the SDK's error code. */
    public AMapLocation(int errorCode) {
        this(0, 0, "", "");
        this.exception.setErrorCode(errorCode);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
