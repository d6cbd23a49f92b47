// Stand-in for the Umeng update SDK: there is no update server; a check answers from the update
// this stand-in holds (set by a test through setUpdate; null, the start, means none): status 0
// with it when there is one, else status 1 ("no update"), to the listener on the calling thread.
// showUpdateDialog shows a plain dialog with its version and text; nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {

    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;
    private static UpdateResponse sUpdate;

    private UmengUpdateAgent() {
    }

    /** The newer version a check finds from now on, or null for none (for tests). */
    public static void setUpdate(UpdateResponse update) {
        sUpdate = update;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        if (updateInfo == null) {
            return;
        }
        new AlertDialog.Builder(context).setTitle("发现新版本 v" + updateInfo.version)
                .setMessage(updateInfo.updateLog)
                .setPositiveButton("立即更新", null)
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static void check(Context context) {
        UpdateResponse update = sUpdate;
        UmengUpdateListener listener = sUpdateListener;
        if (listener != null) {
            // The listener hears only 0 or 1, at once; the SDK answers after a network check and
            // also reports 2 (no Wi-Fi) and 3 (timeout).
            listener.onUpdateReturned(update != null ? 0 : 1, update);
        } else if (update != null && sUpdateAutoPopup) {
            showUpdateDialog(context, update);
        }
    }
}
