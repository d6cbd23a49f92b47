/*
 * Routes incoming IQ packets to registered handlers through one static map shared by the whole
 * process. Each handler is keyed by its child element name and namespace joined with a tab.
 * register validates both parts, registerWithKey replaces any earlier handler under the same key,
 * and dispatch rebuilds the key from the packet's child element and calls onReceive. A packet with
 * no matching handler is only logged.
 */
package com.valsaro.im.xmppsdk.receiver;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ消息监听器管理器，将根据IQ的子节点namespace进行消息的分发
 * 
 */
public class IqReceiverManager {

    /**
     * ConcurrentHashMap makes each single get or put thread-safe, but it rejects null keys and
     * values, so a null receiver cannot be stored.
     */
    private static Map<String, IqReceiver<IQ>> receivers = new ConcurrentHashMap<>();

    /**
     * 根据key获取receiver
     *
     * @param elementName
     * @param namespace
     * @param <T>
     * @return
     */
    public static <T extends IqReceiver> T getReceiver(String elementName, String namespace) {
        String key = key(elementName, namespace);
        // The cast is unchecked, so the caller's T must match the stored receiver's class, or the
        // assignment at the call site throws ClassCastException. Returns null when nothing is
        // registered under the key.
        return (T) receivers.get(key);
    }

    /**
     * 注册传入的receiver
     *
     *
     * @param receiver
     *
     */
    public static void register(IqReceiver<IQ> receiver) {
        String elementName = receiver.elementName;
        String namespace = receiver.namespace;
        checkArguments(elementName, namespace);

        registerWithKey(key(elementName, namespace), receiver);
    }

    /**
     * 根据传入的key进行注册
     *
     * @param key
     * @param receiver
     */
    public static void registerWithKey(String key, IqReceiver<IQ> receiver) {
        // Unlike register, this does not validate the key. Check, remove and put are separate
        // steps, so concurrent registrations under one key may each log, and the last put wins.
        if (receivers.containsKey(key)) {
            Log.e("IQReceiverManagner", "key 为 " + key + " 的receiver将被替换");
            unregister(key);
        }
        receivers.put(key, receiver);
    }

    /**
     * 通过key反注册receiver
     *
     * @param key
     * @return 返回反注册的receiver的key
     */
    public static String unregister(String key) {
        // Returns the given key whether or not a receiver was registered under it.
        receivers.remove(key);
        return key;
    }

    /**
     * 分发IQ到对应的回调中
     * 
     * @param iq
     * @param from
     * @return 返回分发的Receiver对象
     */
    public static IqReceiver<IQ> dispatch(IQ iq, String from) {
        String elementName = iq.getChildElementName();
        String namespace = iq.getChildElementNamespace();
        // An IQ without a child element name or namespace throws IllegalArgumentException here
        // instead of being logged as unmatched.
        checkArguments(elementName, namespace);
        IqReceiver receiver = getReceiver(elementName, namespace);
        if (receiver == null) {
            Log.e("IQReceiverManagner",
                    "receiver: " + key(elementName, namespace) + "并不存在");
        } else {
            receiver.onReceive(iq, from);
        }
        // Returns null when no receiver matched, so callers can tell whether the IQ was handled.
        return receiver;

    }

    private static String key(String elementName, String namespace) {
        return buildKey(elementName, namespace);
    }

    public static String buildKey(String elementName, String namespace) {
        // Joins the two parts with a tab, for example ("ping", "urn:xmpp:ping") gives
        // "ping\turn:xmpp:ping". register and dispatch must both build keys this way so they
        // match.
        return elementName + "\t" + namespace;
    }

    private static void checkArguments(String elementName, String namespace) {
        if (TextUtils.isEmpty(elementName))
            throw new IllegalArgumentException("elementName 不能为空");

        if (TextUtils.isEmpty(namespace))
            throw new IllegalArgumentException("namespace 不能为空");
    }

}
