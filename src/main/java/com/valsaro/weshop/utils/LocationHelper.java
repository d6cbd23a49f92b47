/*
 * Starts a coarse, low-power location request and holds the state that LocationUpdateListener,
 * GeocodeTask and TimeoutTask share through its package-private fields. locateWithTimeout first
 * schedules the timeout, then asks for a location. A fix goes to LocationUpdateListener, which
 * cancels the timeout and starts a GeocodeTask. Whichever of timeout and result runs first reports
 * to listener.
 */
package com.valsaro.weshop.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LocationHelper {
    Geocoder geocoder;
    LocationManager locationManager;
    GeocodeTask geocodeTask;
    LocateCallback listener;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Runnable timeoutTask = new TimeoutTask(this);
    
    public LocationHelper(Context context) {
        geocoder = new Geocoder(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocateCallback callback) {
        listener = callback;
    }

    public void locate() {
        // 30000 ms gives a 30-second limit.
        locateWithTimeout(30000);
    }

    public void locateWithTimeout(int timeout) {
        // The timeout is posted before the request, so a slow provider still ends in a timeout
        // report.
        handler.postDelayed(timeoutTask, timeout);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        // The true argument restricts the choice to providers that are enabled.
        String provider = locationManager.getBestProvider(criteria, true);
        if (!TextUtils.isEmpty(provider) && locationManager.isProviderEnabled(provider)) {
            LocationListener taobaoLocateListener = new LocationUpdateListener(this);
            // API 9 and later ask for one fix. Older versions use repeating updates (at least 100
            // ms and 100 m apart), which the listener removes after the first fix.
            if (Build.VERSION.SDK_INT >= 9) {
                locationManager.requestSingleUpdate(provider, taobaoLocateListener, null);
            } else {
                locationManager.requestLocationUpdates(provider, 100L, 100.0F, taobaoLocateListener);
            }
        } else {
            if (listener != null) {
                listener.onLocateFail("获取位置服务失败");
            }
        }
    }

}
