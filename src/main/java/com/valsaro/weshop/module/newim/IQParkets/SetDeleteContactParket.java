/*
 * Builds a set-type recentContact query that asks to delete conversations, with all their uids in
 * one d element joined by commas. The three constructors differ only in whether they start with no
 * uid, one uid or a whole list. The list is read when the packet is serialized.
 */
package com.valsaro.weshop.module.newim.IQParkets;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.IQ;

/**
 * 发送删除会话列表有多个id需要逗号分隔开
 */
public class SetDeleteContactParket extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "recentContact";
	private final String deleteElementName = "d";
	private String id;
	private List<String> delectUidList;

	public SetDeleteContactParket() {
		super(ELEMENT, NAMESPACE);
		id = String.valueOf(new Random(99999));
		delectUidList = new ArrayList<String>();
		this.setStanzaId(id);
		setType(Type.set);
	}

	public SetDeleteContactParket(String id) {
		this();
		this.delectUidList.add(id);
	}

	/**
	 * Copies every uid from the given list; a null list throws from addAll.
	 */
	public SetDeleteContactParket(List<String> id) {
		this();
		this.delectUidList.addAll(id);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		String delectId = this.splitList();
		if (null == delectId) {
			xml.setEmptyElement();
		} else {
			xml.rightAngleBracket();
		}
		xml.openElement(deleteElementName);
		xml.append(delectId);
		xml.closeElement(deleteElementName);
		return xml;
	}

	/**
	 * Puts a comma before each uid and then drops the first character. For example, [a, b] becomes
	 * ",a,b" and then "a,b". An empty list gives null.
	 */
	private String splitList() {
		if (delectUidList.isEmpty()) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (String temp : delectUidList) {
				sb.append(",").append(temp);
			}
			return sb.deleteCharAt(0).toString();
		}
	}
}
