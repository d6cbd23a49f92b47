/*
 * Runs when reconnect()'s delayed post fires: it broadcasts the reconnecting action, then relogin
 * retries with the stored session credentials. A failed relogin calls reconnect again, so
 * maxReconnectAttempts bounds the loop.
 */
package com.valsaro.im.xmppsdk;

class ReconnectTask implements Runnable {
    final XmppManager manager;

    ReconnectTask(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        manager.
                broadcastAction("IM_reconnectiong");

        manager.
                relogin();
    }
}
