/*
 * Runs one network worker thread: it takes requests from the shared network queue, executes them,
 * writes results back to whichever cache the request uses, and posts the result or error through
 * ExecutorDelivery. An ApiError carrying data also parks the request in the static
 * pendingErrorRequest and asks the main-thread handler to show the verify screen, from which
 * DispatchMessageHandler may re-add it.
 */
package com.valsaro.weshop.net.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.net.ApiError;

import java.util.concurrent.BlockingQueue;

/**
 * 负责网络请求的分发
 */
public class NetworkDispatcher extends Thread {

    /** 任务队列 */
    private final BlockingQueue<BaseApiRequest> networkQueue;
    /**
     * Bound to the main Looper, so messages sent from worker threads are handled on the UI thread.
     */
    public static Handler handler = new DispatchMessageHandler(Looper.getMainLooper());

    /**
     * 因ApiError需要验证而暂停的请求，验证通过后由主线程重新加入队列
     */
    static BaseApiRequest pendingErrorRequest;

    /** 容器类，所以请求结果分发 */
    private ExecutorDelivery delivery;

    /** 当需要强行退出的时候使用 */
    private volatile boolean quitRequested = false;

    /**
     * 构造方法
     * 
     * @param networkQueue 需要通过网络处理的url
     * @param delivery 对业务层分发结果
     */
    public NetworkDispatcher(BlockingQueue<BaseApiRequest> networkQueue,
            ExecutorDelivery delivery) {
        this.networkQueue = networkQueue;
        this.delivery = delivery;
    }

    /**
     * 强行退出
     */
    public void quit() {
        quitRequested = true;
        interrupt();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        // Declared outside the loop so both catch blocks can report the request that failed.
        BaseApiRequest request = null;

        // 不断接受并分发消息
        while (true) {
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                if (quitRequested) {
                    return;
                }
                continue;
            }
            try {
                // Requests marked finished, as RequestQueue.clear does, are dropped without
                // execution or callbacks.
                if (request.isFinished) {
                    continue;
                }

                if (request.mClazz == null) {
                    // Requests with no result class get no success delivery; only an exception
                    // reaches the listener.
                    request.executeWithoutResult();
                    continue;
                }

                Object response = request.execute();

                // Null results are delivered but never cached; the DB listener takes precedence
                // over the file cache, matching CacheDispatcher's lookup order.
                if (request.mSupportCache && response != null) {
                    if (request.mDBCacheListener != null) {
                        request.mDBCacheListener.setDBCache(response);
                    } else if (!TextUtils.isEmpty(request.getCacheKey())) {
                        FileCache.set(WeShopApplication.getApp(), request.getCacheKey(),
                                response, request.mCacheExpires);
                    }
                }

                delivery.postResponse(request, response);
            } catch (Exception e) {
                // 向主线程发送请求异常消息
                delivery.postError(request, e);
                if (e instanceof ApiError) {
                    if (((ApiError) e).data != null) {
                        // Only one request is held at a time; a later ApiError with data replaces
                        // it.
                        pendingErrorRequest = request;

                        Message message = Message.obtain();
                        message.what = 0;
                        Object data = ((ApiError) e).data;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                }
            } catch (OutOfMemoryError e) {
                // Out of memory becomes a plain Exception for the listener and the thread keeps
                // serving.
                delivery.postError(request, new Exception());
            }
        }
    }

}
