// Stand-in for the Tencent QQ open SDK (tauth): QQ takes every share. shareToQQ and shareToQzone
// keep the share (the last one is kept for tests: lastShareTo, lastShare) and report it sent to
// the listener's onComplete, with QQ's answer {"ret":0}, on the calling thread. Nothing leaves
// the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static volatile String sLastShareTo;
    private static volatile Bundle sLastShare;

    private Tencent() {
    }

    /**
     * Both arguments are ignored.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Where the last share went, "qq" or "qzone", or null (for tests). */
    public static String lastShareTo() {
        return sLastShareTo;
    }

    /** The params of the last share, or null (for tests). */
    public static Bundle lastShare() {
        return sLastShare;
    }

    /**
     * The activity is ignored; the SDK opens QQ from it and reports once the user returns, not
     * within this call.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private static void share(String to, Bundle params, IUiListener listener) {
        sLastShare = params;
        sLastShareTo = to;
        if (listener != null) {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
