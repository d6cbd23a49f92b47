/*
 * Read and write hooks for a request's database-backed cache.
 */
package com.valsaro.weshop.net.request;

public interface  ApiDBCacheListener<T> {
    public T getDBCache();

    public void setDBCache(T data);
}
