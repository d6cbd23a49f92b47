/*
 * Describes one API call and runs it synchronously. Callers configure it through chained setters,
 * then execute() either issues a REST GET to getRestUrl() or sends a gateway request to mHost. The
 * gateway request carries the method name, the URL parameters and, for POST, the entity
 * parameters. The JSON reply is parsed into mClazz with the application's Gson. The cache key is
 * built lazily from the method name and parameter values, compareTo orders requests by priority
 * and then by sequence number, and finish() hands the request back to the RequestQueue it was
 * given.
 */
package com.valsaro.weshop.base;

import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.net.RequestParams;
import com.valsaro.weshop.net.manager.RequestQueue;
import com.valsaro.weshop.net.request.ApiDBCacheListener;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.BeiBeiLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有请求的基础类
 *
 * @param <T>
 */
public class BaseApiRequest<T> implements Comparable<BaseApiRequest<T>> {
  /**
   * Global switch read by execute() and executeWithoutResult(); when false, REST_GET_API requests
   * only log their URL and then go through the gateway path instead.
   */
  public static boolean ENABLE_REST_API = true; //启用REST API

  public static final int GATEWAY_API = 0; //旧api
  public static final int REST_GET_API = 1; //Rest api
  public boolean isFinished;//是否处理完成

  public long mCacheExpires;//cache过期时间
  public String mCacheKey;//缓存标记

  public ApiRequestListener mRequestListener; // 请求监听器
  public ApiDBCacheListener mDBCacheListener; // 数据库缓存监听器
  public RequestQueue mRequestQueue; //任务队列

  /**
   * Boxed so an unset value can be told apart; getSequence() throws until setSequence() has run.
   */
  public Integer mSequence;//序列号
  public boolean mNeedRequiredParams = true;
  /**
   * Target type for Gson; execute() and executeRestGet() parse into it, so setTarget() has to be
   * called before either.
   */
  public Class<T> mClazz;
  protected int mApiType = GATEWAY_API; //api 类型
  public RequestType mRequestType = RequestType.GET;
  public HashMap<String, Object> mUrlParams = new HashMap<String, Object>();
  public HashMap<String, Object> mEntityParams = new HashMap<String, Object>(); //post 的entity
  public String mApiMethod;
  public boolean mSupportCache;

  protected final String HOST = "http://api.shop.example/croute.html";
  protected final String REST_HOST = "http://sapi.shop.example";
  protected final String REST_HOST_MARTSHOW = REST_HOST + "/martshow";
  protected final String REST_HOST_ITEM = REST_HOST + "/item";
  protected final String REST_HOST_TUAN = REST_HOST + "/tuan";
  protected final String REST_HOST_YOUPIN = REST_HOST + "/youpin";
  protected final String REST_HOST_OVERSEA = REST_HOST + "/oversea";
  protected final String REST_HOST_BIGBRAND_ONLINE = REST_HOST + "/bigbrand";
  protected final String REST_HOST_BIGBRAND_TOMORROW = REST_HOST + "/bigbrand/tomorrow";
  protected final String REST_HOST_OVERSEA_BRAND = REST_HOST + "/oversea/brand";
  protected final String REST_HOST_OVERSEA_BRAND_ITEM = REST_HOST + "/oversea/brand/item";
  protected final String REST_HOST_DAILY_TEN = REST_HOST + "/item/dailyten";
  /**
   * Gateway endpoint used by sendRequest(); subclasses can change it with setApiHost().
   */
  protected String mHost = HOST;

  public boolean mUseCacheForDisplay;

  public BaseApiRequest() {
  }

  /**
   * 超类返回的查询url
   */
  protected String getRestUrl(){
    // Overriding this changes both the REST GET target and, when mApiMethod is empty, the seed of
    // the generated cache key.
    return REST_HOST;
  }

  public String getCacheKey(){
    // Computed once and reused; a key given through setCacheKey() is kept, and an empty one is
    // regenerated on the next call.
    if(TextUtils.isEmpty(mCacheKey))
      mCacheKey = generateCacheKey();
    return mCacheKey;
  }

