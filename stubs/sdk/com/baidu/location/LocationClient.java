// Stand-in for the Baidu location SDK: there is no Baidu location service here. The device's
// position comes from the setting (system property) baidu.location,
// "province,city,district,lat,lon"; starting reports it to each listener on the calling thread,
// or, when unset, a location with nothing set (no fix). The app calls the SDK's obfuscated
// names: b(listener) registers, b() starts, c() stops, c(listener) unregisters.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The setting that holds the device's position. */
    public static final String POSITION_PROPERTY = "baidu.location";

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    /**
     * The context is ignored and no service is bound, unlike the Baidu SDK's client, which
     * connects to the SDK's location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /** Registers a listener. */
    public void b(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Starts locating. */
    public void b() {
        mStarted = true;
        BDLocation location = new BDLocation();
        String[] p = System.getProperty(POSITION_PROPERTY, "").split(",");
        if (p.length == 5) {
            boolean address = mOption != null && mOption.isNeedAddress();
            location = new BDLocation(address ? p[0].trim() : null, address ? p[1].trim() : null,
                    address ? p[2].trim() : null, Double.parseDouble(p[3].trim()),
                    Double.parseDouble(p[4].trim()));
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /** Stops locating. */
    public void c() {
        mStarted = false;
    }

    /** Unregisters a listener. */
    public void c(BDLocationListener listener) {
        mListeners.remove(listener);
    }
}
