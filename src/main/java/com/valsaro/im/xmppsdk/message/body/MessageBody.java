/*
 * Base type for message bodies; each subclass converts itself into a BodyElement through
 * toElement.
 */
package com.valsaro.im.xmppsdk.message.body;

public abstract class MessageBody {
	
	private String tag;
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public abstract BodyElement toElement();
	
}
