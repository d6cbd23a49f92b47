/*
 * Turns a recent-contact query reply into a RecentContactResult by walking pull-parser events
 * until the closing query tag. An item start tag opens a new conversation from its uid, nick and
 * img attributes. Message, body and time fill a message object, which is attached to the current
 * conversation when message closes. The conversation is added to the result when item closes. The
 * current conversation and message are locals that live across loop steps, so the reply must nest
 * message inside item for each message to land in the right conversation.
 */
package com.valsaro.weshop.module.newim.IQParkets;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetRecentContactProvider extends IQProvider<RecentContactResult> {

	@Override
	public RecentContactResult parse(XmlPullParser parser, int initialDepth)
			throws IOException, XmlPullParserException {

		// The placeholders keep body, time or closing tags that come before any item or message
		// start from hitting null; such data is written to objects that are never added.
		RecentContactResult con = new RecentContactResult();
		RecentContactResult.Conversation conversation = new RecentContactResult.Conversation();
		RecentContactResult.Message msg = new RecentContactResult.Message();

		boolean done = false;

		int eventType = parser.getEventType();
		while (done == false) {
			if (eventType == XmlPullParser.START_TAG
					&& "item".equals(parser.getName())) {
				conversation = new RecentContactResult.Conversation();
				conversation.uid = parser.getAttributeValue("", "uid");
				conversation.nick = parser.getAttributeValue("", "nick");
				conversation.avatar = parser.getAttributeValue("", "img");

			} else if (eventType == XmlPullParser.START_TAG
					&& "message".equals(parser.getName())) {
				msg = new RecentContactResult.Message();
				msg.msgId = parser.getAttributeValue("", "uid");
				msg.to = parser.getAttributeValue("", "to");
				msg.type = parser.getAttributeValue("", "type");
				msg.from = parser.getAttributeValue("", "from");

			} else if (eventType == XmlPullParser.START_TAG
					&& "body".equals(parser.getName())) {
				// nextText reads the element's text and leaves the parser on its end tag, so the
				// next() at the bottom of the loop moves past it.
				msg.body = parser.nextText();

			} else if (eventType == XmlPullParser.START_TAG
					&& "time".equals(parser.getName())) {
				msg.time = parser.nextText();

			} else if (eventType == XmlPullParser.END_TAG
					&& "message".equals(parser.getName())) {
				conversation.newestMsg = msg;

			} else if (eventType == XmlPullParser.END_TAG
					&& "item".equals(parser.getName())) {
				con.addConverstion(conversation);

			} else if (eventType == XmlPullParser.END_TAG
					&& "query".equals(parser.getName())) {
				done = true;
			}
			
			// Advances one event per pass; the END_TAG of query ends the loop after this step.
			eventType = parser.next();
		}

		return con;
	}
	
}
