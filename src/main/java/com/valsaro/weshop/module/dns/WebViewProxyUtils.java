/*
 * Routes WebView HTTP traffic through a proxy on port 80. It uses reflection to reach the request
 * queue held by the android.webkit.Network singleton and sets that queue's mProxyHost field.
 * setProxy stores an HttpHost there and cancelProxy stores null. Both catch every exception, so
 * where that class or field is absent they only print the stack trace.
 */
package com.valsaro.weshop.module.dns;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpHost;

public class WebViewProxyUtils {

    /**
     * 为WebView设置给定host的代理，端口为80
     *
     * @param context 上下文
     * @param host    ip或者域名
     * @return 返回代理设置结果，isSuccess
     */
    public static boolean setProxy(Context context, String host) {
        boolean isSuccess = false;

        try {
            String defaultHost = host;// 默认IP地址
            int defaultPort = 80;// 默认端口
            android.util.Log.d("WebViewProxySettings", "setProxy defaulthost=" + defaultHost);
            // Any reflection failure throws out of this call and leaves isSuccess false.
            Object requestQueueObject = getRequestQueue(context);
            if (requestQueueObject != null) {
                // Create Proxy config object and set it into request Q
                HttpHost httpHost = new HttpHost(defaultHost, defaultPort, "http");
                setDeclaredField(requestQueueObject, "mProxyHost", httpHost);
                // Success is reported only once the field write has completed.
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public static void cancelProxy(Context context) {
        try {
            Object requestQueueObject = getRequestQueue(context);
            if (requestQueueObject != null) {
                // Clear the proxy config in the request Q
                setDeclaredField(requestQueueObject, "mProxyHost", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object getRequestQueue(Context context) throws ClassNotFoundException
            , IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

        Object ret = null;
        // Class.forName throws ClassNotFoundException when the class is absent, and the callers
        // catch it.
        Class networkClass = Class.forName("android.webkit.Network");
        if (networkClass != null) {
            // getInstance is static, so the Class object is passed as the receiver, which invoke
            // ignores.
            Object networkObj = invokeMethod(networkClass, "getInstance",
                    new Object[]{context}, Context.class);
            if (networkObj != null) {
                ret = getDeclaredField(networkObj, "mRequestQueue");
            }
        }
        return ret;
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and
     * setAccessible allows reading a private field.
     */
    private static Object getDeclaredField(Object obj, String name)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * Uses the same lookup as getDeclaredField but writes the value; passing null clears the
     * field.
     */
    private static void setDeclaredField(Object obj, String name, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(obj, value);
    }

    /**
     * Accepts either a Class, for static calls, or an instance; a null types array selects the
     * no-argument method.
     */
    private static Object invokeMethod(Object object, String methodName, Object[] params, Class... types)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object out = null;
        Class c = object instanceof Class ? (Class) object : object.getClass();
        if (types != null) {
            Method method = c.getMethod(methodName, types);
            out = method.invoke(object, params);
        } else {
            Method method = c.getMethod(methodName);
            out = method.invoke(object);
        }
        return out;
    }

}
