/*
 * Static switch around Log.e: with errorEnabled false, error() writes nothing and returns 0.
 */
package com.valsaro.weshop.utils;

import android.util.Log;

public class AppLog {
	public static boolean errorEnabled = true;
	public static boolean debugEnabled= true;
	
	public static String version = "2";
	
	public static int error(String tag, String message) {
		return errorEnabled ? Log.e(tag, message) : 0;
	}
}
