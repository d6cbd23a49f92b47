/*
 * Creates a local SQLite database named "tag" at version 1 with two tables: tag_history for tag
 * names, and recent_contact for name, desc, avatar and uid. onCreate runs when the database is
 * first created. AUTOINCREMENT gives newer rows larger _id values, which DBManager's newest-first
 * ordering relies on.
 */
package com.valsaro.weshop.module.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String CONTACT_NAME = "recent_contact";
    private static final String DB_NAME = "tag";
    private static final int DB_VERSION = 1;
    private static final String FTABLE_NAME = "tag_history";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_contact(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, desc VARCHAR, avatar VARCHAR, uid VARCHAR)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
