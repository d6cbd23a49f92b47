/*
 * Ends a locate attempt when the time limit passes: it cancels geocoding, reports the timeout and
 * stops later reports.
 */
package com.valsaro.weshop.utils;

class TimeoutTask implements Runnable {
    final LocationHelper locationHelper;

    TimeoutTask(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    @Override
    public void run() {
        if (locationHelper.geocodeTask != null) {
            locationHelper.geocodeTask.cancel(true);
        }

        if (locationHelper.listener != null) {
            locationHelper.listener.onLocateFail("定位超时");
        }

        // A later fix finds listener null and is ignored; call setListener again before the next
        // locate.
        locationHelper.listener = null;
    }
}
