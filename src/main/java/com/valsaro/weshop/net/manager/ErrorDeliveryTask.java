/*
 * Delivers a failure on the delivery thread: onError, then onComplete, then finish, skipping
 * everything if the request is already marked finished.
 */
package com.valsaro.weshop.net.manager;

import com.valsaro.weshop.base.BaseApiRequest;

class ErrorDeliveryTask implements Runnable {
    ErrorDeliveryTask(ExecutorDelivery delivery, BaseApiRequest<?> request, Exception exception) {
        this.delivery = delivery;
        this.request = request;
        this.error = exception;
    }

    final ExecutorDelivery delivery;
    @SuppressWarnings("rawtypes")
    final BaseApiRequest request;
    final Exception error;

    @Override
    public void run() {
        if (request.isFinished) {
            return;
        }

        try {
            request.mRequestListener.onError(error);
        } catch (Exception e) {
        }

        // Separate try blocks, so a throwing onError still lets onComplete run and the request
        // finish.
        try {
            request.mRequestListener.onComplete();
        } catch (Exception e) {
        }

        request.finish();
    }
}
