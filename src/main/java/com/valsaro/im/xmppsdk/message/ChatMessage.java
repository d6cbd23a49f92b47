/*
 * Models one chat message. The factory methods build outgoing text, image and product messages by
 * turning a MessageBody into a BodyElement that becomes the first body entry. createReceived
 * starts an empty incoming message for the caller to fill in. equals and hashCode treat the pair
 * of id and sessionId as the message's identity, while sorting uses the string sortKey. Bodies are
 * serialized to JSON with toBodyJson or converted to a Smack packet through MessageUtils.
 */
package com.valsaro.im.xmppsdk.message;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.im.xmppsdk.MessageUtils;
import com.valsaro.im.xmppsdk.util.CommonUtil;
import com.valsaro.im.xmppsdk.util.DateUtil;
import com.valsaro.im.xmppsdk.message.body.BodyElement;
import com.valsaro.im.xmppsdk.message.body.ImageBody;
import com.valsaro.im.xmppsdk.message.body.MessageBody;
import com.valsaro.im.xmppsdk.message.body.ProductBody;
import com.valsaro.im.xmppsdk.message.body.TextBody;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatMessage implements Comparable<Object> {

	@Override
	public int compareTo(Object another) {
		// The cast is unchecked, so comparing with anything other than a ChatMessage throws
		// ClassCastException. Ordering uses sortKey only, so this can return 0 for two messages
		// that equals treats as different.
		return compareBySortKey((ChatMessage)another);
	}
	
	private String id;
	private String peer;//会话对端
	private String sender;//接收/发送者
	private String sessionId;
	/**
	 * Set from the server clock by the body constructor. It stays null on messages made by
	 * createReceived until setSortKey is called.
	 */
	private String sortKey;
	
	private MessageStatus status = MessageStatus.CREATE;
	/**
	 * The factory methods assign 0 for text, 1 for image and 2 for product; setImage acts only on
	 * 1.
	 */
	private int msgType = 0;
	private ChatType chatType = ChatType.Chat;
	/**
	 * Defaults to RECEIVE; every outgoing factory overrides it with SEND.
	 */
	private MessageDirection direction = MessageDirection.RECEIVE;
	/**
	 * No constructor or factory here sets it, so it stays 0 until setTimestamp is called.
	 */
	private long timestamp;
	@Expose
	@SerializedName("bodyList")
	private List<BodyElement> bodyList;  // xml 信息
	private String thread;
	
	private boolean read = false;
	/**
	 * isSent counts only the value 1 as sent.
	 */
	private int sendState = 0;
	private String url;
	private String mediaPath;
	
	public ChatMessage() {
		super();
	}
	
	/**
	 * Gives the message a fresh random UUID id and a sortKey taken from the server clock, then
	 * wraps the body's single element in a new list. The body must be non-null, because toElement
	 * is called on it.
	 */
	public ChatMessage(MessageBody body, int msgTye) {
		super();
		this.id = UUID.randomUUID().toString();
		this.sortKey = DateUtil.normalizeTimestamp(String.valueOf(CommonUtil.getServerTimeMillis()));
		this.msgType = msgTye;
		bodyList = new ArrayList<>();
		BodyElement be = body.toElement();
		bodyList.add(be);
	}

	/**
	 * 构造文本消息
	 * @param msg 消息
	 * @param peer 接收者
	 * @param sessionId 服务器会话id
	 * @return 构造好的文本消息
	 */
	public static ChatMessage createText(String msg, String peer, String sessionId) {
		TextBody textBody = new TextBody(msg);
		ChatMessage chatMessage = new ChatMessage(textBody, 0);
		chatMessage.setPeer(peer);
		chatMessage.setSessionId(sessionId);
		chatMessage.setDirection(MessageDirection.SEND);
		return chatMessage;
	}
	
	/**
	 * 构造图片消息
	 * @param url 上传后返回的url
	 * @param path 本地的图片路径
	 * @param peer 接收者
	 * @param sessionId 服务器会话id
	 * @return 构造好的图片消息
	 */
	public static ChatMessage createImage(String url, String path, String peer, String sessionId) {
		ImageBody imageBody = new ImageBody(url, path);
		ChatMessage chatMessage = new ChatMessage(imageBody, 1);
		// The url field is set directly here, unlike text and product messages, so getUrl returns
		// it without reading the body.
		chatMessage.url = url;
		chatMessage.setPeer(peer);
		chatMessage.setSessionId(sessionId);
		chatMessage.setDirection(MessageDirection.SEND);
		chatMessage.setMediaPath(path);
		return chatMessage;
	}

	/**
	 * 构造商品消息
	 * @param productId 商品id
	 * @param price 商品价格
	 * @param url 图片的url，需要事先上传好
	 * @param desc 商品介绍
	 * @param scheme 商品跳转scheme
	 * @param peer 接收者
	 * @param sessionId 服务器会话id
	 * @return 构造好的商品消息
	 */
	public static ChatMessage createProduct(String productId, String price,
			String url, String desc, String scheme, String peer,
			String sessionId) {

		ProductBody productBody = new ProductBody(productId, price, url, desc, scheme);
		ChatMessage chatMessage = new ChatMessage(productBody,
				2);
		chatMessage.setPeer(peer);
		chatMessage.setSessionId(sessionId);
		chatMessage.setDirection(MessageDirection.SEND);
		return chatMessage;
	}
	
	/**
	 * Leaves sortKey, sessionId and peer null and bodyList empty. sortKey must be set before these
	 * messages are sorted.
	 */
	public static ChatMessage createReceived(String id) {
		ChatMessage message = new ChatMessage();
		message.setDirection(MessageDirection.RECEIVE);
		message.setId(id);
		message.setBodyList(new ArrayList<BodyElement>());
		return message;
	}
	
	/**
	 * For image messages the url field is always updated. Body entry 0 is rebuilt, re-reading the
	 * local image size, only when the list is non-empty. Other message types are ignored, and
	 * mediaPath is not changed.
	 */
	public void setImage(String url, String path) {
		if (msgType == 1) {
			this.url = url;
			if (bodyList != null && !bodyList.isEmpty()) {
				ImageBody imageBody = new ImageBody(url, path);
				bodyList.set(0, imageBody.toElement());
			}
		}
	}
	
	public static org.jivesoftware.smack.packet.Message toPacket(ChatMessage message) {
		return MessageUtils.toXmppMessage(message);
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPeer() {
		return peer;
	}
	public void setPeer(String peer) {
		this.peer = peer;
	}
	
	public String getSender() {
		return sender;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getSortKey() {
		return sortKey;
	}
	
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public List<BodyElement> getBodyList() {
		return bodyList;
	}
	public void setBodyList(List<BodyElement> bodyList) {
		this.bodyList = bodyList;
	}
	
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	/**
	 * Returns null, not an empty JSON array, for a null or empty body list.
	 */
	public String toBodyJson() {
		if (bodyList != null && !bodyList.isEmpty()) {
			Gson gson = CommonUtil.getGson();
			return gson.toJson(bodyList);
		}
		return null;
	}
	
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public MessageStatus getStatus() {
		return status;
	}
	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	public ChatType getChatType() {
		return chatType;
	}
	
	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}
	public boolean isGroupChat() {
		return chatType == ChatType.GroupChat ;
	}
	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}
	public MessageDirection getDirection() {
		return direction;
	}
	public void setDirection(MessageDirection direction) {
		this.direction = direction;
	}
	
	public int getSendState() {
		return sendState;
	}
	
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	
	public boolean isSent() {
		return sendState == 1;
	}
	
	public String getUrl() {
		// When the field is unset, this falls back to the url attribute of the first body element.
		// Any exception is printed, and the method then returns the still-null field.
		if (this.url == null && bodyList != null && !bodyList.isEmpty()) {
			try {
				return bodyList.get(0).getAttribute("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.url;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean getRead() {
		return read;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
	 

	/**
	 * The sortKey strings are compared lexically, so the order follows time only while all keys
	 * share one fixed-width format. Both messages need a non-null sortKey.
	 */
	public int compareBySortKey(ChatMessage o){
		 return this.sortKey.compareTo(o.sortKey);
	}
	 
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatMessage other = (ChatMessage) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (sessionId == null) {
			if (other.sessionId != null)
				return false;
		} else if (!sessionId.equals(other.sessionId))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
		return result;
	}
}
