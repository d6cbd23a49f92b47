// Stand-in for the WeChat SDK: the sign-in exchange; only its response type is used by the app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * The SDK's Resp also carries code and state.
     */
    public static class Resp extends BaseResp {
    }
}
