/*
 * Holds one process-wide handle to the IM session preference file. It is created on the first
 * getInstance call and reused afterwards.
 */
package com.valsaro.im.xmppsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IM session's own preference file (keys im_session_uid, im_session_ipToken,
 * im_session_pushToken).
 */
public class SessionPreferences {

    private static final String NAME = "im_session";
    private static SessionPreferences sInstance;

    private final SharedPreferences mPreferences;

    private SessionPreferences(Context context) {
        // The application context keeps the singleton from holding an Activity, and MODE_PRIVATE
        // limits the file to this app.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls at once still build one instance; the context given on
     * later calls is ignored.
     */
    public static synchronized SessionPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionPreferences(context);
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }
}
