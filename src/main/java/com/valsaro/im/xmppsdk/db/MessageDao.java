/*
 * Stores chat messages in the T_IM_MESSAGE table and reads them back as ChatMessage objects.
 * Writes go either straight to the SQLiteDatabase or through ChatProvider.MESSAGE_URI on the
 * ContentResolver, while every read queries the database directly and turns rows back into
 * messages through readMessage. filterMessages looks up each incoming message with
 * findMessageById, may reset a stored FLAG through updateFlag, and batch-inserts the rest through
 * insertMessages. loadHistory pages one conversation 20 rows at a time, bounded below by
 * getLatestSendTime.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsaro.im.xmppsdk.util.CommonUtil;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.ChatType;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.body.BodyElement;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

    private static MessageDao instance;

    private SQLiteDatabase database;
    private ContentResolver contentResolver;
    private Gson gson;

    /**
     * Keeps the application context, so the shared DAO does not hold the caller's Activity or
     * Service, and the first caller fixes the database for all later calls.
     */
    public static synchronized MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(context.getApplicationContext());
        }
        return instance;
    }

    public MessageDao(Context context){
        database = DatabaseHelper.getDefaultHelper(context).getReadableDatabase();
        contentResolver = context.getContentResolver();
        gson = CommonUtil.getGson();
    }

    /**
     * When viaProvider is true, the row is inserted through ChatProvider and the id is parsed from
     * the returned URI. Otherwise it is inserted directly and the row id is returned, or -1 if
     * SQLite rejects it. Enum columns store ordinal(), so reordering MessageDirection, ChatType or
     * MessageStatus changes the meaning of stored rows.
     */
    public long insertMessage(ChatMessage message, MessageStatus status, boolean viaProvider) {

        ContentValues values = new ContentValues();
        // Column names differ from the fields: CONVERSATIONID holds the timestamp, PARTICIPANT the
        // session id, GROUPID the thread, REMARK the media path, SENDTIME the sort key and FLAG
        // the send state, and readMessage reverses this same mapping.
        values.put("MSGID", message.getId());
        values.put("CONVERSATIONID", message.getTimestamp());
        values.put("ISFROM_ME", message.getDirection().ordinal());
        values.put("PARTICIPANT", message.getSessionId());
        values.put("CHATTYPE", message.getChatType().ordinal());
        values.put("GROUPID", message.getThread());
        values.put("MSGBODY", message.toBodyJson());
        values.put("MSGTYPE", message.getMsgType());
        values.put("REMARK", message.getMediaPath());
        values.put("SENDTIME", message.getSortKey());
        // STATUS comes from the status argument here, whereas insertMessages takes it from
        // message.getStatus().
        values.put("STATUS", status.ordinal());
        values.put("FLAG", message.getSendState());

        return viaProvider ? ContentUris.parseId(contentResolver.insert(ChatProvider.MESSAGE_URI, values)) : database.insert("T_IM_MESSAGE", null, values);
    }

    public void insertMessages(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // All rows share one transaction: if building a row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row added so far, but a row SQLite rejects
        // only makes insert return -1, which is not checked, so the other rows still commit.
        database.beginTransaction();

        try {
            for (ChatMessage message : messages) {
                ContentValues item = new ContentValues();

                item.put("MSGID", message.getId());
                item.put("CONVERSATIONID", message.getTimestamp());
                item.put("ISFROM_ME", message.getDirection().ordinal());
                item.put("PARTICIPANT", message.getSessionId());
                item.put("CHATTYPE", message.getChatType().ordinal());
                item.put("GROUPID", message.getThread());
                item.put("MSGBODY", message.toBodyJson());
                item.put("MSGTYPE", message.getMsgType());
                item.put("REMARK", message.getMediaPath());
                item.put("SENDTIME", message.getSortKey());
                item.put("STATUS", message.getStatus().ordinal());
                item.put("FLAG", message.getSendState());

                database.insert("T_IM_MESSAGE", null, item);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the input list itself, not filterList, and only messages whose id is not stored yet
     * get inserted; messages must not be null. Example: input [A, B, C] with A and B stored as
     * sent, A sent, B unsent and C new: A and B are dropped, B's stored FLAG and its in-list send
     * state become 0, and only C is inserted.
     */
    public List<ChatMessage> filterMessages(List<ChatMessage> messages) {
        List<ChatMessage> filterList = new ArrayList<ChatMessage>();
        filterList.addAll(messages);
        ChatMessage message;
        ChatMessage existMsg;
        // Each message costs one findMessageById query, and every lookup runs before the batch
        // insert, so two new input messages sharing an id are both kept.
        for (int i = 0; i < messages.size(); i++) {
            message = messages.get(i);
            existMsg = findMessageById(message.getId());

            if (existMsg != null) {
                if (existMsg.isSent()) {
                    if (message.isSent()) {
                        // 如果DB已存在的消息已发送，此消息也已经发送，则此消息不入库
                        filterList.remove(message);
                    } else {
                        // 如果DB已存在的消息已发送，此消息却没发送，则此消息不入库，并将DB消息更新成未发送
                        filterList.remove(message);
                        existMsg.setSendState(0);
                        updateFlag(existMsg.getId(), existMsg.getSendState()); // 更新成未发送状态
                        messages.get(i).setSendState(0);
                    }
                } else {
                    // 如果DB已存在的消息未发送，此消息无论发送与否，则此消息不入库
                    filterList.remove(message);
                }
            }
        }

        insertMessages(filterList); // 对不存在的消息批量入库

        return messages;
    }

    /**
     * Writes the database directly rather than through ChatProvider, unlike updateStatus and
     * markSendSuccess; nothing changes when no row has the message's id.
     */
    public void updateMessageBody(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("MSGBODY", message.toBodyJson());
        database.update("T_IM_MESSAGE", values, "MSGID = ?", new String[] { message.getId() });
    }

    /**
     * This writes the STATUS column, not FLAG.
     */
    public void updateStatus(String messageId, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status.ordinal());
        contentResolver.update(ChatProvider.MESSAGE_URI, values, "MSGID = ?", new String[]{messageId});
    }

    /**
     * 更新消息的发送标志
     */
    private void updateFlag(String messageId, int sendState) {
        ContentValues values = new ContentValues();
        values.put("FLAG", sendState);
        database.update("T_IM_MESSAGE", values, "MSGID = ?", new String[] { messageId });
    }

    /**
     * The row is matched by replyId rather than message.getId(); a null or empty sort key leaves
     * the stored SENDTIME, and with it the row's place in loadHistory order, unchanged.
     */
    public void markSendSuccess(String replyId, ChatMessage message) {
        String sortKey = message.getSortKey();
        ContentValues values = new ContentValues();
        values.put("STATUS", MessageStatus.SUCCESS.ordinal());
        if(!TextUtils.isEmpty(sortKey)){
            values.put("SENDTIME", message.getSortKey());
        }
        contentResolver.update(ChatProvider.MESSAGE_URI, values, "MSGID = ?", new String[]{replyId});
    }

    public ChatMessage findMessageById(String msgId) {
        String sql = "select * from T_IM_MESSAGE where MSGID = ?";
        // String.valueOf turns a null id into the text "null"; when several rows share the id the
        // loop keeps the last one read, and null is returned when none match.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(msgId) });

        ChatMessage message = null;
        try {
            while (cursor.moveToNext()) {
                message = readMessage(cursor);
            }
        } finally {
            cursor.close();
        }
        return message;
    }

    /**
     * The inner query takes the 20 newest rows below sortkey (or at or below it when
     * isWeakSearch), and the outer query returns them oldest first. Example: sortkey "S", not
     * weak, latest FLAG = 1 time "M": rows with M <= SENDTIME < S, newest 20, in ascending order;
     * a null sortkey gives the newest page.
     */
    public List<ChatMessage> loadHistory(String participantOrGroup, String sortkey, boolean isGroupSession, boolean isWeakSearch) {

        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        // Rows older than the newest FLAG = 1 message of this conversation are left out, and a
        // null value adds no lower bound.
        String minSendTime = getLatestSendTime(participantOrGroup, isGroupSession);

        String sqlOrigin = "select * from T_IM_MESSAGE";

        sqlOrigin += (isGroupSession ? (" where GROUPID = ? and CHATTYPE = " + ChatType.GroupChat.ordinal())
                : (" where PARTICIPANT = ? and CHATTYPE = " + ChatType.Chat.ordinal()));

        String condition = "";
        List<String> args = new ArrayList<String>();
        // Arguments must follow placeholder order: conversation id, then sortkey, then
        // minSendTime.
        args.add(participantOrGroup);

        if (sortkey != null) {
            condition = (isWeakSearch) ? " and SENDTIME <= ?" : " and SENDTIME < ?";
            args.add(sortkey);
        }

        if (minSendTime != null) {
            condition += " and SENDTIME >= ?";
            args.add(minSendTime);
        }

        condition += " order by SENDTIME DESC limit 0,20";

        String sql = "select * from (" + sqlOrigin + condition + ") order by SENDTIME ASC";

        Cursor cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));

        try {
            while (cursor.moveToNext()) {
                messages.add(readMessage(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return messages;
    }

    /**
     * max() yields a single row whose value is null when the conversation has no FLAG = 1 row, and
     * loadHistory then drops its lower bound.
     */
    public String getLatestSendTime(String participantOrGroup, boolean isGroup) {
        String operation = "select max(SENDTIME)";

        String wheresql = " from T_IM_MESSAGE where FLAG = 1";

        String condition = isGroup ? (" and GROUPID = ? and CHATTYPE = " + ChatType.GroupChat.ordinal())
                : " and PARTICIPANT = ? and CHATTYPE = " + ChatType.Chat.ordinal();

        String sql = operation + wheresql + condition;

        Cursor cursor = database.rawQuery(sql, new String[] { participantOrGroup });

        String latestSendTime = null;

        try {
            while (cursor.moveToNext()) {
                latestSendTime = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return latestSendTime;
    }

    /**
     * The cursor must hold every column named here, since getColumnIndex returns -1 for a missing
     * one; MSGBODY is parsed by Gson into a List<BodyElement> using the type MessageListToken
     * captures, and enum columns go back through fromOrdinal.
     */
    public ChatMessage readMessage(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setId(cursor.getString(cursor.getColumnIndex("MSGID")));
        message.setTimestamp(cursor.getInt(cursor.getColumnIndex("CONVERSATIONID")));
        message.setDirection(MessageDirection.fromOrdinal(cursor.getInt(cursor.getColumnIndex("ISFROM_ME"))));
        message.setSessionId(cursor.getString(cursor.getColumnIndex("PARTICIPANT")));
        message.setThread(cursor.getString(cursor.getColumnIndex("GROUPID")));
        message.setBodyList(gson.<List<BodyElement>>fromJson(cursor.getString(cursor.getColumnIndex("MSGBODY")),
                new MessageListToken(this).getType()));
        message.setSortKey(cursor.getString(cursor.getColumnIndex("SENDTIME")));
        message.setMsgType(cursor.getInt(cursor.getColumnIndex("MSGTYPE")));
        message.setSendState(cursor.getInt(cursor.getColumnIndex("FLAG")));
        message.setMediaPath(cursor.getString(cursor.getColumnIndex("REMARK")));
        message.setStatus(MessageStatus.fromOrdinal(cursor.getInt(cursor.getColumnIndex("STATUS"))));

        return message;
    }

}
