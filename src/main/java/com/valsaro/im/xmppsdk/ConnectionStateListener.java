/*
 * Turns Smack connection events into XmppManager actions and broadcasts. A successful TCP connect
 * cancels any queued retry and resets the retry counter. Authentication starts the heartbeat loop
 * on manager.handler, and any close stops it. Only a close caused by an error broadcasts and
 * starts XmppManager's delayed reconnect; Smack's own reconnection callbacks are only logged.
 * connectXmpp adds this listener before connect(), so these callbacks cover the first connect too.
 */
package com.valsaro.im.xmppsdk;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

class ConnectionStateListener implements ConnectionListener {

    final XmppManager manager;

    ConnectionStateListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void connected(XMPPConnection connection) {

        // Dropping a retry queued earlier stops it from later running relogin, whose connectXmpp
        // would tear down this new connection before it authenticates.
        manager.
                cancelReconnect();

        manager
                .broadcastAction("IM_onconnect");
        // Resetting here gives the next run of errors a full budget of maxReconnectAttempts
        // retries.
        manager.reconnectCounter = 0;
        Log.d("IM XmppManger", "connected");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Posting with no delay sends the first ping at once; HeartbeatTask then reposts itself,
        // so this starts the loop that the close callbacks stop.
        manager.handler.post(manager.heartbeatTask);
        manager.broadcastAction("IM_authenticated");
        Log.d("IM XmppManger", "authenticated");
    }

    @Override
    public void connectionClosed() {
        // An orderly close, including the one disconnect() triggers, stops the heartbeat but
        // neither broadcasts nor reconnects.
        manager.handler.removeCallbacks(manager.heartbeatTask);
        Log.d("IM XmppManger", "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        manager.handler.removeCallbacks(manager.heartbeatTask);
        manager.broadcastAction("IM_disconnect_error");
        Log.d("IM XmppManger", "connectionClosedOnError");
        // Queues a retry after reconnectDelay unless maxReconnectAttempts has been reached.
        manager.reconnect();
    }

    @Override
    public void reconnectionSuccessful() {
        Log.d("IM XmppManger", "reconnectionSuccessful");
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d("IM XmppManger", "reconnectingIn: " + seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.d("IM XmppManger", "reconnectionFailed: ");
    }
}
