/*
 * Starts the activity class named by className from the bridge's activity; a null name does
 * nothing.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Intent;

import com.valsaro.weshop.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

class ViewControllerRunnable implements Runnable {
    final ViewControllerAction owner;

    final String className;

    ViewControllerRunnable(ViewControllerAction owner, String className) {
        this.owner = owner;
        this.className = className;
    }

    @Override
    public void run() {
        if (className == null) {
            return;
        }
        try {
            // className must be fully qualified; a name not found is reported to analytics instead
            // of crashing.
            Class activityClass = Class.forName(className);
            Intent intent = new Intent(owner.bridge.activity, activityClass);
            IntentUtils.startActivityAnimFromLeft(owner.bridge.activity, intent);
        } catch (ClassNotFoundException e) {
            MobclickAgent.reportError(owner.bridge.activity, "@SchemeHook, can not find class: " + className);
        }
    }
}
