/*
 * Wraps one queued request so that a screen can later finish it early through cancel, without
 * holding the request itself.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.base.BaseApiRequest;

/**
 * A handle on a queued request, to drop it when its screen goes away.
 */
public class RequestHandle {

    private final BaseApiRequest request;

    public RequestHandle(BaseApiRequest request) {
        this.request = request;
    }

    /** The request is finished unanswered: no listener hears of it any more. */
    public void cancel() {
        request.finish();
    }
}
