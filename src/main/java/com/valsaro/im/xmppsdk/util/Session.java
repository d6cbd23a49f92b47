/*
 * Reads the stored session uid from SessionPreferences, returning null when none is saved.
 */
package com.valsaro.im.xmppsdk.util;

import android.content.Context;

public class Session {
  public static String getSessionUid(Context context) {
    SessionPreferences sp = SessionPreferences.getInstance(context);
    return sp.getPreferences()
        .getString("im_session_uid", null);
  }
}
