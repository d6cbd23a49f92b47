/*
 * Handler bound to the Looper of the thread that constructs XmppManager. It carries posted
 * Runnables such as the heartbeat, which Android runs directly without calling handleMessage, and
 * no message code gets handling here.
 */
package com.valsaro.im.xmppsdk;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final XmppManager manager;

    MessageHandler(XmppManager xmppManager) {
        this.manager = xmppManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            default:
                return;
        }
    }
}
