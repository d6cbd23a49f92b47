/*
 * Creates and upgrades the SQLite schema for the message and conversation tables, and hands out
 * one shared helper per database file name. ChatProvider and ConversationDao both obtain their
 * helper through getDefaultHelper, so they share the helper for c2c_im.db and the database it
 * opens. The schema version is fixed at 2. onCreate builds both tables on a fresh install, and
 * onUpgrade from version 1 builds them and drops the im_msg and im_contacts tables. clearAllData
 * empties both tables inside one transaction.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Describe: 帮助类
 * <br/> <br/>
 * <p>
 *   有缺省的db文件名,重载了onCreate和onUpgrade,实现了db的创建与更新,同时按文件名缓存 helper 实例.<br>
 *   缺省的db文件名为 c2c_im.db . <br/>
 * </p>
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Helpers keyed by database file name. Entries are never removed, so each name keeps one
     * helper for the life of the process.
     */
    private static ConcurrentHashMap<String, SQLiteOpenHelper> helpers = new ConcurrentHashMap<>();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
        // Version 2 decides whether onCreate or onUpgrade runs. Raising it requires a matching
        // branch in onUpgrade.
        super(context, name, cursorFactory, 2);
    }

    public static SQLiteOpenHelper getHelper(Context context, String dbname) {

        SQLiteOpenHelper helper;

        if (helpers.containsKey(dbname)) {
            helper = helpers.get(dbname);
        } else {
            helper = new DatabaseHelper(context, dbname, null);
            helpers.put(dbname, helper);
        }

        return helper;
    }

    public static SQLiteOpenHelper getDefaultHelper(Context context) {
        // The application context is what gets cached with the helper, so a cached helper never
        // holds on to a shorter-lived context.
        Context appContext = context.getApplicationContext();

        String dbname = "c2c_im.db";

        return getHelper(appContext, dbname);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DBHelper", "准备创建本地数据库(版本[" + 2 + "])...");

        // Errors are only logged, and onCreate returns normally either way.
        try {
            // 创建 message 表结构
            createMessageTable(db);

            // 创建 conversation 表结构
            createConversationTable(db);

        } catch (Throwable e) {
            Log.e("DBHelper", "创建本地数据库，错误信息:" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DBHelper", "本地数据库版本准备从版本[" + oldVersion + "]更新至版本[" + newVersion + "]...");

        // Only an upgrade from version 1 enters this branch. Opening at version 2 or later runs
        // nothing here.
        if (oldVersion < 2) {

            try {

                // create table has no IF NOT EXISTS, so if either table already exists the
                // statement throws and the drops that follow in this try are skipped. The error is
                // logged and the upgrade still completes.
                try {

                    // 创建 message 表结构
                    createMessageTable(db);

                    // 创建 conversation 表结构
                    createConversationTable(db);

                    // 删除 table
                    db.execSQL("drop table if exists " + "im_msg");
                    db.execSQL("drop table if exists " + "im_contacts");

                } catch (Exception e) {
                    Log.e("DBHelper", "更新失败：2");
                }

            } catch (Throwable e) {
                Log.e("DBHelper", "本地数据库版本从版本[" + oldVersion + "]更新至版本[" + newVersion + "]失败,错误信息:" + e.getMessage());
            }

        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Adds nothing to the base behavior.
        super.onOpen(db);
    }

    /**
     * 创建消息表
     * @param db
     */
    protected void createMessageTable(SQLiteDatabase db) {
        // MSGID is UNIQUE and NOT NULL, so each message id can be stored only once, and inserts
        // without it fail.
        db.execSQL("create table T_IM_MESSAGE("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "MSGID            TEXT  UNIQUE not null,"
                + "CONVERSATIONID \t \tINTEGER,"
                + "ISFROM_ME\t \t\tINTEGER,"
                + "PARTICIPANT \t \t\tTEXT,"
                + "GROUPID \t\t \t\tTEXT,"
                + "STATUS        \t \tINTEGER,"
                + "MSGBODY \t\t \t\tTEXT,"
                + "MSGTYPE\t \t \t\tINTEGER,"
                + "VERBOSE \t\t\t    TEXT,"
                + "ISREAD \t\t \t\tINTEGER,"
                + "CHATTYPE \t\t \tINTEGER,"
                + "ISACKED \t\t \t\tINTEGER,"
                + "FLAG\t \t\t\t    INTEGER,"
                + "BMINDEX \t\t\t    INTEGER,"
                + "REMARK \t\t\t    TEXT,"
                + "SENDTIME \t\t\tTEXT"
                + ")");
    }

    /**
     * 创建会话表
     * @param db
     */
    protected void createConversationTable(SQLiteDatabase db) {

        // CHATTERID is UNIQUE and NOT NULL, which lets ConversationDao use it as the key for
        // updates and lookups.
        db.execSQL("create table T_IM_CONVERSATION("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "CHATTERID           TEXT  UNIQUE not null,"
                + "NICK            TEXT,"
                + "AVATAR               TEXT,"
                + "ISGROUP \t\t\t\tSMALLINT,"
                + "UNREADCOUNT \t\t\tSMALLINT,"
                + "NEWMSGCONTENT \t\tTEXT,"
                + "NEWSENDERID \t\t\tTEXT,"
                + "NEWSENDDATE \t\t\tTEXT,"
                + "NEWMSGID \t\t\tTEXT,"
                + "ISRECEIVEMSG \t\tSMALLINT,"
                + "VERBOSE \t\t\t    TEXT,"
                + "ENABLED \t\t\t\tSMALLINT"
                + ")");
    }

    /**
     * Both deletes run in one transaction, so an exception leaves both tables untouched and
     * returns false. The deletes bypass ChatProvider, so no change notification is sent.
     */
    public static boolean clearAllData(Context context) {
        SQLiteOpenHelper helper = getDefaultHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        db.beginTransaction();

        try {
            db.delete("T_IM_MESSAGE", null, null);
            db.delete("T_IM_CONVERSATION", null, null);
            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return false;
    }
}
