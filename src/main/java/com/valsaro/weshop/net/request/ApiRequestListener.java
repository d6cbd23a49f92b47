package com.valsaro.weshop.net.request;

/**
 * <p>
 * 网络请求结果监听
 */
public interface ApiRequestListener<T> {

    /**
     * 请求正常完成时回调
     * 
     * @param obj 网络请求的返回结果
     */
    public void onSuccess(T obj);


    /** 请求结束回调 */
    public void onComplete();

    /**
     * 请求出现异常
     * 
     * @param errorMsg 请求出现错误时的异常
     */
    public void onError(Exception errorMsg);

}
