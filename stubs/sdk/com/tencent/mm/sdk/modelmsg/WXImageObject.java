// Stand-in for the WeChat SDK: image bytes carried by a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

/**
 * The SDK also builds one from a Bitmap.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
}
