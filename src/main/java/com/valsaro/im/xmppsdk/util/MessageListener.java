/*
 * Callback that receives an incoming Smack XMPP message packet.
 */
package com.valsaro.im.xmppsdk.util;

import org.jivesoftware.smack.packet.Message;

/**
 * 消息到达回调
 */
public interface MessageListener {
  void messageArrive(Message message);
}
