// Stand-in for the Baidu location SDK: locating options, kept as set (the app calls the SDK's
// obfuscated setter a(boolean) for "wants an address").
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode mLocationMode;
    private boolean mNeedAddress;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /** Whether the result should carry an address. */
    public void a(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    boolean isNeedAddress() {
        return mNeedAddress;
    }
}
