/*
 * Runs one background thread that answers cache-enabled requests from local storage before the
 * network sees them. Each request taken from the cache queue is checked against its DB cache
 * listener first, otherwise against the file cache under its cache key, and any hit goes to
 * ExecutorDelivery. Misses, expired entries and requests without a key go on to the network queue
 * shared with NetworkDispatcher. quit sets a flag then interrupts, and the loop only exits when an
 * interrupted take sees that flag.
 */
package com.valsaro.weshop.net.manager;

import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.cache.FileCache;

import java.util.concurrent.BlockingQueue;

/**
 * <p>
 * 将缓存中的url响应分发给前台的线程
 */
public class CacheDispatcher extends Thread {

    /** 包含需要通过缓存处理的url */
    private final BlockingQueue<BaseApiRequest> cacheQueue;

    /** 包含需要通过网络处理的url */
    private final BlockingQueue<BaseApiRequest> networkQueue;

    /** 容器类，所以请求结果分发 */
    private ExecutorDelivery delivery;

    /** 当需要强行退出的时候使用 */
    private volatile boolean quitRequested = false;

    /**
     * 构造方法
     * 
     * @param cacheQueue 需要通过缓存处理的url
     * @param networkQueue 需要通过网络处理的url
     * @param delivery 对业务层分发结果
     */
    public CacheDispatcher(BlockingQueue<BaseApiRequest> cacheQueue,
            BlockingQueue<BaseApiRequest> networkQueue, ExecutorDelivery delivery) {
        this.cacheQueue = cacheQueue;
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

        // 10 is Android's background priority, so this loop yields to the UI thread.
        android.os.Process.setThreadPriority(10);
       
        // 不断接受并分发消息
        while (true) {
            try {
                BaseApiRequest request = cacheQueue.take();
                // 如果不支持缓存，交给网络队列处理
                if (!request.mSupportCache) {
                    networkQueue.put(request);
                    continue;
                }

                // A DB cache listener wins over the file cache: when one is present, the cache key
                // is never consulted.
                if (request.mDBCacheListener != null) {
                    Object obj = null;
                    obj = request.mDBCacheListener.getDBCache();
                    if (obj != null) {
                        // 存在有效的缓存
                        delivery.postResponse(request, (BaseModel)obj);
                    } else {
                        // 如果缓存已经过期，继续向下传递
                        networkQueue.put(request);
                    }
                    continue;
                }

                if (!TextUtils.isEmpty(request.getCacheKey())) {
                    BaseModel ret = FileCache.get(WeShopApplication.getApp(), request.getCacheKey(),
                            request.mClazz);
                    if (ret != null) {
                        // The cached model is shown first without finishing the request, then the
                        // same request goes to the network so a fresh result follows; the listener
                        // sees onSuccess twice.
                        if (request.mUseCacheForDisplay) {// 有缓存使用，展示缓存，再向网络请求
                            delivery.postResponseFake(request, ret);
                            networkQueue.put(request);
                            continue;
                        }
                        delivery.postResponse(request, ret);
                    } else {
                        // 如果缓存已经过期，继续向下传递
                        networkQueue.put(request);
                    }
                } else {
                    networkQueue.put(request);
                }

            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop waits again.
                if (quitRequested) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
