/*
 * Exposes the message and conversation tables through a ContentProvider, so callers such as
 * ConversationDao can query, insert, update and delete rows by content URI. A static UriMatcher
 * maps each URI to a code: 1 and 3 address a whole table, and 2 and 4 address a single row by _id.
 * onCreate opens the database once from the shared default DatabaseHelper, and every operation
 * reuses it. Successful writes notify the content resolver, and query cursors register for
 * notifications on their URI, so observers can refresh after a write.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * Describe: 会话表 & 消息表 数据提供者
 *   - 通过UriMatcher来分配不同资源（TABLE资源和记录）
 */
public class ChatProvider extends ContentProvider {
    private final String tag = "ChatProvider";

    /**
     * Base URI for message rows. insert appends the new row id, so row 5 gives .../T_IM_MESSAGE/5,
     * which matches code 2.
     */
    public static final Uri MESSAGE_URI = Uri.parse("content://com.weshop.im.provider.Chats/T_IM_MESSAGE");

    /**
     * Base URI for conversation rows. insert appends the new row id in the same way, and the
     * result matches code 4.
     */
    public static final Uri CONVERSATION_URI = Uri.parse("content://com.weshop.im.provider.Chats/T_IM_CONVERSATION");

    private SQLiteDatabase database;
    private static final UriMatcher URI_MATCHER;

    // use the UriMatcher to define different resources:
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Code 1 is the whole message table. Code 2 adds a row id segment, and # matches digits
        // only.
        URI_MATCHER.addURI("com.weshop.im.provider.Chats", "T_IM_MESSAGE", 1);
        URI_MATCHER.addURI("com.weshop.im.provider.Chats", "T_IM_MESSAGE/#", 2);

        // Codes 3 and 4 mirror 1 and 2 for the conversation table.
        URI_MATCHER.addURI("com.weshop.im.provider.Chats", "T_IM_CONVERSATION", 3);
        URI_MATCHER.addURI("com.weshop.im.provider.Chats", "T_IM_CONVERSATION/#", 4);
    }

    public ChatProvider(){}

    @Override
    public boolean onCreate() {
        SQLiteOpenHelper helper = DatabaseHelper.getDefaultHelper(getContext());
        // SQLiteOpenHelper's readable database is normally the writable one too, which is why
        // insert, update and delete use this same handle.
        database = helper.getReadableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case 1: {
                builder.setTables("T_IM_MESSAGE");
                break;
            }
            case 2: {
                builder.setTables("T_IM_MESSAGE");
                // Path segment 0 is the table name and segment 1 the id, so .../T_IM_MESSAGE/7
                // limits the query to _id=7. The # pattern guarantees that the segment is numeric.
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getPathSegments().get(1));
                break;
            }
            case 3: {
                builder.setTables("T_IM_CONVERSATION");
                break;
            }
            case 4: {
                builder.setTables("T_IM_CONVERSATION");
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        // The caller's selection is ANDed with any _id restriction added above. There is no
        // grouping and no having clause.
        Cursor c = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            Log.e(tag, "ChatProvider.query: failed");
        } else {
            // 当该 uri 的数据发生改变时通知此 cursor
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared, so every URI reports null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs (codes 1 and 3) accept inserts. Row URIs fall to the default
        // branch and throw.
        switch (URI_MATCHER.match(uri)) {
            case 1: {

                ContentValues newValues;

                if (values != null) {
                    newValues = new ContentValues(values);
                } else {
                    newValues = new ContentValues();
                }

                // SQLiteDatabase.insert returns -1 on failure, for example a duplicate or missing
                // MSGID, because that column is UNIQUE and NOT NULL. That case reaches the
                // SQLException below.
                long rowId = database.insert("T_IM_MESSAGE", null, newValues);

                if (rowId >= 0) {
                    Uri messageUri = ContentUris.withAppendedId(MESSAGE_URI, rowId);
                    getContext().getContentResolver().notifyChange(messageUri, null);
                    return messageUri;
                }

                // insert 异常
                throw new SQLException("Failed to insert row into " + uri);
            }

            case 3: {

                ContentValues newValues;

                if (values != null) {
                    newValues = new ContentValues(values);
                } else {
                    newValues = new ContentValues();
                }

                // This insert likewise yields -1 for a duplicate or missing CHATTERID, which is
                // UNIQUE and NOT NULL.
                long rowId = database.insert("T_IM_CONVERSATION", null, newValues);

                if (rowId >= 0) {
                    Uri conv_uri = ContentUris.withAppendedId(CONVERSATION_URI, rowId);
                    getContext().getContentResolver().notifyChange(conv_uri, null);
                    return conv_uri;
                }

                // insert 异常
                throw new SQLException("Failed to insert row into " + uri);
            }

            default: {
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
            }

        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;

        // Row URIs (codes 2 and 4) are rejected, so to delete a single row, pass a selection with
        // a table URI.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                count = database.delete("T_IM_MESSAGE", selection, selectionArgs);
                break;
            }
            case 3: {
                count = database.delete("T_IM_CONVERSATION", selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
            }
        }

        // Observers of the URI passed in are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // As with delete, only table URIs are accepted. The selection decides which rows change,
        // and the notification goes to the URI passed in, even when no row matched.
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                ContentValues newValues;
                if (values != null) {
                    newValues = new ContentValues(values);
                } else {
                    newValues = new ContentValues();
                }
                int count = database.update("T_IM_MESSAGE", newValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case 3: {
                ContentValues newValues;
                if (values != null) {
                    newValues = new ContentValues(values);
                } else {
                    newValues = new ContentValues();
                }
                int count = database.update("T_IM_CONVERSATION", newValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            default: {
                throw new IllegalArgumentException("Cannot update URL: " + uri);
            }

        }
    }

}
