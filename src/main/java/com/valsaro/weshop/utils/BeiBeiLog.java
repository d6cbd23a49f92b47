/*
 * Wraps android.util.Log: d and i print only while the public DEBUG flag is set, which any code
 * can switch at run time, and e always prints.
 */
package com.valsaro.weshop.utils;

import android.util.Log;

/**
 * The app's log: debug and info lines only while DEBUG is on; errors always.
 */
public class BeiBeiLog {

    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
