/*
 * Builds an empty get-type IQ with a query child in the recentContact namespace and a random
 * numeric stanza id, which is also kept in the id field.
 */
package com.valsaro.weshop.module.newim.IQParkets;

import java.util.Random;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.SimpleIQ;

public class GetRecentContactIQ extends SimpleIQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "recentContact";
	private String id;

	public GetRecentContactIQ() {
		super(ELEMENT, NAMESPACE);
		Random r = new Random();
		// nextInt(99999) gives 0 to 99998, so the id has at most five digits.
		id = String.valueOf(r.nextInt(99999));

		this.setStanzaId(id);
		setType(IQ.Type.get);
	}

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        return super.getIQChildElementBuilder(xml);
    }

    public String getId() {
		return id;
	}

	/**
	 * Changes only this field; the stanza id set in the constructor stays as it was.
	 */
	public void setId(String id) {
		this.id = id;
	}

}
