/*
 * Reads and writes the app's settings in one private SharedPreferences file, through typed get and
 * set helpers that every other method here builds on. Each setter commits at once, so a value is
 * on disk when the call returns. Three records are kept as JSON strings: the emails signed in
 * with, the last SMS-code send with its expiry, and the search keywords. Each of them is read
 * whole, changed in memory and written back whole.
 */
package com.valsaro.weshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.distribution.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved settings, all in one preferences file.
 */
public class PreferenceUtils {

    /**
     * AppUtils also reads and writes its session and udid keys through this class, so they live in
     * this same file; renaming it drops those values along with the ones below.
     */
    private static final String PREF_NAME = "beibei_pref";
    private static final String KEY_EMAILS = "beibei_pref_emails";
    private static final String KEY_USER_NAME = "beibei_pref_user_name";
    private static final String KEY_AUTH_CODE = "beibei_pref_auth_code";
    private static final String KEY_SEARCH_HISTORY = "beibei_pref_search_history";
    /** How long an SMS code stays usable, and the send button waits. */
    private static final long AUTH_CODE_LIFE = 60 * 1000L;
    /**
     * addSearchHistory trims to this size after each add, so only the newest ten keywords survive.
     */
    private static final int MAX_SEARCH_HISTORY = 10;

    /**
     * Every accessor opens the file by name on each call, and MODE_PRIVATE keeps it readable by
     * this app alone.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The "" default lets the JSON readers below test json.length() == 0 for a missing key instead
     * of checking for null.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit() writes before it returns, so each setter blocks the calling thread until the
        // write is done.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void removeData(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /** Keeps the accounts signed in with, newest first, without repeats. */
    public static void addEmail(Context context, String email) {
        // An email already in the list moves to the front: with [b, a] saved, adding a gives [a,
        // b]. This list is never trimmed.
        List<String> emails = getList(context, KEY_EMAILS);
        emails.remove(email);
        emails.add(0, email);
        setString(context, KEY_EMAILS, WeShopApplication.getGson().toJson(emails));
    }

    public static void addUserName(Context context, String userName) {
        setString(context, KEY_USER_NAME, userName);
    }

    /** The last account signed in with, or "" */
    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    /** Keeps that an SMS code was sent to phone, usable for AUTH_CODE_LIFE from now. */
    public static void saveAuthCode(Context context, String phone) {
        ShareImageInfo info = new ShareImageInfo();
        info.url = phone;
        // The stored timestamp is the expiry, not the send time: a send at 1,000,000 ms stores
        // 1,060,000.
        info.timestamp = System.currentTimeMillis() + AUTH_CODE_LIFE;
        setString(context, KEY_AUTH_CODE, new com.google.gson.Gson().toJson(info));
    }

    /**
     * The phone a code was sent to (url) and when the code runs out (timestamp, ms), or null when
     * none is kept or it has run out.
     */
    public static ShareImageInfo getAvailableAuthCode(Context context) {
        String json = getString(context, KEY_AUTH_CODE);
        if (json.length() == 0) {
            return null;
        }
        ShareImageInfo info = new com.google.gson.Gson().fromJson(json, ShareImageInfo.class);
        // Expiry is exclusive: with timestamp 1,060,000 a read at 1,059,999 returns the info and a
        // read at 1,060,000 returns null. The stale entry stays stored until clearAuthCode or the
        // next save.
        if (info == null || info.timestamp <= System.currentTimeMillis()) {
            return null;
        }
        return info;
    }

    public static void clearAuthCode(Context context) {
        removeData(context, KEY_AUTH_CODE);
    }

    /** The kept search keywords, newest first, or null when none are kept. */
    public static SearchHistory getSearchHistory(Context context) {
        String json = getString(context, KEY_SEARCH_HISTORY);
        if (json.length() == 0) {
            return null;
        }
        return WeShopApplication.getGson().fromJson(json, SearchHistory.class);
    }

    public static void addSearchHistory(Context context, String keyword) {
        // A missing record starts an empty history, and a list that deserialized as null is
        // replaced by a fresh one, so the steps below never see null.
        SearchHistory history = getSearchHistory(context);
        if (history == null) {
            history = new SearchHistory();
        }
        if (history.mHistory == null) {
            history.mHistory = new ArrayList<String>();
        }
        // Removing first makes a repeated keyword move to the front instead of appearing twice.
        history.mHistory.remove(keyword);
        history.mHistory.add(0, keyword);
        // With ten kept and a new keyword added, the list briefly holds eleven, and the oldest
        // one, at the end, is dropped.
        while (history.mHistory.size() > MAX_SEARCH_HISTORY) {
            history.mHistory.remove(history.mHistory.size() - 1);
        }
        setString(context, KEY_SEARCH_HISTORY, history.toJsonString());
    }

    private static List<String> getList(Context context, String key) {
        String json = getString(context, key);
        if (json.length() == 0) {
            return new ArrayList<String>();
        }
        // The anonymous TypeToken subclass carries the generic List<String> type to Gson, which a
        // plain List.class would lose.
        return WeShopApplication.getGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
