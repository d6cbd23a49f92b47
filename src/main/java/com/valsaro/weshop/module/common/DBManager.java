/*
 * Reads and writes the tag history and recent contact tables through DBHelper. Each method opens
 * the database with getWritableDatabase, runs one query or write, and closes it before returning,
 * keeping the open handle in the shared dbDatabase field. Lists come back newest first because
 * queries order by _id descending. Each write runs in a transaction that is marked successful only
 * if the statement did not throw, so a failed insert or delete is rolled back and its exception is
 * only printed.
 */
package com.valsaro.weshop.module.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Each method overwrites this field; closeDB needs an earlier method to have set it, or it
     * throws NullPointerException.
     */
    private SQLiteDatabase dbDatabase;
    private DBHelper dbHelper;

    public DBManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    public boolean queryTag(String tagName) {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        // The bound parameter filters by name in SQL, and TextUtils.equals checks the value again;
        // the first matching row closes the cursor and the database and returns true.
        Cursor event = this.dbDatabase.rawQuery("select name from tag_history where name=?", new String[]{tagName});
        while (event.moveToNext()) {
            if (TextUtils.equals(event.getString(event.getColumnIndex("name")), tagName)) {
                event.close();
                closeDB();
                return true;
            }
        }
        event.close();
        closeDB();
        return false;
    }

    public void insertTag(String tagName) {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        this.dbDatabase.beginTransaction();
        try {
            // Passing null for _id lets SQLite assign the next id. A row with the same name does
            // not block another insert; queryTag reports whether the name is already stored.
            this.dbDatabase.execSQL("INSERT INTO tag_history VALUES(null, ?)", new Object[]{tagName});
            this.dbDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbDatabase.endTransaction();
        }
        this.dbDatabase.close();
    }

    public List<String> getTag() {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        List<String> tagHistoryList = new ArrayList();
        Cursor cursor = this.dbDatabase.rawQuery("select * from tag_history ORDER BY _id DESC", null);
        while (cursor.moveToNext()) {
            tagHistoryList.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        this.dbDatabase.close();
        return tagHistoryList;
    }

    public void delAllTag() {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        this.dbDatabase.beginTransaction();
        try {
            // Removes every tag row; because of AUTOINCREMENT, later inserts still get ids above
            // the deleted ones.
            this.dbDatabase.execSQL("delete from tag_history");
            this.dbDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbDatabase.endTransaction();
        }
        this.dbDatabase.close();
    }

    public void insertContact(FollowingItem followItem) {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        this.dbDatabase.beginTransaction();
        try {
            // Values go in column order name, desc, avatar, uid, matching mNick, mIntroduce,
            // mAvatar and mUid.
            this.dbDatabase.execSQL("INSERT INTO recent_contact VALUES(null, ?, ?, ?, ?)", new Object[]{followItem.mNick, followItem.mIntroduce, followItem.mAvatar, followItem.mUid});
            this.dbDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbDatabase.endTransaction();
        }
        this.dbDatabase.close();
    }

    public List<FollowingItem> getContact() {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        List<FollowingItem> recentContactList = new ArrayList();
        Cursor cursor = this.dbDatabase.rawQuery("select * from recent_contact ORDER BY _id DESC", null);
        while (cursor.moveToNext()) {
            FollowingItem item = new FollowingItem();
            item.mNick = cursor.getString(cursor.getColumnIndex("name"));
            item.mIntroduce = cursor.getString(cursor.getColumnIndex("desc"));
            item.mAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
            item.mUid = cursor.getString(cursor.getColumnIndex("uid"));
            // mPinyin is not stored in the table, so every loaded contact gets "*".
            item.mPinyin = "*";
            recentContactList.add(item);
        }
        cursor.close();
        this.dbDatabase.close();
        return recentContactList;
    }

    public boolean queryContact(String uid) {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        Cursor event = this.dbDatabase.rawQuery("select uid from recent_contact where uid=?", new String[]{uid});
        while (event.moveToNext()) {
            if (TextUtils.equals(event.getString(event.getColumnIndex("uid")), uid)) {
                event.close();
                closeDB();
                return true;
            }
        }
        event.close();
        closeDB();
        return false;
    }

    public void updateContact(String uid, String nick, String avatar, String introduce) {
        this.dbDatabase = this.dbHelper.getWritableDatabase();
        // Each row with this uid triggers an update of all rows with that uid, so duplicate uids
        // get the same name, desc and avatar written more than once. The uid itself never changes,
        // and nothing is inserted when no row matches.
        Cursor cursor = this.dbDatabase.rawQuery("select uid from recent_contact where uid=?", new String[]{uid});
        while (cursor.moveToNext()) {
            if (TextUtils.equals(cursor.getString(cursor.getColumnIndex("uid")), uid)) {
                ContentValues values = new ContentValues();
                values.put("name", nick);
                values.put("desc", introduce);
                values.put("avatar", avatar);
                this.dbDatabase.update("recent_contact", values, "uid=?", new String[]{uid + ""});
            }
        }
        cursor.close();
        closeDB();
    }

    public void closeDB() {
        this.dbDatabase.close();
    }
}
