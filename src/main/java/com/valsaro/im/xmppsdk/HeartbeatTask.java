/*
 * Keeps the session alive by sending an XMPP ping addressed to the connection's service name. It
 * then reposts itself on manager.handler after heartbeatInterval (120000 ms).
 * ConnectionStateListener.authenticated first posts it, and only the close callbacks remove it.
 */
package com.valsaro.im.xmppsdk;

import android.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.ping.packet.Ping;

class HeartbeatTask implements Runnable {
    final XmppManager manager;

    HeartbeatTask(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Log.d("IM", "\u7830~\u5623~");
        try {
            manager.connection.sendStanza(new Ping(manager.connection.getServiceName()));
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // Reposting happens even when the send threw, so a failed send alone never ends the loop;
        // only removeCallbacks does.
        manager
                .handler.postDelayed(this, manager.heartbeatInterval);
    }
}
