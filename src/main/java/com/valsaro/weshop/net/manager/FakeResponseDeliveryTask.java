/*
 * Delivers a provisional cached result: it calls onSuccess only, with no onComplete and no finish,
 * so the request stays open for the network result queued after it.
 */
package com.valsaro.weshop.net.manager;

import com.valsaro.weshop.base.BaseApiRequest;

class FakeResponseDeliveryTask implements Runnable {
    FakeResponseDeliveryTask(ExecutorDelivery delivery, BaseApiRequest<?> request,
            Object response) {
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
        // Listener exceptions are swallowed so the delivery thread keeps running.
        try {
            request.mRequestListener.onSuccess(response);
        } catch (Exception e) {
        }

    }
}
