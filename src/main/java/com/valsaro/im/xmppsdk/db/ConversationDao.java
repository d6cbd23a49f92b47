/*
 * Reads and writes the conversation table, which holds one row per chatter keyed by the unique
 * CHATTERID. Each row stores the chat's latest message preview, sender, timestamp, message id and
 * unread count. insertConversation, updateLastMessage and clearUnread go through ChatProvider's
 * CONVERSATION_URI so observers are notified, while saveConversations, updateProfile and all reads
 * use the shared database handle directly. onNewMessage reads the stored unread count, raises it
 * for messages that were not sent by this side, and rewrites the last-message columns. SessionItem
 * getters map onto columns with different names, and getConversations reverses the same mapping.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.SessionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 会话表
 *  每个会话记录其最新的一条消息信息。
 */
public class ConversationDao {

    /**
     * Lazily created singleton built from the application context. The public constructor can
     * still create separate instances.
     */
    private static ConversationDao instance = null;
    private SQLiteDatabase database;
    private ContentResolver resolver;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both handles come from the default helper and the resolver, so direct writes and provider
     * writes reach the same database file.
     */
    public ConversationDao(Context context) {
        SQLiteOpenHelper dbhelper = DatabaseHelper.getDefaultHelper(context);
        database = dbhelper.getReadableDatabase();
        resolver = context.getContentResolver();
    }

    /**
     * Inserts through the provider, so an existing CHATTERID makes the provider throw SQLException
     * instead of updating. saveConversations does insert-or-update. The mapping is title to
     * CHATTERID, muted to ISGROUP, position to UNREADCOUNT and unreadCount to ISRECEIVEMSG, the
     * same mapping getConversations reads back.
     */
    public long insertConversation(SessionItem conversation) {
        ContentValues values = new ContentValues();

        values.put("CHATTERID", conversation.getTitle());
        values.put("ISGROUP", conversation.getMuted() ? 1 : 0);

        values.put("UNREADCOUNT", conversation.getPosition());
        values.put("NEWMSGCONTENT", conversation.getNickname());
        values.put("NEWSENDERID", conversation.getAvatar());
        values.put("NEWSENDDATE", conversation.getSortKey());
        values.put("NEWMSGID", conversation.getRemark());

        values.put("ISRECEIVEMSG", conversation.getUnreadCount());
        values.put("ENABLED", 1);

        Uri uri = resolver.insert(ChatProvider.CONVERSATION_URI, values);
        // parseId reads the trailing row id from the returned URI, so .../T_IM_CONVERSATION/12
        // gives 12.
        return ContentUris.parseId(uri);
    }

