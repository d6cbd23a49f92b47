/*
 * Keeps three history tables in a local SQLite file. Description and brand tags share one generic
 * load and save, each kind supplying its own factory, while person tags have their own columns.
 * Saving deletes any row with the same name or nick and inserts a fresh one, whose new
 * autoincrement _id puts it first when lists are read in descending _id order. Recent contacts are
 * not stored here but are passed through to DBManager.
 */
package com.valsaro.weshop.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.weshop.module.common.DBManager;
import com.valsaro.weshop.module.common.FollowingItem;
import com.valsaro.weshop.module.publish.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish screens' history on this device: the description, brand and person tags picked
 * before (newest first, each once), and the recent contacts of the "@" picker, which DBManager
 * keeps.
 */
public class TagDao {

    /**
     * Opens the tag_history database at version 1, creating the three tables on first use.
     */
    private final TagHistoryHelper mHelper;
    private final DBManager mContacts;

    public TagDao(Context context) {
        // The application context keeps the helper and DBManager from holding the calling screen.
        mHelper = new TagHistoryHelper(context.getApplicationContext());
        mContacts = new DBManager(context.getApplicationContext());
    }

    // ---- description tags ----

    public List<TagItem.DesInfo> loadDesInfos() {
        return loadNamed("des_history", "tag_id", new NamedEntry<TagItem.DesInfo>() {
            @Override
            public TagItem.DesInfo make(int id, String name) {
                TagItem.DesInfo info = new TagItem.DesInfo();
                info.mId = id;
                info.mName = name;
                return info;
            }
        });
    }

    public void saveDesInfo(TagItem.DesInfo info) {
        if (info != null) {
            saveNamed("des_history", "tag_id", info.mId, info.mName);
        }
    }

    public void clearDesInfos() {
        clear("des_history");
    }

    // ---- brand tags ----

    public List<TagItem.BrandInfo> loadBrandInfos() {
        return loadNamed("brand_history", "brand_id", new NamedEntry<TagItem.BrandInfo>() {
            @Override
            public TagItem.BrandInfo make(int id, String name) {
                TagItem.BrandInfo info = new TagItem.BrandInfo();
                info.mId = id;
                info.mName = name;
                return info;
            }
        });
    }

    public void saveBrandInfo(TagItem.BrandInfo info) {
        if (info != null) {
            saveNamed("brand_history", "brand_id", info.mId, info.mName);
        }
    }

    public void clearBrandInfos() {
        clear("brand_history");
    }

    // ---- description and brand tags share one table shape: id and name ----

    /** Makes one entry of a kind (description or brand) from its id and name. */
    private interface NamedEntry<T> {
        T make(int id, String name);
    }

    /**
     * Reads columns by position, following the SELECT: 0 is the kind's id column and 1 is name.
     * entry turns each row into its kind. Table and column names are joined into the SQL text, and
     * only the fixed names above are passed in.
     */
    private <T> List<T> loadNamed(String table, String idColumn, NamedEntry<T> entry) {
        List<T> list = new ArrayList<T>();
        Cursor c = mHelper.getReadableDatabase().rawQuery(
                "SELECT " + idColumn + ", name FROM " + table + " ORDER BY _id DESC", null);
        // The finally block closes the cursor even if entry.make throws.
        try {
            while (c.moveToNext()) {
                list.add(entry.make(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * A null name is ignored. Entries are kept unique by name alone: saving id 5 "red" after id 3
     * "red" leaves one row, with id 5, at the head of the list.
     */
    private void saveNamed(String table, String idColumn, int id, String name) {
        if (name == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Deleting by name first keeps each name once. The insert then gets a larger _id than
        // every remaining row.
        db.execSQL("DELETE FROM " + table + " WHERE name = ?", new Object[]{name});
        db.execSQL("INSERT INTO " + table + " (" + idColumn + ", name) VALUES (?, ?)", new Object[]{id, name});
    }

    /**
     * Removes every row but keeps the table and its _id counter, because AUTOINCREMENT never
     * reuses numbers.
     */
    private void clear(String table) {
        mHelper.getWritableDatabase().execSQL("DELETE FROM " + table);
    }

    // ---- person tags ----

    public List<TagItem.UserInfo> loadUserInfos() {
        List<TagItem.UserInfo> list = new ArrayList<TagItem.UserInfo>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Column indexes 0 to 4 follow the SELECT list: uid, nick, avatar, verification_text,
        // verification_type.
        Cursor c = db.rawQuery("SELECT uid, nick, avatar, verification_text, verification_type"
                + " FROM user_history ORDER BY _id DESC", null);
        try {
            while (c.moveToNext()) {
                TagItem.UserInfo info = new TagItem.UserInfo();
                info.mUid = c.getInt(0);
                info.mNick = c.getString(1);
                info.mAvatar = c.getString(2);
                info.mVeryText = c.getString(3);
                info.mVeryType = c.getInt(4);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveUserInfo(TagItem.UserInfo info) {
        // Unlike the other kinds, duplicates are found by nick, not uid, so two users with the
        // same nick keep only the one saved later.
        if (info == null || info.mNick == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("DELETE FROM user_history WHERE nick = ?", new Object[]{info.mNick});
        db.execSQL("INSERT INTO user_history (uid, nick, avatar, verification_text, verification_type)"
                + " VALUES (?, ?, ?, ?, ?)",
                new Object[]{info.mUid, info.mNick, info.mAvatar, info.mVeryText, info.mVeryType});
    }

    public void clearUserInfos() {
        clear("user_history");
    }

    // ---- recent contacts (kept by DBManager) ----

    /** Newest first; each with the pinyin "*" that marks a recent contact. */
    public List<FollowingItem> loadRecentContacts() {
        return mContacts.getContact();
    }

    public boolean hasFollowing(String uid) {
        return mContacts.queryContact(uid);
    }

    public void addFollowing(FollowingItem item) {
        mContacts.insertContact(item);
    }

    private static class TagHistoryHelper extends SQLiteOpenHelper {

        TagHistoryHelper(Context context) {
            super(context, "tag_history", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS des_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " tag_id INTEGER, name VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS brand_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " brand_id INTEGER, name VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uid INTEGER, nick VARCHAR, avatar VARCHAR, verification_text VARCHAR,"
                    + " verification_type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
