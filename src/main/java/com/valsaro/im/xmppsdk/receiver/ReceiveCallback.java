/*
 * Declares a single no-argument callback for an implementer to run when an IQ is received.
 */
package com.valsaro.im.xmppsdk.receiver;

/**
 * 当IQ消息收到接受的回调接口
 * 
 *
 */
public interface ReceiveCallback {

    public void onReceive();

}