    /**
     * Upserts a batch in one transaction: each item updates the row with its CHATTERID if one
     * exists, and is inserted otherwise. A null or empty list does nothing.
     */
    public synchronized void saveConversations(List<SessionItem> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        database.beginTransaction();

        try {

            for (SessionItem conversation : conversations) {

                ContentValues values = new ContentValues();

                values.put("CHATTERID", conversation.getTitle());

                // AVATAR and NICK are written only when non-empty, so an update never overwrites a
                // stored profile value with an empty one.
                if (!TextUtils.isEmpty(conversation.getPreview())) {
                    values.put("AVATAR", conversation.getPreview());
                }

                if (!TextUtils.isEmpty(conversation.getDraft())) {
                    values.put("NICK", conversation.getDraft());
                }

                values.put("ISGROUP", conversation.getMuted() ? 1 : 0);

                values.put("NEWMSGCONTENT", conversation.getNickname());
                values.put("NEWSENDERID", conversation.getAvatar());
                values.put("NEWSENDDATE", conversation.getSortKey());
                values.put("NEWMSGID", conversation.getRemark());
                values.put("ISRECEIVEMSG", conversation.getUnreadCount());

                values.put("ENABLED", 1);

                // 已经存在，执行更新
                if (getConversationId(conversation.getTitle()) != (-1)) {
                    database.update("T_IM_CONVERSATION", values, "CHATTERID=?",
                            new String[] { conversation.getTitle() });
                } else {
                    database.insert("T_IM_CONVERSATION", null, values);
                }

            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Rewrites one chatter's last-message columns through the provider, so observers are notified.
     * If the chatter has no row, nothing changes, because update never inserts.
     */
    public void updateLastMessage(String withuser, int unreadCount, String previewStr, String senderId,
                                  String timestamp, String message_id, boolean enable) {

        ContentValues values = new ContentValues();

        // The count is passed as a string. SQLite stores it as an integer because the SMALLINT
        // column has integer affinity.
        values.put("UNREADCOUNT", String.valueOf(unreadCount));
        values.put("NEWMSGCONTENT", previewStr);
        values.put("NEWSENDERID", senderId);
        values.put("NEWSENDDATE", timestamp);
        values.put("NEWMSGID", message_id);

        // ENABLED is only ever set here, never cleared: with enable false and unreadCount 0, the
        // stored value is kept.
        if (enable || unreadCount != 0) {
            // 可用
            values.put("ENABLED", 1);
        }

        // row update 操作
        resolver.update(ChatProvider.CONVERSATION_URI, values, "CHATTERID=?",
                new String[] { withuser });
    }

    /**
     * Writes directly to the database, so provider observers are not notified. A null nick or
     * avatar stores NULL.
     */
    public void updateProfile(String withuser, String nick, String avatar) {
        ContentValues values = new ContentValues();
        values.put("AVATAR", avatar);
        values.put("NICK", nick);
        database.update("T_IM_CONVERSATION", values, "CHATTERID=?",
                new String[] { withuser });
    }

    // 获取会话列表
    public List<SessionItem> getConversations() {
        List<SessionItem> conversations = new ArrayList<SessionItem>();

        // Rows with a NULL ENABLED count as enabled. At most 20 rows are returned, sorted by
        // NEWSENDDATE, a TEXT column. The order follows string comparison, so it matches time
        // order only when every value has the same fixed-width format.
        Cursor cursor = database.rawQuery("select * from "
                + "T_IM_CONVERSATION"
                + " where (ENABLED <> 0 or ENABLED is null) order by "
                + "NEWSENDDATE DESC limit 0,20 ", null);

        try {
            while (cursor.moveToNext()) {
                SessionItem conversation = new SessionItem();
                conversation.setTitle(cursor.getString(cursor.getColumnIndex("CHATTERID")));
                conversation.setDraft(cursor.getString(cursor.getColumnIndex("NICK")));
                conversation.setPreview(cursor.getString(cursor.getColumnIndex("AVATAR")));

                conversation.setMuted(cursor.getInt(cursor.getColumnIndex("ISGROUP")) == 1);
                conversation.setPosition(cursor.getInt(cursor.getColumnIndex("UNREADCOUNT")));
                conversation.setNickname(cursor.getString(cursor.getColumnIndex("NEWMSGCONTENT")));
                conversation.setAvatar(cursor.getString(cursor.getColumnIndex("NEWSENDERID")));
                conversation.setSortKey(cursor.getString(cursor.getColumnIndex("NEWSENDDATE")));
                conversation.setRemark(cursor.getString(cursor.getColumnIndex("NEWMSGID")));
                conversation.setUnreadCount(cursor.getInt(cursor.getColumnIndex("ISRECEIVEMSG")));
                conversation.setState(cursor.getInt(cursor.getColumnIndex("ENABLED")));

                conversations.add(conversation);
            }

        } finally {
            cursor.close();
        }

        return conversations;
    }

    /**
     * Returns -1 when no row matches. CHATTERID is UNIQUE, so at most one row is found. Errors
     * while reading the cursor are printed rather than thrown.
     */
    public long getConversationId(String chatterId) {
        long id = -1;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select _id from T_IM_CONVERSATION");
        stringBuilder.append(" where CHATTERID = ?");

        Cursor cursor = database.rawQuery(stringBuilder.toString(), new String[] { chatterId });

        try {
            while (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return id;
    }


    /**
     * Example: a stored count of 3 becomes 4 for an incoming message, but stays 3 for a message
     * whose direction is SEND. Passing enable true also re-enables the row.
     */
    public void onNewMessage(String chatterId, ChatMessage message, String msgContent, String senderId) {
        int unreadCount = getUnreadCount(chatterId);
        if (message.getDirection() != MessageDirection.SEND) {
            unreadCount += 1;
        }
        updateLastMessage(chatterId, unreadCount, msgContent,
                senderId, message.getSortKey(), message.getId(), true);
    }

    public int getTotalUnreadCount() {
        int totalCount = 0;

        // Sums every row, including disabled rows that getConversations hides.
        Cursor cursor = database.rawQuery("select UNREADCOUNT from T_IM_CONVERSATION", null);

        try {
            while (cursor.moveToNext()) {

                int unreadcount = Integer.valueOf(cursor.getInt(0));

                totalCount += unreadcount;
            }

        } finally {
            cursor.close();
        }

        return totalCount;
    }

    /**
     * Returns 0 when the chatter has no row.
     */
    public int getUnreadCount(String chatterId) {
        int unreadCount = 0;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select UNREADCOUNT from T_IM_CONVERSATION");
        stringBuilder.append(" where CHATTERID = ?");

        Cursor cursor = database.rawQuery(stringBuilder.toString(), new String[] { chatterId });

        while (cursor.moveToNext()) {
            Integer unReadNumber = cursor.getInt(0);
            if (unReadNumber != null) {
                unreadCount = unReadNumber;
            }
        }
        cursor.close();

        return unreadCount;
    }

    /**
     * Goes through the provider so observers refresh. The string "0" is stored as an integer under
     * the column's affinity.
     */
    public void clearUnread(String chatterId) {
        ContentValues values = new ContentValues();

        values.put("UNREADCOUNT", "0");

        resolver.update(ChatProvider.CONVERSATION_URI, values, "CHATTERID=?", new String[] { chatterId });
    }

}
