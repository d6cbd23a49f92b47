/*
 * Passes a Runnable to View.postOnAnimation, an API 16 method, under @TargetApi(16).
 */
package com.valsaro.weshop.module.newim.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
