// Stand-in for the Tencent XG push SDK: a pass-through (text) push message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String mContent;

    public XGPushTextMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage[content=" + mContent + "]";
    }
}
