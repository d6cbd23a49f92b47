/*
 * Extension that sendReceipt attaches to an empty Message to acknowledge a stanza id. toXML builds
 * the text directly, so id "a1" gives <received id="a1"/> with no xmlns attribute.
 */
package com.valsaro.im.xmppsdk;

import org.jivesoftware.smack.packet.ExtensionElement;

class ReceiptExtension implements ExtensionElement {
    final String id;

    ReceiptExtension(XmppManager manager, String id) {
        this.id = id;
    }

    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "";
    }

    @Override
    public CharSequence toXML() {
        return "<received id=\"" + id + "\"/>";
    }
}
