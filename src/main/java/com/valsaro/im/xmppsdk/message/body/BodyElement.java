/*
 * Holds one XML element of a message body as a tag name, an attribute map and text content, with
 * fields exposed for Gson. fromDom builds an element from parsed DOM attributes. The body classes
 * write and read it by attribute name, and toXml writes it back into a Smack XmlStringBuilder.
 */
package com.valsaro.im.xmppsdk.message.body;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.im.xmppsdk.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BodyElement {
	
	@Expose
	@SerializedName("attributes")
	Map<String, String> attributes;
	@Expose
	@SerializedName("tagName")
	String tagName;
	@Expose
	@SerializedName("textContent")
	String textContent;
	
	public BodyElement(String tagName) {
		this.tagName = tagName;
		this.attributes = new HashMap<String, String>();
	}
	
	/**
	 * Copies every DOM attribute as a name-to-value pair and sets the text even when it is null. A
	 * null or empty map gives an element with no attributes.
	 */
	public static BodyElement fromDom(String tagName, NamedNodeMap nodeMap,
			String textNode) {
		BodyElement element = new BodyElement(tagName);

		if (null != nodeMap && nodeMap.getLength() > 0) {
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				element.getAttributes().put(node.getNodeName(),
						node.getNodeValue());
			}
		}
		element.setTextContent(textNode);

		return element;

	}
	
	/**
	 * An element with no attributes is written as open and close tags around its escaped text. An
	 * element with attributes becomes a self-closing tag, so its text content is not written.
	 * Attributes come out in HashMap iteration order, not insertion order.
	 */
	public XmlStringBuilder toXml(XmlStringBuilder xml) {
		if (attributes == null || attributes.isEmpty()) {
			xml.openElement(tagName);
			if (!TextUtils.isEmpty(textContent)) {
				xml.append(MessageUtils.escapeXml(textContent));
			}
			xml.closeElement(tagName);
		} else {
			xml.halfOpenElement(tagName);
			for (String key : attributes.keySet()) {
				xml.optAttribute(key, MessageUtils.escapeXml(attributes.get(key)));
			}
			xml.closeEmptyElement();
		}
		return xml;
	}
	
	public String getTagName() {
		return tagName;
	}
	public Map<String, String> getAttributes() {
		return attributes;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	
	public void putAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	public String getAttribute(String key) {
		return attributes.get(key);
	}
}
