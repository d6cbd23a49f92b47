// Stand-in for the Baidu location SDK: there is no Baidu location service here, so starting
// reports a location with nothing set (no fix) to each listener on the calling thread. The app
// calls the SDK's obfuscated names: b(listener) registers, b() starts, c() stops,
// c(listener) unregisters.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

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
        BDLocation noFix = new BDLocation();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(noFix);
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
