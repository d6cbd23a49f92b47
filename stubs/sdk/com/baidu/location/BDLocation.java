// Stand-in for the Baidu location SDK: a location result. The app calls the SDK's obfuscated
// getter names. Without a fix every field stays unset.
package com.baidu.location;

public class BDLocation {

    private String mProvince;
    private String mCity;
    private String mDistrict;
    private double mLatitude;
    private double mLongitude;

    BDLocation() {
    }

    /** A fix at lat/lon; the address parts only when asked for (null otherwise). */
    BDLocation(String province, String city, String district, double latitude, double longitude) {
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /** Province. */
    public String h() {
        return mProvince;
    }

    /** City. */
    public String i() {
        return mCity;
    }

    /** District. */
    public String j() {
        return mDistrict;
    }

    /** Latitude. */
    public double b() {
        return mLatitude;
    }

    /** Longitude. */
    public double c() {
        return mLongitude;
    }
}
