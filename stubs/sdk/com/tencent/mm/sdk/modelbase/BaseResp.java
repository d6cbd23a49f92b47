// Stand-in for the WeChat SDK: the base of a response from WeChat, with its error codes and the
// transaction of the request it answers; it travels in an intent's extras (toBundle/fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /**
     * The SDK also defines ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt("errCode", errCode);
        bundle.putString("transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        transaction = bundle.getString("transaction");
    }
}
