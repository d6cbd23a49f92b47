/*
 * Owns the cache and network priority queues and the threads that drain them: one CacheDispatcher
 * and a fixed number of NetworkDispatchers, all delivering through one ExecutorDelivery. add
 * stamps each request with a sequence number and routes it by mSupportCache, while activeRequests
 * tracks every added request until finish removes it or clear marks them all finished. Queued
 * requests are only processed after start.
 */
package com.valsaro.weshop.net.manager;

import com.valsaro.weshop.base.BaseApiRequest;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 封装了所有网络请求的基础类，负责url请求的分发
 */
public class RequestQueue {

    /** 顺序控制 */
    private AtomicInteger sequenceCounter = new AtomicInteger();

    /** 封装了主体的网络请求部分 */
    private NetworkDispatcher[] networkDispatchers;

    /** 封装了缓存部分 */
    private CacheDispatcher cacheDispatcher;

    /** 需要缓存的url请求 */
    private final PriorityBlockingQueue<BaseApiRequest> cacheQueue =
            new PriorityBlockingQueue<BaseApiRequest>();

    /** 需要网络请求的url请求 */
    private final PriorityBlockingQueue<BaseApiRequest> networkQueue =
            new PriorityBlockingQueue<BaseApiRequest>();

    /** 正在执行的请求 */
    private final Set<BaseApiRequest> activeRequests = new HashSet<BaseApiRequest>();

    /** 分发器 */
    private final ExecutorDelivery delivery;

    /**
     * 构造方法，需要传入网络处理线程数目
     * 
     * @param threadPoolSize
     */
    public RequestQueue(int threadPoolSize, ExecutorDelivery delivery) {
        // Only the array is sized here; the threads are created by start.
        networkDispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    /**
     * 运行RequestQueue
     */
    public void start() {
        // Quitting any running threads first lets start be called again without old dispatchers
        // still draining the same queues.
        stop();

        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, delivery);
        cacheDispatcher.start();

        // 启动网络线程
        for (int i = 0; i < networkDispatchers.length; i++) {
            NetworkDispatcher networkDispatcher =
                    new NetworkDispatcher(networkQueue, delivery);

            networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }

    }

    /**
     * 停止RequestQueue内部的所有线程
     */
    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }

        for (int i = 0; i < networkDispatchers.length; i++) {
            if (networkDispatchers[i] != null) {
                networkDispatchers[i].quit();
            }
        }
    }

    /**
     * 序列号生成
     * 
     * @return 自增长，单调递增的序列号
     */
    public int getSequenceNumber() {
        // Counts from 1: the first call returns 1, the next 2.
        return sequenceCounter.incrementAndGet();
    }

    /**
     * 添加需要处理的url
     * 
     * @return 返回所转发的原始请求
     */
    public BaseApiRequest add(BaseApiRequest request) {
        synchronized (activeRequests) {
            activeRequests.add(request);
        }
        // Re-adding an existing request stamps it with a new, larger number.
        request.setSequence(getSequenceNumber());
        request.setRequestQueue(this);

        // Cache-enabled requests go through CacheDispatcher first, which forwards misses to the
        // network queue.
        if (request.mSupportCache) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }

        return request;
    }

    /**
     * 标记请求结束，从请求双端队列中将其移除
     * 
     * @param request 目标请求
     */
    public void finish(BaseApiRequest request) {
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
    }

    /** 清除队列中的所有网络请求 */
    public void clear() {
        synchronized (activeRequests) {
            Iterator<BaseApiRequest> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                BaseApiRequest request = iterator.next();
                // Marking instead of dequeuing: requests still waiting in a queue are later
                // skipped by NetworkDispatcher and by the delivery tasks' isFinished checks.
                request.isFinished = true;
            }
            activeRequests.clear();
        }
    }

}
