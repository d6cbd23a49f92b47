/*
 * Owns one XMPP TCP connection and drives login, sending, keep-alive and retry. A login call
 * stores or reuses credentials; doLogin then either reports an existing matching session or runs
 * connectXmpp, which tears down the old connection and builds a new one with the listener classes
 * attached before connecting. Those helpers share this object's package-private state: connection,
 * handler, heartbeatTask, heartbeatInterval, messageReceiver and reconnectCounter. Retries are
 * posted on XmppHandlerHolder's handler while the heartbeat runs on handler, and state changes go
 * out as broadcast Intents through the application context.
 */
package com.valsaro.im.xmppsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.im.xmppsdk.util.CommonUtil;
import com.valsaro.im.xmppsdk.util.MessageListener;
import com.valsaro.im.xmppsdk.util.SessionPreferences;
import com.valsaro.im.xmppsdk.message.ChatMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XmppManager {
    private static XmppManager instance;

    private static ProviderManager providerManager = new ProviderManager();
    private Context context;
    private ConnectionCallback connectionCallback;

    MessageListener messageReceiver;

    private SharedPreferences.Editor prefsEditor;
    private String serviceName = "im.chat.example";
    private String host = "192.168.121.205";
    private String resource = "mobile";

    XMPPTCPConnection connection;

    /**
     * Milliseconds Smack waits for a reply; connectXmpp applies it to each new connection.
     */
    private int replyTimeout = 5000;
    /**
     * Milliseconds between a failure and the queued ReconnectTask running.
     */
    private int reconnectDelay = 2000;
    /**
     * 2 * 60 * 1000 = 120000 ms between heartbeat pings.
     */
    int heartbeatInterval = 2 * 60 * 1000;
    private int retryDelay = 30 * 1000;

    private String sessionUid;
    private String sessionIpToken;
    private String sessionPushToken;
    private String deviceId;

    final private String logTag = "IM XmppManger";

    /**
     * Retries queued since the last successful connect; reconnect() increments it and
     * ConnectionStateListener.connected resets it to 0.
     */
    int reconnectCounter;
    private int longTimeout = 10 * 60 * 1000;
    /**
     * Counter values 0 through 6 pass the check, so at most seven retries are queued between
     * successful connects, about 14 s of delays at 2000 ms each.
     */
    private int maxReconnectAttempts = 7;

    /**
     * Handler() binds to the current thread's Looper, so an XmppManager must be built on a thread
     * that has one, and heartbeat pings then run on that thread.
     */
    Handler handler = new MessageHandler(this);
    Runnable heartbeatTask = new HeartbeatTask(this);
    private StanzaListener messageStanzaListener = new MessageStanzaListener(this);
    private StanzaListener iqStanzaListener = new IqStanzaListener(this);

    private Runnable reconnectTask = new ReconnectTask(this);
    private ConnectionListener connectionListener = new ConnectionStateListener(this);

    public XmppManager(Context context) {
        // Keeping the application context lets this long-lived object send broadcasts without
        // holding the caller's Activity or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the shared instance on the first call; later calls ignore their context. The
     * constructor is public, so separate instances can still exist.
     */
    public static XmppManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppManager(context);
        }
        return instance;
    }

    public void setMessageReceiver(MessageListener messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Needs both a live socket and completed authentication; a connected but unauthenticated
     * connection counts as offline.
     */
    public boolean isOnline() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public void sendMessage(ChatMessage message) {
        Message packet = ChatMessage.toPacket(message);
        // The recipient JID is the message's getSender value joined to serviceName with "@".
        packet.setTo(message.getSender() + "@" + serviceName);
        // While offline the packet is dropped, with no queueing and no error to the caller.
        if (isOnline()) {
            try {
                connection.sendStanza(packet);
                Log.d(logTag, packet.toXML().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendIq(IQ iq) {
        // Unlike sendMessage this only checks that a connection object exists, so an IQ sent
        // before authentication still reaches sendStanza; a NotConnectedException is printed.
        if (connection != null) {
            Log.d("BMIQ", "发送IQ 消息：id: " + iq.getStanzaId() + "\n xml:" + iq.toXML());
            try {
                connection.sendStanza(iq);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendReceipt(String id) {
        // The receipt Message gets no recipient address and carries only the ReceiptExtension for
        // the given stanza id.
        Message message = new Message();
        message.addExtension(new ReceiptExtension(this, id));
        try {
            connection.sendStanza(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginWithSession(String uid, String ipToken, String pushToken, String deviceId, long currentServerTime) {
        // Kept in fields so relogin can repeat this login after a drop; loginWithTokens called on
        // its own does not update them.
        sessionUid = uid;
        sessionIpToken = ipToken;
        sessionPushToken = pushToken;
        this.deviceId = deviceId;

        CommonUtil.setServerTimeOffset(currentServerTime);

        // apply() writes these preferences asynchronously.
        prefsEditor = SessionPreferences.getInstance(context).getPreferences().edit();
        prefsEditor.putString("im_session_uid", sessionUid);
        prefsEditor.putString("im_session_ipToken", sessionIpToken);
        // An empty push token is skipped so it does not overwrite one stored earlier.
        if (!TextUtils.isEmpty(sessionPushToken)) {
            prefsEditor.putString("im_session_pushToken", sessionPushToken);
        }
        prefsEditor.apply();
        loginWithTokens(uid, sessionIpToken, pushToken, deviceId);
    }

    public void loginWithTokens(String username, String ipToken, String pushToken, String deviceId) {
        doLogin(username, ipToken, pushToken, deviceId);
    }

    public boolean disconnect() {
        boolean result = true;
        try {
            // Cancelling first keeps a queued ReconnectTask from rebuilding the connection after
            // it is torn down.
            cancelReconnect();
            if (connection != null) {
                connection.disconnect();// 断开连接
                // Listeners are removed after disconnect(), so they still see the resulting close,
                // and connectionClosed stops the heartbeat.
                connection.removeConnectionListener(connectionListener);
                connection.removeAsyncStanzaListener(messageStanzaListener);
                connection.removeAsyncStanzaListener(iqStanzaListener);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // Only false when one of these steps threw; the connection field may then remain set.
        return result;
    }


    synchronized final void reconnect() {
        Log.d(logTag, "try reconnect");
        if (connection != null && connection.isConnected()) connection.disconnect();
        // Once the counter reaches 7 no retry is queued, and the manager stays offline until a new
        // login call.
        if (reconnectCounter < maxReconnectAttempts) {
            Log.d(logTag, "reconnectCounter:" + reconnectCounter);
            reconnectCounter++;
            // Removing first keeps at most one ReconnectTask pending, so repeated failures push
            // the retry back instead of stacking it.
            XmppHandlerHolder.getInstance().getHandler().removeCallbacks(reconnectTask);
            XmppHandlerHolder.getInstance().getHandler().postDelayed(reconnectTask, reconnectDelay);
        }
    }

    final void relogin() {
        doLogin(sessionUid, sessionIpToken, sessionPushToken, deviceId);
    }

    /**
     * Must use the same XmppHandlerHolder handler as reconnect(), because removeCallbacks only
     * affects the handler the task was posted on.
     */
    final synchronized void cancelReconnect() {
        XmppHandlerHolder.getInstance().getHandler().removeCallbacks(reconnectTask);
    }

    final void broadcastAction(String action) {
        Intent broadIntent = new Intent();
        broadIntent.setAction(action);
        // The broadcast Intent has only an action and no extras, so receivers match on the action
        // string alone.
        context.sendBroadcast(broadIntent);
        Log.i(logTag, "发送连线事件广播 " + action);
    }

    private synchronized void doLogin(String uid, String ipToken, String pushToken, String deviceId) {
        // Compares the full JID: uid "u1" with resource "mobile" must equal "u1@" + serviceName +
        // "/mobile" exactly, so a different user or resource forces a fresh connection.
        if (connection != null && connection.isConnected() && connection.isAuthenticated()
                && connection.getUser().equals(uid + "@" + serviceName + "/" + resource)) {
            if (connectionCallback != null) {
                connectionCallback.onStateChanged(true);
            }
        } else {
            try {
                // connect and login block the calling thread on network I/O while this object's
                // lock is held.
                connectXmpp(uid, ipToken, pushToken, deviceId);
            } catch (Exception e) {
                // A SASL rejection is never retried, because the same token would fail again; only
                // these three errors broadcast IM_badToken, and other SASL errors end silently.
                if (e instanceof SASLErrorException) {
                    SaslStreamElements.SASLFailure failureElement = ((SASLErrorException) e).getSASLFailure();
                    if(failureElement!=null){
                        SASLError error = failureElement.getSASLError();
                        if(SASLError.not_authorized.equals(error) || SASLError.credentials_expired.equals(error)||SASLError.invalid_authzid.equals(error)){
                            broadcastAction("IM_badToken");
                        }
                    }
                } else {
                    // Any other failure, such as a network error, enters the bounded retry loop.
                    reconnect();
                }
                e.printStackTrace();
            }
        }
    }

    private void connectXmpp(String uid, String ipToken, String pushToken, String deviceId) throws Exception {
        // Clears the previous connection, its listeners and any pending retry, so only one
        // connection is ever registered.
        disconnect();
        // The token serves as the SASL password. TLS is required, so connect fails if the server
        // cannot negotiate it, and presence is sent on login.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setResource(resource)
                .setDebuggerEnabled(false)
                .setHost(host)
                .setUsernameAndPassword(uid, ipToken)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setServiceName(serviceName)
                .setLegacySessionDisabled(true)
                .setSendPresence(true)
                .setCompressionEnabled(false)
                .build();

        connection = new XMPPTCPConnection(config);
        connection.setPacketReplyTimeout(replyTimeout);
        // Listeners go on before connect() so the connected and authenticated callbacks fire for
        // this first connect.
        connection.addConnectionListener(connectionListener);
        connection.addAsyncStanzaListener(messageStanzaListener, StanzaTypeFilter.MESSAGE);
        connection.addAsyncStanzaListener(iqStanzaListener, StanzaTypeFilter.IQ);
        // If connect or login throws, the new connection stays in the field with its listeners
        // until the next disconnect clears it.
        connection.connect();
        connection.login();
    }

}
