// Stand-in for the Umeng update SDK: there is no update server, so every check reports "no
// update" (status 1) to the listener on the calling thread, and there is nothing to show or
// download.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(Context context) {
        reportNoUpdate();
    }

    public static void forceUpdate(Context context) {
        reportNoUpdate();
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void reportNoUpdate() {
        UmengUpdateListener listener = sUpdateListener;
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }
}
