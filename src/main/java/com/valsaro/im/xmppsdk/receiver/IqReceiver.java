/*
 * Base for handlers of incoming IQ packets. A subclass fixes the child element name and namespace
 * in its constructor. IqReceiverManager reads these two fields to build the key the handler is
 * registered and dispatched under, then calls onReceive with the packet and sender.
 */
package com.valsaro.im.xmppsdk.receiver;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ消息监听器
 *
 */
public abstract class IqReceiver<I extends IQ> {

    // IQ中的命名空间和子节点名 注册ReceiverManager时需要将此作为唯一key
    protected String elementName;
    protected String namespace;

    public IqReceiver(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    /**
     * 在该回调上实现对该类型IQ的自定义处理逻辑
     * 
     * @param iq
     * @param from
     */
    public abstract void onReceive(IQ iq, String from);

}
