package com.valsaro.weshop.net.manager;

import android.os.Handler;

import com.valsaro.weshop.base.BaseApiRequest;

import java.util.concurrent.Executor;

/**
 * <p>
 * 封装了网络请求结果发回给业务层的一些方法
 */
public class ExecutorDelivery {

    /** 任务队列 */
    private final Executor executor;

    /**
     * 构造方法
     * 
     * @param handler Handler to use for dispatching Runnables to the UI thread
     */
    public ExecutorDelivery(final Handler handler) {
        // Make an Executor that just wraps the handler.
        executor = new HandlerExecutor(this, handler);
    }

    /**
     * 构造方法，使用指定的Executor分发结果
     * 
     * @param executor 执行分发任务的Executor
     */
    public ExecutorDelivery(Executor executor) {
        // Callbacks run on whatever thread this executor uses. The Handler constructor sends them
        // to that handler's looper.
        this.executor = executor;
    }

    /**
     * 请求完成，将结果发回给主线程
     * 
     * @param request 产生结果的url请求
     * @param response 网络请求结果
     */
    @SuppressWarnings("unchecked")
    public void postResponse(BaseApiRequest<?> request, Object response) {
        // Runs onSuccess, then onComplete, then finishes the request, unless it is already
        // finished.
        executor.execute(new ResponseDeliveryTask(this, request, response));
    }

    /**
     * 请求完成，将结果发回给主线程
     * 
     * @param request 产生结果的url请求
     * @param response 网络请求结果
     */
    @SuppressWarnings("unchecked")
    public void postResponseFake(BaseApiRequest<?> request, Object response) {
        // Calls onSuccess only. The request stays open, so a later postResponse or postError still
        // reaches its listener.
        executor.execute(new FakeResponseDeliveryTask(this, request, response));
    }

    /**
     * 网络请求有问题
     * 
     * @param request 产生结果的url请求
     * @param exception 网络请求错误
     */
    public void postError(BaseApiRequest<?> request, Exception exception) {
        // Runs onError, then onComplete, then finishes the request.
        executor.execute(new ErrorDeliveryTask(this, request, exception));
    }

}
