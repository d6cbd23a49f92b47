/*
 * Represents a text body that is either plain (type 1) or a link (type 2). toElement puts the
 * message text in a txt element and, for links only, adds type and value attributes. fromElement
 * reverses this.
 */
package com.valsaro.im.xmppsdk.message.body;

import android.text.TextUtils;

public class TextBody extends MessageBody {

	private int type = 1;
	private String text;
	private String linkValue;
	
	public TextBody() {
		setTag("txt");
	}
	
	public TextBody(String msg) {
		setTag("txt");
		this.text = msg;
	}
	
	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public String getLinkValue() {
		return linkValue;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}

	// 1: 普通文本, 2: 链接
	private int parseType(String sType) {
		// Any type string other than "link", including unknown ones, maps to plain text.
		if("link".equals(sType)) {
			return 2;
		}
		else {
			return 1;
		}
	}

	@Override
	public BodyElement toElement() {
		BodyElement e = new BodyElement("txt");
		if(type == 2) {
			e.putAttribute("type", "link");
			e.putAttribute("value", linkValue);
		}
		e.setTextContent(text);
		return e;
	}

	public static TextBody fromElement(BodyElement bodyElement) {
		TextBody t = new TextBody();
		t.setText(bodyElement.getTextContent());
		String attr = bodyElement.getAttribute("type");
		// linkValue is read whenever a type attribute exists, so a non-link type still copies
		// value if one is present. For example, type="link" with value="x" gives type 2 and
		// linkValue "x". With no type attribute, the body stays plain and linkValue stays null.
		if(!TextUtils.isEmpty(attr)) {
			t.setType(t.parseType(attr));
			t.setLinkValue(bodyElement.getAttribute("value"));
		}
		return t;
	}
}
