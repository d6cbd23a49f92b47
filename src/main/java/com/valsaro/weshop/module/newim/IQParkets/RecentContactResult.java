/*
 * Holds a recent-contact reply as a result-type IQ with a list of conversations. Each conversation
 * pairs a contact's uid, nick and avatar with its newest message. The provider fills the list
 * through addConverstion. getIQChildElementBuilder writes each conversation back out as an item
 * element with nested message, body and time.
 */
package com.valsaro.weshop.module.newim.IQParkets;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 发送联系人查询消息，查询结果依然是IQ~包
 */
public class RecentContactResult extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "recentContact";

	private String id;
	private final List<Conversation> conList = new ArrayList<Conversation>();

	public RecentContactResult() {
		super(ELEMENT, NAMESPACE);
		setType(Type.result);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addConverstion(Conversation cov) {
		// Conversation does not override equals, so only the very same object is skipped; two
		// items with equal fields are both kept.
		if (!conList.contains(cov)) {
			conList.add(cov);
		}
	}

	public static class Conversation {
		String uid;
		String nick;
		String avatar;
		Message newestMsg;

		public Conversation() {

		}

		public Conversation(String uid, String nick, String avatar,
				Message newestMsg) {
			super();
			this.uid = uid;
			this.nick = nick;
			this.avatar = avatar;
			this.newestMsg = newestMsg;
		}

		/**
		 * optAttribute leaves uid out when it is null, while the other attributes are written as
		 * given. newestMsg is dereferenced without a check, so it must be set before this is
		 * called.
		 */
		public XmlStringBuilder toXML() {
			XmlStringBuilder xml = new XmlStringBuilder();
			xml.halfOpenElement("item");
			xml.optAttribute("uid", uid);
			xml.attribute("nick", nick);
			xml.attribute("avatar", avatar);

			xml.rightAngleBracket();

			xml.halfOpenElement("message");
			xml.attribute("id", newestMsg.msgId);
			xml.attribute("to", newestMsg.to);
			xml.attribute("type", newestMsg.type);
			xml.attribute("from", newestMsg.from);

			xml.rightAngleBracket();

			xml.openElement("body");
			xml.append(newestMsg.body);
			xml.closeElement("body");

			xml.openElement("time");
			xml.append(newestMsg.time);
			xml.closeElement("time");

			xml.closeElement("message");

			xml.closeElement("item");
			return xml;
		}
	}

	public static class Message {
		String msgId;
		String to;
		String type;
		String from;
		String body;
		String time;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		// Closes the query start tag before the items, so an empty list still yields an open and
		// close pair rather than an empty element.
		xml.rightAngleBracket();
		for (Conversation conversation : conList) {
			xml.append(conversation.toXML());
		}
		return xml;
	}
}
