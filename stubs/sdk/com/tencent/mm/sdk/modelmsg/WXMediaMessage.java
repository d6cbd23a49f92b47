// Stand-in for the WeChat SDK: a shared message (title, text, thumbnail and a media object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /**
     * The SDK also offers a no-argument constructor.
     */
    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
