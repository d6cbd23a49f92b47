/*
 * Handles a location fix for LocationHelper. It cancels the pending timeout, reverse-geocodes the
 * coordinates into one address, checks that admin area, locality and sub-locality are present, and
 * hands those three names to a new GeocodeTask. Any missing address or empty part is raised as an
 * IOException so that it reaches the same failure report as a geocoder error.
 */
package com.valsaro.weshop.utils;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

class LocationUpdateListener implements LocationListener {
    final LocationHelper locationHelper;

    LocationUpdateListener(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the timeout first keeps a late timeout from reporting failure after this fix.
        locationHelper.handler.removeCallbacks(locationHelper.timeoutTask);
        if (Build.VERSION.SDK_INT < 9) {
            // Only the repeating request used before API 9 needs removal; a single update ends by
            // itself.
            locationHelper.locationManager.removeUpdates(this);
        }

        // When TimeoutTask has already cleared listener, the fix is dropped without geocoding.
        if (locationHelper.listener != null) {
            try {
                List<Address> addresses = locationHelper.geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                // A null or empty result is turned into an IOException so it takes the catch path
                // below.
                if (addresses == null || addresses.isEmpty()) {
                    throw new IOException("no address found");
                }
                if (addresses.size() == 1) {
                    Address address = addresses.get(0);

                    // An older geocoding task is cancelled so only the newest result is delivered.
                    if (locationHelper.geocodeTask != null) {
                        locationHelper.geocodeTask.cancel(true);
                    }
                    String province = address.getAdminArea(); // 省级
                    String city = address.getLocality(); // 市级
                    String county = address.getSubLocality(); // 县级
                    if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
                        throw new IOException("some location data is empty");
                    }
                    // 特殊处理：省级名称含“市”时（如北京市、上海市），取“市”前面的汉字作为查找条件
                    int index = province.indexOf("市");
                    // Index above 0 means "市" follows at least one character. For example, "北京市"
                    // gives index 2 and becomes "北京"; a name that starts with "市" is left as it
                    // is.
                    if (index > 0) {
                        province = province.substring(0, province.indexOf("市"));
                    }
                    locationHelper.geocodeTask = new GeocodeTask(locationHelper);
                    // Locality and sub-locality are passed unchanged; only the province name was
                    // shortened.
                    locationHelper.geocodeTask.execute(province, address.getLocality(), address.getSubLocality());
                }
            } catch (IOException e) {
                locationHelper.listener.onLocateFail("定位失败");
            }
        }
    }

}