  protected String generateCacheKey() {
    // Starts from mApiMethod, or the hash code of getRestUrl() when it is empty, then appends only
    // the parameter values, never the keys, in the map's iteration order; method "item.get" with
    // {id=5} gives "item.get_5".
    StringBuilder builder = new StringBuilder(TextUtils.isEmpty(mApiMethod) ? String.valueOf(getRestUrl().hashCode()) : mApiMethod);
    if (mUrlParams != null) {
      for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
        builder.append("_").append(entry.getValue());
      }
    }
    return builder.toString();
  }

  public BaseApiRequest setSupportCache(boolean supportCache) {
    this.mSupportCache = supportCache;
    // The expiry is reset to 1800 even when caching is switched off, so setCacheExpires() has to
    // come after this call, and after setUseCacheForDisplay(true), which calls it, for its value
    // to stick.
    this.mCacheExpires = 1800L;//时间
    return this;
  }

  public BaseApiRequest setUseCacheForDisplay(boolean value) {
    this.mUseCacheForDisplay = value;
    if (this.mUseCacheForDisplay)
      this.setSupportCache(true);
    return this;
  }

  public BaseApiRequest setTarget(Class<T> clazz) {
    this.mClazz = clazz;
    return this;
  }

  public BaseApiRequest setCacheExpires(long mCacheExpires) {
    this.mCacheExpires = mCacheExpires;
    return this;
  }

  public BaseApiRequest setCacheKey(String mCacheKey) {
    this.mCacheKey = mCacheKey;
    return this;
  }

  public BaseApiRequest setApiMethod(String apiMethod) {
    this.mApiMethod = apiMethod;
    return this;
  }

  protected BaseApiRequest setApiHost(String mHost) {
    this.mHost = mHost;
    return this;
  }

  protected BaseApiRequest setApiType(int apiType) {
    mApiType = apiType;
    return this;
  }

  protected BaseApiRequest setNeedRequiredParams(boolean need) {
    mNeedRequiredParams = need;
    return this;
  }

  public BaseApiRequest setRequestListener(ApiRequestListener listener) {
    this.mRequestListener = listener;
    return this;
  }

  public ApiRequestListener getRequestListener() {
    return mRequestListener;
  }

  public void setDBCacheListener(ApiDBCacheListener dbListener) {
    this.mDBCacheListener = dbListener;
  }

  public BaseApiRequest setRequestQueue(RequestQueue mRequestQueue) {
    this.mRequestQueue = mRequestQueue;
    return this;
  }

  public void finish() {
    if(mRequestQueue != null)
      mRequestQueue.finish(this);
    // The queue is told before the flag is set; without a queue only the flag changes.
    isFinished = true;
  }

  public final void setSequence(int sequence) {
    mSequence = sequence;
  }

  public final void setRequestType(RequestType requestType) {
    this.mRequestType = requestType;
  }

  public final int getSequence() {
    if (mSequence == null) {
      throw new IllegalStateException("getSequence called before setSequence");
    }
    return mSequence;
  }

  public T execute(){
    if (mApiType == REST_GET_API) {
      if (ENABLE_REST_API) {
        return executeRestGet();
      } else {
        // With the global switch off, the request is logged and then falls through to the gateway
        // path below, which uses mHost and mApiMethod rather than the REST URL.
        BeiBeiLog.i("REST API GET: ", getRestUrl());
      }
    }
    String result = sendRequest();
    return WeShopApplication.getApp().getGson().fromJson(result, mClazz);
  }

  /**
   * 没有返回值的请求
   */
  public void executeWithoutResult() {
    if (mApiType == REST_GET_API) {
      if (ENABLE_REST_API) {
        executeRestGet();
        // Returning here keeps a REST request from also being sent through the gateway.
        return;
      } else {
        BeiBeiLog.i("REST API GET: ", getRestUrl());
      }
    }

    sendRequest();
  }

  public T executeRestGet() {
    BeiBeiLog.i("REST API GET: ", getRestUrl());

    // No query parameters are passed, so values in mUrlParams never reach a REST GET.
    String result = WeShopApplication.getApp().getHttpClient().get(getRestUrl(), null, false);
    return WeShopApplication.getApp().getGson().fromJson(result, mClazz);
  }


  private String sendRequest() {
    RequestParams params = new RequestParams();
    // The method name goes in first, then every URL parameter with key and value turned into
    // strings, so a null value is sent as "null".
    params.put("method", mApiMethod);
    String result = "";
    if (mUrlParams != null && !mUrlParams.isEmpty()) {
      for (Object key : mUrlParams.keySet()) {
        Object value = mUrlParams.get(key);
        params.put(String.valueOf(key), String.valueOf(value));
      }
    }

    RequestParams entityParams = new RequestParams();
    // Entity parameters are collected for every request type, but only the POST branch passes them
    // on.
    if (mEntityParams != null && !mEntityParams.isEmpty()) {
      for (Object key : mEntityParams.keySet()) {
        Object value = mEntityParams.get(key);
        entityParams.put(String.valueOf(key), String.valueOf(value));
      }
    }

    switch (mRequestType) {
      case POST:
        result = WeShopApplication.getApp().getHttpClient().post(mHost, params, entityParams, mNeedRequiredParams);
        break;
      case PUT:
        // PUT sends the query parameters alone and does not pass mNeedRequiredParams.
        result = WeShopApplication.getApp().getHttpClient().put(mHost, params);
        break;
      case GET:
        result = WeShopApplication.getApp().getHttpClient().get(mHost, params, mNeedRequiredParams);
        break;
      default:
        // Any other type, DELETE included, ends here with an exception.
        BeiBeiLog.e("request", "unknown request type");
        throw new IllegalArgumentException("未知的请求类型");
    }
    return result;
  }

  public Priority getPriority() {
    // Every request is NORMAL unless a subclass overrides this.
    return Priority.NORMAL;
  }


  @Override
  public int compareTo(BaseApiRequest<T> other) {
    // Worked example: this HIGH (ordinal 2) against other NORMAL (ordinal 1) gives 1 - 2 = -1, so
    // this one sorts first; two NORMAL requests with sequences 3 and 7 give 3 - 7 = -4, so the
    // earlier one goes first. Both requests need setSequence() to have run, since mSequence is
    // unboxed here.
    Priority left = this.getPriority();
    Priority right = other.getPriority();

    // High-priority requests are "lesser" so they are sorted to the front.
    // Equal priorities are sorted by sequence number to provide FIFO ordering.
    return left == right ?
        this.mSequence - other.mSequence :
        right.ordinal() - left.ordinal();
  }

  /**
   * 优先级
   *
   */
  public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
  }

  /**
   * 请求类型
   */
  public enum RequestType {
    GET, POST, PUT, DELETE;
  }
}
