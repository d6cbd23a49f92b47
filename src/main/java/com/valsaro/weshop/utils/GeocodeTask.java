/*
 * Resolves three region names (province, city, district) to RegionModel records from the app
 * database on a background thread, then reports to the LocationHelper's listener on the main
 * thread. A cancelled task returns early and, per the AsyncTask contract, skips onPostExecute, so
 * it reports nothing.
 */
package com.valsaro.weshop.utils;

import android.os.AsyncTask;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.address.RegionModel;

class GeocodeTask extends AsyncTask<String, Void, Boolean> {
    private RegionModel province, city, district;

    final LocationHelper locationHelper;

    GeocodeTask(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return geocodeRegions(params);
    }

    /**
     * data must hold at least three names, in province, city, district order. Cancellation is
     * checked after each lookup so a replaced or timed-out task stops soon.
     */
    protected Boolean geocodeRegions(String... data) {
        province = WeShopApplication.getDB().getRegionModel(data[0]);
        if (isCancelled()) {
            return false;
        }
        city = WeShopApplication.getDB().getRegionModel(data[1]);
        if (isCancelled()) {
            return false;
        }
        district = WeShopApplication.getDB().getRegionModel(data[2]);
        if (isCancelled()) {
            return false;
        }

        // Success needs all three names to match a record.
        return !(district == null || city == null || province == null);

    }
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }
    protected void deliverResult(Boolean result){
        super.onPostExecute(result);
        if (result) {
            locationHelper.listener.onLocateSuccess(province, city, district);
        } else {
            locationHelper.listener.onLocateFail("定位失败");
        }
    }
}
