/*
 * Wraps XmppManager for the IM service: it sends chat messages and IQs, uploads pictures before
 * sending them, and handles incoming messages. Each send stores a timeout task keyed by message id
 * in a static map and posts it on a Handler. A read receipt with that id removes and cancels the
 * task and marks the message as sent. Both outgoing and incoming messages update the conversation
 * list through notifyConversation, which inserts or updates a session row while holding a lock on
 * the ConversationDao. The constructor also registers the recent-contact IQ receiver.
 */
package com.valsaro.weshop.module.newim;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.im.xmppsdk.MessageUtils;
import com.valsaro.im.xmppsdk.XmppManager;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.util.MessageListener;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.ChatType;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.im.xmppsdk.message.body.BodyElement;
import com.valsaro.im.xmppsdk.message.body.TextBody;
import com.valsaro.im.xmppsdk.receiver.IqReceiverManager;
import com.valsaro.weshop.module.newim.IQParkets.GetRecentContactIQ;
import com.valsaro.weshop.module.newim.IQParkets.GetRecentContactReceiver;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.ImageUploader;
import com.valsaro.weshop.utils.ServerTime;
import com.valsaro.weshop.utils.UploadListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * 基于Smack协议
 */
public class SmackImpl {

    private XmppManager mXmppManager;

    private Context mContext;

    MessageDao mMessageDao;

    private ConversationDao mConversationDao;

    IMService mIMService;

    public SmackImpl(IMService context) {
        this.mContext = context;
        mIMService = context;
        mXmppManager = XmppManager.getInstance(mContext);
        mMessageDao = MessageDao.getInstance(mContext);
        mConversationDao = ConversationDao.getInstance(mContext);
        // login later replaces this resource with one built from the chat alias.
        mXmppManager.setResource("axd");

        setReceiveMessageListener();

        setIQReceoverListener();
    }

    private void setIQReceoverListener() {
        //查询联系人会话列表
        IqReceiverManager.register(GetRecentContactReceiver.getInstance(GetRecentContactIQ.ELEMENT, GetRecentContactIQ.NAMESPACE, mContext));
    }

    /**
     * Host and resource must be set before loginWithSession; the method returns false whatever the
     * login does.
     */
    public boolean login(String user, String token, String rawToken, String bbChatAlias, String host) {
        mXmppManager.setHost(host);
        mXmppManager.setResource("abb" + bbChatAlias);

        mXmppManager.loginWithSession(user, token, rawToken, bbChatAlias, ServerTime.getServerOffset());
        return false;
    }

    /**
     * Does nothing; disconnect is the call that closes the connection.
     */
    public boolean logout() {
        return false;
    }

    public boolean isAuthenticated() {
        return mXmppManager.isOnline();
    }

    /**
     * 接口发送消息
     */
    public void sendMessage(ChatMessage msgBeanToSend) {
        // The message goes out first, then the timeout task is stored and posted; a receipt for
        // this id before SENDTIMEOUT cancels it.
        mXmppManager.sendMessage(msgBeanToSend);
        //30秒内未收到回执则置为失败
        final String messageId = msgBeanToSend.getId();
        Runnable receiptTask = new Runnable() {
            @Override
            public void run() {
                mMessageDao.updateStatus(messageId, MessageStatus.FAIL);
                // The task removes its own entry, so fired tasks do not stay in the map.
                mReceiptTaskMap.remove(messageId);
            }
        };
        // A second send with the same id replaces the stored task, while the first one stays
        // posted on the Handler.
        mReceiptTaskMap.put(messageId, receiptTask);
        mainHandler.postDelayed(receiptTask, SENDTIMEOUT);
    }

    public void sendSimpleMsg(ChatMessage msgBeanToSend) {
        // beforeSend saves the message as INPROGRESS and updates its conversation before it is
        // sent.
        msgBeanToSend = beforeSend(msgBeanToSend);
        sendMessage(msgBeanToSend);
    }

    public void sendPic(ChatMessage msgBeanToSend) {
        // Saved and shown as INPROGRESS now, but sent only after the upload succeeds.
        msgBeanToSend = beforeSend(msgBeanToSend);
        upLoadIMPicture(msgBeanToSend);
    }

    public void resend(ChatMessage msgBeanToSend) {
        // Unlike beforeSend, a resend does not insert the message again or touch the conversation;
        // it only resets the status and the sender.
        mMessageDao.updateStatus(msgBeanToSend.getId(), MessageStatus.INPROGRESS);
        msgBeanToSend.setSender(!(msgBeanToSend.isGroupChat()) ? msgBeanToSend.getSessionId()
                : msgBeanToSend.getThread());
        sendMessage(msgBeanToSend);
    }

    public void resendPic(ChatMessage msgBeanToSend) {
        mMessageDao.updateStatus(msgBeanToSend.getId(), MessageStatus.INPROGRESS);
        msgBeanToSend.setSender(!(msgBeanToSend.isGroupChat()) ? msgBeanToSend.getSessionId()
                : msgBeanToSend.getThread());
        upLoadIMPicture(msgBeanToSend);
    }

