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

    private final TagHistoryHelper mHelper;
    private final DBManager mContacts;

    public TagDao(Context context) {
        mHelper = new TagHistoryHelper(context.getApplicationContext());
        mContacts = new DBManager(context.getApplicationContext());
    }

    // ---- description tags ----

    public List<TagItem.DesInfo> loadDesInfos() {
        List<TagItem.DesInfo> list = new ArrayList<TagItem.DesInfo>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT tag_id, name FROM des_history ORDER BY _id DESC", null);
        try {
            while (c.moveToNext()) {
                TagItem.DesInfo info = new TagItem.DesInfo();
                info.mId = c.getInt(0);
                info.mName = c.getString(1);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveDesInfo(TagItem.DesInfo info) {
        if (info == null || info.mName == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("DELETE FROM des_history WHERE name = ?", new Object[]{info.mName});
        db.execSQL("INSERT INTO des_history (tag_id, name) VALUES (?, ?)", new Object[]{info.mId, info.mName});
    }

    public void clearDesInfos() {
        mHelper.getWritableDatabase().execSQL("DELETE FROM des_history");
    }

    // ---- brand tags ----

    public List<TagItem.BrandInfo> loadBrandInfos() {
        List<TagItem.BrandInfo> list = new ArrayList<TagItem.BrandInfo>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT brand_id, name FROM brand_history ORDER BY _id DESC", null);
        try {
            while (c.moveToNext()) {
                TagItem.BrandInfo info = new TagItem.BrandInfo();
                info.mId = c.getInt(0);
                info.mName = c.getString(1);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveBrandInfo(TagItem.BrandInfo info) {
        if (info == null || info.mName == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("DELETE FROM brand_history WHERE name = ?", new Object[]{info.mName});
        db.execSQL("INSERT INTO brand_history (brand_id, name) VALUES (?, ?)", new Object[]{info.mId, info.mName});
    }

    public void clearBrandInfos() {
        mHelper.getWritableDatabase().execSQL("DELETE FROM brand_history");
    }

    // ---- person tags ----

    public List<TagItem.UserInfo> loadUserInfos() {
        List<TagItem.UserInfo> list = new ArrayList<TagItem.UserInfo>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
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
        mHelper.getWritableDatabase().execSQL("DELETE FROM user_history");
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
