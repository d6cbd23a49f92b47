/*
 * Describes an image body: the uploaded url plus a pixel-size string read from the local file. It
 * is sent as an img element carrying only the url and pixel attributes, so the local path is not
 * sent.
 */
package com.valsaro.im.xmppsdk.message.body;

import com.valsaro.im.xmppsdk.util.CommonUtil;

public class ImageBody extends MessageBody {

	String url;
	String path;
	String pixel;
	
	public ImageBody() {
		setTag("img");
	}
	
	public ImageBody(String url, String path) {
		this.url = url;
		this.path = path;
		// A two-value result joins both values with ×, for example {640, 480} gives "640×480". Any
		// other result leaves pixel empty.
		int[] size = CommonUtil.getImageSize(path);
		if (size != null && size.length == 2) {
			this.pixel = String.valueOf(size[0]) + "×" + String.valueOf(size[1]);
		}
		else {
			this.pixel = "";
		}
	}
	
	@Override
	public BodyElement toElement() {
		BodyElement e = new BodyElement("img");
		e.putAttribute("url", url);
		e.putAttribute("pixel", pixel);
		return e;
	}
}
