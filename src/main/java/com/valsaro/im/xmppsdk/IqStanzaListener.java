/*
 * Routes IQ stanzas from the connection to IqReceiverManager. Error-type IQs are only logged, and
 * get and set requests are ignored. A result is dispatched only when it is an UnparsedIQ, the form
 * Smack gives an IQ whose child element had no registered provider. Its raw child XML is then
 * passed as a string alongside the IQ. Any exception from dispatch is caught and printed, so it
 * does not propagate out of processPacket.
 */
package com.valsaro.im.xmppsdk;

import android.util.Log;

import com.valsaro.im.xmppsdk.receiver.IqReceiverManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;

class IqStanzaListener implements StanzaListener {

    final XmppManager manager;

    IqStanzaListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(Stanza stanza) {

        // XmppManager registers this listener with StanzaTypeFilter.IQ, so this check holds for
        // every stanza that reaches it through that registration.
        if (stanza instanceof IQ) {
            IQ iq = (IQ) stanza;
            Log.d("IM", "IQ消息");
            if (iq.getType() == IQ.Type.error) {
                Log.e("IQ", "IQ 请求失败");
            } else if (iq.getType() == IQ.Type.result && stanza instanceof UnparsedIQ) {
                try {
                    Log.d("BMIQ", "处理IQ消息");
                    IqReceiverManager.dispatch(iq, ((UnparsedIQ) stanza).getContent().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
