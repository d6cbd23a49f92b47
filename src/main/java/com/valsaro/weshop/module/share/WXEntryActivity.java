/*
 * Receives callbacks from the WeChat SDK: onCreate registers the app and hands the launching
 * intent to the SDK, which calls onResp with the outcome. A login response is forwarded as a
 * broadcast carrying the whole response as a bundle. A successful share broadcasts success and
 * shows a toast. The activity finishes after each response.
 */
package com.valsaro.weshop.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWeixinApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeixinApi = WXAPIFactory.createWXAPI(this, Consts.getWeixinAppId(), false);
        mWeixinApi.registerApp(Consts.getWeixinAppId());
        mWeixinApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int stringId;
        // Maps the SDK error code to a message. The message is shown only for a successful share;
        // a login response passes the raw code on inside the bundle.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                stringId = R.string.wx_auth_denied;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                stringId = R.string.wx_user_cancel;
                break;
            case BaseResp.ErrCode.ERR_OK:
                stringId = R.string.wx_auth_success;
                break;
            default:
                stringId = R.string.wx_auth_error;
                break;
        }
        // This is checked before the success case, so a successful login never triggers the share
        // broadcast.
        if (baseResp instanceof SendAuth.Resp) { //登陆
            Intent intent = new Intent("com.valsaro.beibei.open.auth");
            intent.putExtra("platform", 4);
            Bundle bundle = new Bundle();
            baseResp.toBundle(bundle);
            intent.putExtra("bundle", bundle);
            sendBroadcast(intent);
        } else if (stringId == R.string.wx_auth_success) {//分享
            sendBroadcast(new Intent("com.valsaro.beibei.share.success"));
            AppUtils.showToastRes(stringId);
        }
        finish();
    }


}
