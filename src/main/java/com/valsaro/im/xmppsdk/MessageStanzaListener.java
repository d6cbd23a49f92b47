/*
 * Passes incoming message stanzas to the manager's MessageListener and acknowledges chat and
 * groupchat ones. Error-type messages, and any message that arrives while no receiver is set, are
 * dropped without a receipt. Normal and headline messages reach the receiver but get no receipt.
 * The receiver is called before the receipt is sent, so if messageArrive throws, no receipt goes
 * out.
 */
package com.valsaro.im.xmppsdk;

import android.util.Log;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

class MessageStanzaListener implements StanzaListener {

    final XmppManager manager;

    MessageStanzaListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(Stanza stanza) {
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            Log.d("IM XmppManger", "receive message:" + message.toXML().toString());
            Message.Type type = message.getType();
            if (type != Message.Type.error && manager.messageReceiver != null) {
                manager.messageReceiver.messageArrive(message);
                if (type == Message.Type.chat || type == Message.Type.groupchat) {
                    manager.sendReceipt(message.getStanzaId());
                }
            }
        }
    }
}
