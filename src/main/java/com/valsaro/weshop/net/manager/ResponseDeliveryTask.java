/*
 * Delivers a final result on the delivery thread: onSuccess, then onComplete, then finish, doing
 * nothing if the request is already marked finished.
 */
package com.valsaro.weshop.net.manager;

import com.valsaro.weshop.base.BaseApiRequest;

class ResponseDeliveryTask implements Runnable {
    ResponseDeliveryTask(ExecutorDelivery delivery, BaseApiRequest<?> request, Object response) {
        this.delivery = delivery;
        this.request = request;
        this.response = response;
    }

    final ExecutorDelivery delivery;
    @SuppressWarnings("rawtypes")
    final BaseApiRequest request;
    final Object response;

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // If this request has been finished, don't deliver.
        if (request.isFinished) {
            return;
        }

        try {
            request.mRequestListener.onSuccess(response);
        } catch (Exception e) {
            // Each callback has its own try block, so a failing onSuccess is printed and
            // onComplete and finish still run.
            e.printStackTrace();
        }

        try {
            request.mRequestListener.onComplete();
        } catch (Exception e) {
        }

        // Finish the request.
        request.finish();
    }
}
