/*
 * Listener base whose onComplete does nothing, leaving onSuccess and onError to subclasses.
 */
package com.valsaro.weshop.net.request;

public abstract class AbstractApiRequestListener<T> implements ApiRequestListener<T> {
    
    @Override
    public void onComplete() {
    }
}
