// Stand-in for the Tencent XG push SDK: a registration result holding the device token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String mToken;

    public XGPushRegisterResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[token=" + mToken + "]";
    }
}
