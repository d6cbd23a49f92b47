/*
 * Handles the recent-contact query reply. It turns the reply's XML text into SessionItem rows with
 * a DOM parser, saves them through ConversationDao and then notifies an optional ReceiveCallback.
 * getInstance creates one shared instance lazily, and that instance keeps the application context.
 * The static tasks list records ids through registerTask and unregisterTask and holds each id at
 * most once. For each item, only the last message element under it feeds the preview, avatar,
 * order key and flags.
 */
package com.valsaro.weshop.module.newim.IQParkets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.im.xmppsdk.MessageUtils;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.util.Session;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.ChatType;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.im.xmppsdk.message.body.BodyElement;
import com.valsaro.im.xmppsdk.message.body.TextBody;
import com.valsaro.im.xmppsdk.receiver.IqReceiver;
import com.valsaro.im.xmppsdk.receiver.ReceiveCallback;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 接收查询联系人会话列表IQ
 */
public class GetRecentContactReceiver extends IqReceiver<IQ> {

    private final String TAG = "联系人漫游：";

    private Context mContact;

    /**
     * Set once by getInstance and never cleared here.
     */
    public static GetRecentContactReceiver _INSTANCE;
    private ConversationDao mConversationDao;
    private ReceiveCallback mListener;
    /**
     * Static, so it is shared by every instance; lookups use equals on the id strings.
     */
    public static List<String> tasks = new ArrayList<String>();


    public GetRecentContactReceiver(String childElementName, String namespace, Context context) {
        super(childElementName, namespace);
        // The application context is kept, so the static instance holds a context that lives as
        // long as the app rather than a screen's.
        mContact = context.getApplicationContext();
        mConversationDao = ConversationDao.getInstance(mContact);
    }

    /**
     * The arguments are used only by the call that finds no instance; later calls return the first
     * instance whatever they pass.
     */
    public static GetRecentContactReceiver getInstance(String childElementName, String namespace, Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new GetRecentContactReceiver(childElementName, namespace, context);

        }
        return _INSTANCE;
    }

    public ReceiveCallback getmListener() {
        return mListener;
    }

    public void setmListener(ReceiveCallback mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns true if the id was added and false if it was already listed.
     */
    public boolean registerTask(String id) {
        if (!tasks.contains(id)) {
            tasks.add(id);
            return true;
        }
        return false;
    }

    /**
     * Returns true if the id was listed and removed, false otherwise.
     */
    public boolean unregisterTask(String id) {
        if (tasks.contains(id)) {
            tasks.remove(id);
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(IQ packet, String xmlText) {
        Log.d(TAG, "onReceive");
        // A null or empty reply text does nothing, not even the callback.
        if (!TextUtils.isEmpty(xmlText)) {
            // parse gives null on any failure and an empty list when there are no items; both skip
            // the save but still reach the listener.
            List<SessionItem> list = parse(xmlText);
            // 格式化为会话列表
            if (list != null && !list.isEmpty()) {
                mConversationDao.saveConversations(list);
            }
            // 通知监听
            if (mListener != null) {
                mListener.onReceive();
            }
        }

    }

    private List<SessionItem> parse(String data) {

        List<SessionItem> result = new ArrayList<SessionItem>();

        data = MessageUtils.decodeMarkup(data);
        data = MessageUtils.escapeAmpersand(data);

        StringReader strXml = new StringReader(data);
        InputSource is = new InputSource(strXml);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE，防止外部实体注入；不支持该特性的解析器忽略
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element rootE = dom.getDocumentElement();
            // Only direct children of the root are read; text nodes and elements not named item
            // are skipped.
            NodeList items = rootE.getChildNodes();
            if (items != null && items.getLength() > 0) {
                for (int i = 0; i < items.getLength(); i++) {
                    if (!(items.item(i) instanceof Element)) {
                        continue;
                    }
                    Element item = (Element) items.item(i);
                    if (!"item".equals(item.getNodeName())) {
                        continue;
                    }
                    String uid = item.getAttribute("uid");
                    String nick = item.getAttribute("nick");
                    String img = item.getAttribute("img");

                    SessionItem s = new SessionItem(uid);
                    s.setDraft(nick);
                    s.setPreview(img);
                    // Searches all descendants of the item; only the last (newest) message found is
                    // used.
                    NodeList messages = item.getElementsByTagName("message");
                    if (messages != null && messages.getLength() > 0) {
                        // The signed-in uid is passed to parseNode and later serves as the avatar
                        // when the last message was sent by this user.
                        String userId = Session.getSessionUid(mContact);
                        ChatMessage msg = MessageUtils.parseNode(messages.item(messages.getLength() - 1), userId);
                        // The direction's ordinal is stored as the unread count, so the value
                        // follows the order of MessageDirection's constants.
                        int direction = msg.getDirection().ordinal();
                        s.setUnreadCount(direction);
                        String preview = "";
                        {
                            // Types 1 and 2 get fixed labels, type 0 joins the text of every txt
                            // body part, and any other type leaves the preview empty. For example,
                            // parts "Hi " and "there" give "Hi there". If a part fails, the text
                            // gathered so far is kept.
                            if (msg.getMsgType() == 1) {
                                preview = "[图片]";
                            } else if (msg.getMsgType() == 2) {
                                preview = "[商品]";
                            } else if (msg.getMsgType() == 0) {
                                List<BodyElement> children = msg.getBodyList();
                                if (children != null && !children.isEmpty()) {
                                    StringBuffer sb = new StringBuffer();
                                    try {
                                        for (BodyElement bodyElement : children) {
                                            if (bodyElement.getTagName().equals("txt")) {
                                                sb.append(TextBody.fromElement(bodyElement).getText());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    preview = sb.toString();
                                }
                            }
                        }
                        // The avatar is the own uid when the last message was outgoing and the
                        // item's uid otherwise.
                        String avatar = (msg.getDirection() == MessageDirection.SEND) ? userId : uid;
                        // Group chat gives push 1, which sets muted to true; single chat gives
                        // false.
                        int push = (msg.getChatType() == ChatType.GroupChat) ? 1 : 0;

                        s.setNickname(preview);
                        s.setMuted(push == 1);
                        s.setAvatar(avatar);
                        s.setRemark(msg.getId());
                        s.setSortKey(msg.getSortKey());
                    }

                    // Items with no message are still added, with only uid, draft and preview set.
                    result.add(s);
                }
            }
        } catch (Exception e) {
            // Any failure drops the whole list and returns null, not the items parsed so far.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the failure path.
            strXml.close();
        }
        return result;
    }
}
