// Stand-in for Tencent MTA analytics (StatService): page statistics are not recorded or sent.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
