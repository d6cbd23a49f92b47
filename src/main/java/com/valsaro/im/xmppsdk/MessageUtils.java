/*
 * Converts between the SDK's ChatMessage and XMPP message XML in both directions. Outgoing,
 * toXmppMessage writes each BodyElement as XML and hides that markup behind caret entities, so it
 * travels as plain body text. Incoming, fromXmppMessage (a Smack Message), parseXml (an XML
 * string) and parseNode (a DOM node that is already parsed) turn the body's child nodes back into
 * BodyElements. They also set the message type, session and direction, and take a sort key from an
 * optional time element. The string paths run their helpers in a fixed order: decodeMarkup, then
 * escapeAmpersand, then DOM parsing, then unescapeXml on each part's text.
 */
package com.valsaro.im.xmppsdk;

import android.text.TextUtils;

import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.util.DateUtil;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.ChatType;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.body.BodyElement;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MessageUtils {

    /**
     * Builds an outgoing stanza. Its from is the message's peer, its to is the sender, and the
     * ChatMessage id is the stanza id. Any chat type other than GroupChat is sent as chat.
     */
    public static Message toXmppMessage(ChatMessage chatMessage) {
        Message xmppMessage = new Message();
        xmppMessage.setFrom(chatMessage.getPeer());
        xmppMessage.setTo(chatMessage.getSender());
        xmppMessage.setStanzaId(chatMessage.getId());
        if (chatMessage.getChatType() == ChatType.GroupChat) {
            xmppMessage.setType(Message.Type.groupchat);
        } else {
            xmppMessage.setType(Message.Type.chat);
        }

        StringBuilder bodyElementXmlString = new StringBuilder();
        List<BodyElement> bodyElementList = chatMessage.getBodyList();
        if (bodyElementList != null && !bodyElementList.isEmpty()) {
            for (BodyElement bodyElement : bodyElementList) {
                // Each BodyElement writes itself into a fresh XmlStringBuilder, and the fragments
                // are joined in list order, so two parts become two sibling elements.
                bodyElementXmlString.append(bodyElement.toXml(new XmlStringBuilder()).toString());
            }
        }
        // encodeMarkup makes the element XML plain text. For example, <txt>hi</txt> becomes
        // ^lt;txt^gt;hi^lt;/txt^gt;. The incoming paths undo this with decodeMarkup.
        String xmlContent = encodeMarkup(bodyElementXmlString.toString());
        // A null or empty body list gives an empty string, and then no body is set at all.
        if (!TextUtils.isEmpty(xmlContent)) {
            xmppMessage.setBody(xmlContent);
        }
        return xmppMessage;
    }

    /**
     * A received element anywhere in the message is checked first and yields a read receipt that
     * holds only its id attribute. Otherwise a body yields a full chat message. Anything else
     * yields null. Parse, cast and number errors all come back as IMException with one generic
     * message.
     */
    public static ChatMessage fromXmppMessage(Message xmppMessage) throws IMException {
        // The stanza is serialized again because the body's element XML exists only as
        // caret-encoded text. decodeMarkup then turns it into real child elements of body.
        String xmppMessageContent = xmppMessage.toXML().toString();
        xmppMessageContent = decodeMarkup(xmppMessageContent);
        // The order matters: decodeMarkup first, then escapeAmpersand. For example, "a &amp; b &
        // c" becomes "a &amp; b &amp; c", so the parser sees well-formed entities.
        xmppMessageContent = escapeAmpersand(xmppMessageContent);
        StringReader stringReader = new StringReader(xmppMessageContent);
        InputSource inputSource = new InputSource(stringReader);

        // Rejecting DOCTYPE declarations stops documents from defining their own entities. A
        // parser without this feature throws ParserConfigurationException, which is ignored, and
        // parsing goes ahead.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // 解析器不支持该特性
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document xmlDoc = documentBuilder.parse(inputSource);
            Element msgElement = xmlDoc.getDocumentElement();

            Element receivedElement;

            ChatMessage chatMessage;

            String id;
            String peer;
            String sender;
            String type;
            NodeList receivedNodeList;
            NodeList bodyNodeList;
            NodeList childNodes;
            Node messagePartNode;

            // getElementsByTagName matches at any depth, so a received or body element nested
            // inside an extension also counts.
            receivedNodeList = msgElement.getElementsByTagName("received");
            bodyNodeList = msgElement.getElementsByTagName("body");
            if (receivedNodeList != null && receivedNodeList.getLength() > 0) {

                receivedElement = (Element) receivedNodeList.item(0);
                if (receivedElement == null)
                    return null;
                id = receivedElement.getAttribute("id");
                chatMessage = ChatMessage.createReceived(id);
                chatMessage.setRead(true);
                return chatMessage;

            } else if (bodyNodeList != null && bodyNodeList.getLength() > 0) {

                // Only the local parts are kept; for example, alice@host/phone gives the peer
                // alice.
                id = xmppMessage.getStanzaId();
                peer = getLocalPart(xmppMessage.getFrom());
                sender = getLocalPart(xmppMessage.getTo());
                chatMessage = ChatMessage.createReceived(id);
                chatMessage.setPeer(peer);
                chatMessage.setSender(sender);

                if (xmppMessage.getType() == Message.Type.groupchat) {
                    chatMessage.setChatType(ChatType.GroupChat);
                } else {
                    chatMessage.setChatType(ChatType.Chat);
                    // A one-to-one session is keyed by the peer's local part. Group messages get
                    // no session id here.
                    chatMessage.setSessionId(peer);
                }

                /**
                 * 解析出BodyElement
                 */
                childNodes = bodyNodeList.item(0).getChildNodes();
                if (childNodes != null) {
                    int nodeCount = childNodes.getLength();
                    // Every child node of the first body becomes a BodyElement, including text and
                    // whitespace nodes. A text node has no attributes, so fromDom gets a null map
                    // for it.
                    for (int i = 0; i < nodeCount; i++) {
                        messagePartNode = childNodes.item(i);
                        NamedNodeMap namedNodeMap = messagePartNode.getAttributes();
                        // Undoes the extra &amp; added by escapeAmpersand. For example, "&lt;"
                        // became "&amp;lt;", parses to "&lt;", and ends as "<".
                        BodyElement bodyElement = BodyElement.fromDom(messagePartNode.getNodeName(), namedNodeMap, unescapeXml(messagePartNode.getTextContent()));
                        chatMessage.getBodyList().add(bodyElement);
                    }

                    // The type attribute comes from the root's first child. A missing attribute
                    // reads as an empty string, and then inferType decides. A type that is not
                    // numeric makes Integer.valueOf throw, and the catch turns that into
                    // IMException.
                    Element bodyElement = (Element) msgElement.getFirstChild();
                    type = bodyElement.getAttribute("type");
                    if (!TextUtils.isEmpty(type)) {
                        chatMessage.setMsgType(Integer.valueOf(type));
                    } else {
                        inferType(chatMessage);
                    }
                }

                /**
                 * 解析消息时间
                 */
                String time = "";
                // The first time element anywhere in the message sets the sort key. If there is no
                // time element, or it is empty, the sort key stays as it was.
                NodeList timeNodes = msgElement.getElementsByTagName("time");
                if (timeNodes != null && timeNodes.getLength() > 0) {
                    time = timeNodes.item(0).getTextContent();
                }

                if (!TextUtils.isEmpty(time)) {
                    chatMessage.setSortKey(DateUtil.normalizeTimestamp(time));
                }

                return chatMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IMException("消息体解析出错或当前版本不支持该消息类型");
        } finally {
            // Runs on every path, the early returns included.
            stringReader.close();
        }
        // Reached only when the message has neither a received nor a body element.
        return null;
    }

    /**
     * Reads id, from, to and type from the root element's attributes, marks the message SUCCESS,
     * and uses loginName to choose the direction. Returns null when there is no body.
     */
    public static ChatMessage parseXml(String xml, String loginName) throws IMException {
        xml = decodeMarkup(xml);
        xml = escapeAmpersand(xml);
        StringReader stringReader = new StringReader(xml);
        InputSource inputSource = new InputSource(stringReader);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // 解析器不支持该特性
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document xmlDoc = documentBuilder.parse(inputSource);
            Element msgElement = xmlDoc.getDocumentElement();

            String id;
            String peer;
            String sender;
            String type;
            NodeList bodyNodeList;
            NodeList childNodes;
            ChatMessage chatMessage;
            Node messagePartNode;

            // DOM returns an empty string for a missing attribute, and getLocalPart never returns
            // null, so peer and sender are never null in the equals checks below.
            sender = getLocalPart(msgElement.getAttribute("to"));
            type = msgElement.getAttribute("type");
            peer = getLocalPart(msgElement.getAttribute("from"));
            id = msgElement.getAttribute("id");

            bodyNodeList = msgElement.getElementsByTagName("body");
            if (bodyNodeList != null && bodyNodeList.getLength() > 0) {
                chatMessage = ChatMessage.createReceived(id);
                chatMessage.setStatus(MessageStatus.SUCCESS);
                chatMessage.setPeer(peer);
                chatMessage.setSender(sender);

                Message.Type messageType = Message.Type.fromString(type);
                if (messageType == Message.Type.groupchat) {
                    chatMessage.setChatType(ChatType.GroupChat);
                } else {
                    chatMessage.setChatType(ChatType.Chat);
                }

                // Direction depends on which side matches loginName. For example, with from
                // alice@host and to bob@host, loginName alice gives SEND with session bob, and
                // loginName bob gives RECEIVE with session alice. If both sides match, from wins.
                if (peer.equals(loginName)) {
                    chatMessage.setSessionId(sender);
                    chatMessage.setDirection(MessageDirection.SEND);
                } else if (sender.equals(loginName)) {
                    chatMessage.setSessionId(peer);
                    chatMessage.setDirection(MessageDirection.RECEIVE);
                } else {
                    // This IMException keeps its own text, because the first catch below rethrows
                    // IMException unchanged.
                    throw new IMException("消息来源有误");
                }

                childNodes = bodyNodeList.item(0).getChildNodes();
                if (childNodes != null) {
                    int nodeCount = childNodes.getLength();
                    for (int i = 0; i < nodeCount; i++) {
                        messagePartNode = childNodes.item(i);
                        NamedNodeMap namedNodeMap = messagePartNode.getAttributes();
                        // Undoes escapeAmpersand's extra &amp;, as fromXmppMessage does.
                        BodyElement bodyElement = BodyElement.fromDom(messagePartNode.getNodeName(), namedNodeMap, unescapeXml(messagePartNode.getTextContent()));
                        chatMessage.getBodyList().add(bodyElement);
                    }

                    Element bodyElement = (Element) msgElement.getFirstChild();
                    type = bodyElement.getAttribute("type");
                    if (!TextUtils.isEmpty(type)) {
                        chatMessage.setMsgType(Integer.valueOf(type));
                    } else {
                        inferType(chatMessage);
                    }
                }

                /**
                 * 解析消息时间
                 */
                String time = "";
                NodeList timeNodes = msgElement.getElementsByTagName("time");
                if (timeNodes != null && timeNodes.getLength() > 0) {
                    time = timeNodes.item(0).getTextContent();
                }

                if (!TextUtils.isEmpty(time)) {
                    chatMessage.setSortKey(DateUtil.normalizeTimestamp(time));
                }

                return chatMessage;
            }
        } catch (IMException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IMException("消息体解析出错或当前版本不支持该消息类型");
        } finally {
            stringReader.close();
        }

        return null;
    }

    /**
     * 解析单个消息节点
     */
    public static ChatMessage parseNode(Node node, String sessionId) throws IMException{
        /**
         * 解析源数据
         */
        ChatMessage chatMessage = null;
        // Handles one message element from a DOM tree that is already built, so the markup and
        // ampersand string steps are skipped and only unescapeXml runs on each part's text.
        // sessionId plays the role that loginName has in parseXml. Returns null when there is no
        // body. A node that is not an Element fails the cast and comes back as IMException.
        try {
            Element msgElement = (Element) node;
            String id;
            String peer;
            String sender;
            String type;
            NodeList bodyNodeList;
            NodeList childNodes;
            Node messagePartNode;
            sender = getLocalPart(msgElement.getAttribute("to"));
            type = msgElement.getAttribute("type");
            peer = getLocalPart(msgElement.getAttribute("from"));
            id = msgElement.getAttribute("id");

            bodyNodeList = msgElement.getElementsByTagName("body");
            if (bodyNodeList != null && bodyNodeList.getLength() > 0) {
                chatMessage = ChatMessage.createReceived(id);
                chatMessage.setStatus(MessageStatus.SUCCESS);
                chatMessage.setPeer(peer);
                chatMessage.setSender(sender);

                Message.Type messageType = Message.Type.fromString(type);
                if (messageType == Message.Type.groupchat) {
                    chatMessage.setChatType(ChatType.GroupChat);
                } else {
                    chatMessage.setChatType(ChatType.Chat);
                }

                if (peer.equals(sessionId)) {
                    chatMessage.setSessionId(sender);
                    chatMessage.setDirection(MessageDirection.SEND);
                } else if (sender.equals(sessionId)) {
                    chatMessage.setSessionId(peer);
                    chatMessage.setDirection(MessageDirection.RECEIVE);
                } else {
                    throw new IMException("消息来源有误");
                }

                childNodes = bodyNodeList.item(0).getChildNodes();
                if (childNodes != null) {
                    int nodeCount = childNodes.getLength();
                    for (int i = 0; i < nodeCount; i++) {
                        messagePartNode = childNodes.item(i);
                        NamedNodeMap namedNodeMap = messagePartNode.getAttributes();
                        // Undoes escapeAmpersand's extra &amp;, as fromXmppMessage does.
                        BodyElement bodyElement = BodyElement.fromDom(messagePartNode.getNodeName(),
                                namedNodeMap, unescapeXml(messagePartNode.getTextContent()));
                        chatMessage.getBodyList().add(bodyElement);
                    }

                    Element bodyElement = (Element) msgElement.getFirstChild();
                    type = bodyElement.getAttribute("type");
                    if (!TextUtils.isEmpty(type)) {
                        chatMessage.setMsgType(Integer.valueOf(type));
                    } else {
                        inferType(chatMessage);
                    }
                }

                /*
                 * 解析消息时间
                 */
                String time = "";
                NodeList timeNodes = msgElement.getElementsByTagName("time");
                if (timeNodes != null && timeNodes.getLength() > 0) {
                    time = timeNodes.item(0).getTextContent();
                }

                if (!TextUtils.isEmpty(time)) {
                    chatMessage.setSortKey(DateUtil.normalizeTimestamp(time));
                }

            }
        } catch (IMException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IMException("消息体解析出错或当前版本不支持该消息类型");
        }

        return chatMessage;
    }

    /**
     * Sets msgType from the first body part whose tag is product (2), img (1) or txt (0), skipping
     * parts with other tags. For example, [img, txt] gives 1. If nothing matches, msgType is left
     * unchanged.
     */
    private static void inferType(ChatMessage chatMessage) {
        List<BodyElement> bodyElementList = chatMessage.getBodyList();
        if (bodyElementList != null && !bodyElementList.isEmpty()) {
            for (BodyElement bodyElement : bodyElementList) {
                String tagName = bodyElement.getTagName();
                if (tagName.equals("product")) {
                    chatMessage.setMsgType(2);
                    return ;
                } else if (tagName.equals("img")) {
                    chatMessage.setMsgType(1);
                    return ;
                } else if (tagName.equals("txt")) {
                    chatMessage.setMsgType(0);
                    return;
                }
            }
        }
    }

    /**
     * Returns the text before the first @, so bob@host/phone gives bob. A value with no @ is
     * returned whole, and null or empty input gives an empty string.
     */
    public static String getLocalPart(String jid){
        String localpart = "";
        if (TextUtils.isEmpty(jid))
            return localpart;

        if (jid.contains("@")) {
            String[] array = jid.split("@");
            return array[0];
        } else {
            localpart = jid;
        }

        return localpart;
    }

    /**
     * The & is replaced first so that later entities are not escaped twice; for example, a<b & c
     * becomes a&lt;b &amp; c. A caret becomes ^amp;, and unescapeXml turns that back into a caret.
     */
    public static String escapeXml(String text) {
        String escapedText = text.replace("&", "&amp;");
        escapedText = escapedText.replace("^", "^amp;");
        escapedText = escapedText.replace("<", "&lt;");
        escapedText = escapedText.replace(">", "&gt;");
        escapedText = escapedText.replace("\"", "&quot;");
        escapedText = escapedText.replace("'", "&apos;");
        return escapedText;
    }

    /**
     * &amp; is replaced after &lt;, &gt; and &quot;, so &amp;lt; ends as &lt; and not as <. &apos;
     * and ^amp; come after &amp;, so &amp;apos; ends as a single quote.
     */
    public static String unescapeXml(String text) {
        String unescapedText = text.replace("&lt;", "<");
        unescapedText = unescapedText.replace("&gt;", ">");
        unescapedText = unescapedText.replace("&quot;", "\"");
        unescapedText = unescapedText.replace("&amp;", "&");
        unescapedText = unescapedText.replace("&apos;", "'");
        unescapedText = unescapedText.replace("^amp;", "^");
        return unescapedText;
    }

    /**
     * Both quote characters map to ^quot;, which decodeMarkup turns into a single quote. Attribute
     * values therefore come back single-quoted, which XML accepts.
     */
    public static String encodeMarkup(String text) {
        String markup = text.replace("<", "^lt;");
        markup = markup.replace(">", "^gt;");
        markup = markup.replace("\"", "^quot;");
        markup = markup.replace("'", "^quot;");
        return markup;
    }

    /**
     * Turns ^lt;, ^gt; and ^quot; back into <, > and a single quote. Other text, ^amp; included,
     * is left alone.
     */
    public static String decodeMarkup(String markup) {
        return markup.replace("^lt;", "<").replace("^gt;", ">").replace("^quot;", "'");
    }

    /**
     * replaceAll takes regular expressions, but neither pattern has special characters, so both
     * match literally. Existing entities are escaped too, so &lt; becomes &amp;lt;, which the
     * parser reads back as the text &lt;.
     */
    public static String escapeAmpersand(String text) {
        String result = text.replaceAll("&amp;", "&");
        // Collapsing first keeps existing "&amp;" from becoming "&amp;amp;". Every "&" then ends
        // up escaped exactly once.
        return result.replaceAll("&", "&amp;");
    }

}
