// Stand-in for the OpenUDID library: sync() makes a random id once and keeps it in this app's
// shared preferences; no id is shared with other apps.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    private OpenUDID_manager() {
    }

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Done at once here; the library first queries other apps asynchronously.
        if (prefs.getString(KEY, null) == null) {
            prefs.edit().putString(KEY, UUID.randomUUID().toString()).apply();
        }
    }
}
