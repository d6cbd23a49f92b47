// Stand-in for the Baidu location SDK: a location result. The app calls the SDK's obfuscated
// getter names; this stand-in never gets a fix, so every field stays unset.
package com.baidu.location;

public class BDLocation {

    private String mProvince;
    private String mCity;
    private String mDistrict;
    private double mLatitude;
    private double mLongitude;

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
