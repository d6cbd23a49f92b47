/*
 * Starts one background-priority HandlerThread when the class loads and hands out a single Handler
 * on its looper, so XMPP work posted to it runs off the caller's thread.
 */
package com.valsaro.im.xmppsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 在子线程中处理xmpp相关操作
 */
class XmppHandlerHolder {
    private final static XmppHandlerHolder instance = new XmppHandlerHolder();

    public static XmppHandlerHolder getInstance() {
        return instance;
    }

    private final HandlerThread thread;

    private Handler handler;

    private XmppHandlerHolder() {
        thread = new HandlerThread("xmpp", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler. getLooper waits until
     * the started thread has its looper ready.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }

        return handler;
    }
}
