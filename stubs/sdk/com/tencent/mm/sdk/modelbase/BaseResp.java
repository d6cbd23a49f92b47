// Stand-in for the WeChat SDK: the base of a response from WeChat, with its error codes.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public void toBundle(Bundle bundle) {
        bundle.putInt("errCode", errCode);
    }
}
