/*
 * Serves one in-memory SQLite table of pictures under the media store's authority, so the picker's
 * queries and inserts run as SQL against it. onCreate must run before any other call, because it
 * creates the database and the images table. Inserts, updates and deletes then go straight to that
 * table, and query reads it back, with DISTINCT when asked.
 */
package com.valsaro.weshop.module.selectpic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The device's picture store as the picker queries it: one table of pictures and their folders,
 * queried in SQL as the platform's media provider does ("distinct" included).
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every new provider instance starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        // DISTINCT is on only when the URI's distinct parameter is exactly the text true; a
        // missing or any other value keeps duplicate rows.
        builder.setDistinct("true".equals(uri.getQueryParameter("distinct")));
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number is
        // appended to the given URI as its last segment.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }
}
