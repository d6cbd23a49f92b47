// Stand-in for the WeChat SDK: makes an API handle for a device where WeChat is installed, at an
// API level that shares to the timeline. sendReq takes a share request (the last one is kept for
// tests: lastRequest) and answers as WeChat does when the user has sent it: it starts the app's
// .wxapi.WXEntryActivity with the response (ERR_OK, the request's transaction), which
// handleIntent hands to the event handler's onResp. Nothing leaves the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The API level reported: the first that shares to the timeline. */
    private static final int SUPPORT_API = 0x21020001;
    /** The extra that marks an intent as WeChat's response. */
    private static final String RESPONSE = "_wxapi_response";

    private static volatile SendMessageToWX.Req sLastRequest;

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored; the SDK checks WeChat's signature when checkSignature
     * is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatApi(context);
    }

    /** The last share request that WeChat took, or null (for tests). */
    public static SendMessageToWX.Req lastRequest() {
        return sLastRequest;
    }

    private static final class WeChatApi implements IWXAPI {

        private final Context mContext;

        WeChatApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.getBoolean(RESPONSE)) {
                return false;
            }
            // Any marked intent becomes a share response; the SDK rebuilds whichever response type
            // the intent carries.
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Other requests, such as a sign-in, get false; the SDK would pass them to WeChat.
            if (!(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            sLastRequest = (SendMessageToWX.Req) req;
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putBoolean(RESPONSE, true);
            String pkg = mContext.getPackageName();
            mContext.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
    }
}