    private void upLoadIMPicture(final ChatMessage msg) {
        final ImageUploader imageUploader = new ImageUploader(mContext, new UploadListener() {
            @Override public void onUploadSuccess(String originalPath, String path) {
                Log.d("IM Upload", originalPath);
                Log.d("IM Upload", "图片上传成功： " + path);
                // The stored body is updated with the uploaded path before sending, so the saved
                // message matches what goes out.
                msg.setImage(path, msg.getMediaPath());
                mMessageDao.updateMessageBody(msg);
                sendMessage(msg);
            }

            @Override public void onUploadFailed(String error) {
                AppUtils.showToast(error);
                Log.e("IM Upload", "图片上传失败： " + error);
                // No send happens and no timeout task is posted, so this status stays until a
                // resendPic call.
                mMessageDao.updateStatus(msg.getId(), MessageStatus.UPLOADINGFAIL);
            }
        });

        imageUploader.uploadBbimImage(msg.getMediaPath());
    }

    /**
     * 保存发送、更新会话，返回全信息ChatMessage
     */
    private ChatMessage beforeSend(ChatMessage msg) {
        // Single chats are keyed by session id and group chats by thread; the same rule decides
        // the sender in both resend methods.
        String sessionId = !msg.isGroupChat() ? msg.getSessionId() : msg.getThread();
        msg.setSender(sessionId);
        mMessageDao.insertMessage(msg, MessageStatus.INPROGRESS, true);

        notifyConversation(sessionId, msg.getPeer(), msg);
        return msg;
    }

    public void sendIQParket(IQ iq) {
        mXmppManager.sendIq(iq);
    }

    public void setReceiveMessageListener() {
        mXmppManager.setMessageReceiver(mMessageListener);
    }

    public void setReceiveIQMessageLisener() {
    }

    public void disconnect() {
        if (mXmppManager != null) {
            mXmppManager.disconnect();
        }
    }

    /**
     * Created with this object, so the timeout tasks run on the looper of the thread that built
     * SmackImpl.
     */
    Handler mainHandler = new Handler();

    /**
     * 发送消息超时时间30秒
     */
    private final int SENDTIMEOUT = 30 * 1000;

    //发送回执map，发送消息后等待回执修改状态，超时（30秒）则置为失败
    static ConcurrentHashMap<String, Runnable> mReceiptTaskMap = new ConcurrentHashMap<String, Runnable>();

    private MessageListener mMessageListener = new MessageListener() {

        @Override
        public void messageArrive(Message messages) {
            ChatMessage chatMessage = null;
            try {
                // A conversion error shows a toast, leaves chatMessage null, and the message is
                // dropped below.
                chatMessage = MessageUtils.fromXmppMessage(messages);
            } catch (IMException e) {
                AppUtils.showToast(e.getMessage());
                e.printStackTrace();
            }
            if (chatMessage == null)
                return;
            //如果是回执，
            if (chatMessage.getRead()) {
                String messageId = chatMessage.getId();
                if (!TextUtils.isEmpty(messageId)) {
                    // Removing and cancelling the task before markSendSuccess keeps a late timeout
                    // from setting the message back to FAIL.
                    Runnable receiptTask = mReceiptTaskMap.remove(messageId);
                    if (receiptTask != null) {
                        mainHandler.removeCallbacks(receiptTask);
                    }
                    mMessageDao.markSendSuccess(messageId, chatMessage);
                }
            } else {
                // Group messages are keyed by thread, single chats by session id; the session id
                // is also passed as the peer.
                String sessionId = chatMessage.isGroupChat() ? chatMessage.getThread() : chatMessage.getSessionId();

                //收到消息，状态设为成功
                chatMessage.setStatus(MessageStatus.SUCCESS);
                chatMessage.setSendState(0);

                notifyConversation(sessionId, chatMessage.getSessionId(), chatMessage);
                mIMService.receiveIMMessage(chatMessage);
                // 保存消息，聊天页面只接收当前聊天人消息
                String curOpponent = mIMService.getCurOpponent();
                // Other senders' messages update only the conversation row and the service.
                if (curOpponent != null && curOpponent.equals(chatMessage.getSessionId())) {
                    mMessageDao.insertMessage(chatMessage, chatMessage.getStatus(), true);
                }
            }
        }
    };


    /**
     * 首页消息列表-item新消息更新
     *
     * @param sessionId 会话Id
     * @param peer      消息单方
     * @param msg       消息内容
     */
    final void notifyConversation(String sessionId, String peer, ChatMessage msg) {
        // The preview follows the same rules as the recent-contact receiver: fixed labels for
        // types 1 and 2, joined txt parts for type 0, and empty for any other type.
        String preview = "";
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
        // For example, an incoming single-chat message gives unreadCount 1 and push 0, and an
        // outgoing group message gives 0 and 1.
        int unreadCount = (msg.getDirection() == MessageDirection.SEND) ? 0 : 1;
        int push = (msg.getChatType() == ChatType.GroupChat) ? 1 : 0;

        // The recent contacts' save (ConversationDao.saveConversations) may insert this session's
        // row at the same time: look and insert under the same lock.
        synchronized (mConversationDao) {
            // -1 means the session has no row yet. A new row starts from this message, with the
            // peer as avatar; otherwise onNewMessage updates the existing row.
            long conversaitonId = mConversationDao.getConversationId(sessionId);
            if (conversaitonId == -1) {
                SessionItem conversation = new SessionItem(sessionId);
                conversation.setUnreadCount(unreadCount);
                conversation.setNickname(preview);
                conversation.setMuted(push == 1);
                // The position takes the unread count: 0 for outgoing and 1 for incoming.
                conversation.setPosition(unreadCount);
                conversation.setAvatar(peer);
                conversation.setRemark(msg.getId());
                conversation.setSortKey(msg.getSortKey());
                mConversationDao.insertConversation(conversation);
            } else {
                mConversationDao.onNewMessage(sessionId, msg, preview, peer);
            }
        }
    }
}
