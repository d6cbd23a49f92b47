/*
 * Callbacks for connection lifecycle events; IMEventReceiver calls them when matching broadcasts
 * arrive.
 */
package com.valsaro.im.xmppsdk.broadcast;

/**
 * Describe: 连接事件回调
 */
public interface ConnectionListener2 {
    void onConnect();
    void onExceptionDisconnect();
    void onReconnecting();
    void onAuthenticated();
    void onDisconnect();
    void tokenIsDisable();
}
