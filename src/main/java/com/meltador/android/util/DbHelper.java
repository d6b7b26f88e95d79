/*
 * Keeps chat messages in a single SQLite table and reads them back for one-to-one threads, group
 * threads, unread counts and a per-conversation list of latest messages. Each row holds sender,
 * receiver, content, id and time, the MessageUserType and MessageStatus names as text, and a
 * chatParticipant id given at insert that groups rows into conversations. Each query or update
 * method opens the database through the helper, runs its statements and closes it before
 * returning. Storage order, set by the integer primary key, is what the readers treat as
 * chronological order and as "latest".
 */
package com.meltador.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltador.android.dataObjects.ChatMessageDO;
import com.meltador.android.dataObjects.RecentChatMessageDO;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.util.ArrayList;
import java.util.HashMap;

public class DbHelper extends SQLiteOpenHelper
{
    private HashMap hashMap;
    public static final String DATABASE_NAME = "Meltador.db";
    public static final String MESSAGES_TABLE_NAME = "messages";
    /**
     * Declared integer primary key, so SQLite fills it on insert with one more than the largest
     * key present; ordering by it follows insertion order, and MAX of it per conversation picks
     * the newest row.
     */
    public static final String MESSAGES_COLUMN_INDEX = "columnIndex";
    public static final String MESSAGES_COLUMN_SENDER_NAME = "senderName";
    public static final String MESSAGES_COLUMN_SENDER_USERNAME = "senderUsername";
    public static final String MESSAGES_COLUMN_RECEIVER_NAME = "receiverName";
    public static final String MESSAGES_COLUMN_MESSAGE_CONTENT = "messageContent";
    public static final String MESSAGES_COLUMN_MESSAGE_ID = "messageId";
    public static final String MESSAGES_COLUMN_MESSAGE_TIME = "messageTime";
    /**
     * Holds SELF or OTHER by name; readers rebuild the enum with valueOf, so any other text here
     * makes them throw.
     */
    public static final String MESSAGES_COLUMN_MESSAGE_USER_TYPE = "messageUserType";
    /**
     * Holds a MessageStatus name; the status updates and unread counts match on this exact text.
     */
    public static final String MESSAGES_COLUMN_MESSAGE_STATUS = "messageStatus";
    /**
     * The conversation id passed to insertMessages; getLastMessages groups by it,
     * deleteConversation deletes by it and messageExists matches on it.
     */
    public static final String MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT = "chatParticipant";


    public DbHelper(Context context)
    {
        // Schema version 1; raising it makes the helper call onUpgrade on existing installs, which
        // discards stored messages.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Columns other than the key have no declared type, so SQLite keeps each value with the
        // type it was given. The UNIQUE clause covers seven columns but not senderUsername or
        // chatParticipant. Under REPLACE, inserting a row equal on all seven deletes the old row
        // and adds the new one under a higher columnIndex, moving it to the end of every ordered
        // read. Rows with NULL in any key column never clash, since SQLite treats NULLs as
        // distinct.
        db.execSQL(
                "create table messages" +
                        "("+MESSAGES_COLUMN_INDEX+" integer primary key, "
                        +MESSAGES_COLUMN_SENDER_NAME+
                        ","+MESSAGES_COLUMN_SENDER_USERNAME+","+MESSAGES_COLUMN_RECEIVER_NAME+","+
                        MESSAGES_COLUMN_MESSAGE_CONTENT+","+
                        MESSAGES_COLUMN_MESSAGE_ID+","+
                        MESSAGES_COLUMN_MESSAGE_TIME+","+MESSAGES_COLUMN_MESSAGE_USER_TYPE+","+
                        MESSAGES_COLUMN_MESSAGE_STATUS+","+
                        MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT+", UNIQUE ("+
                        MESSAGES_COLUMN_SENDER_NAME+              ","  +
                        MESSAGES_COLUMN_RECEIVER_NAME+             ","  +
                        MESSAGES_COLUMN_MESSAGE_CONTENT+        "," +
                        MESSAGES_COLUMN_MESSAGE_ID+              ","   +
                        MESSAGES_COLUMN_MESSAGE_TIME+            ","   +
                        MESSAGES_COLUMN_MESSAGE_USER_TYPE+        "," +
                        MESSAGES_COLUMN_MESSAGE_STATUS+            ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops the table with all its rows before recreating it, so an upgrade keeps no history.
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores one message tagged with the given conversation id; the text String.valueOf makes for
     * user type and status must equal an enum constant name for the readers' valueOf to accept it.
     */
    public boolean insertMessages(ChatMessageVO chatmessage , String chatParticipantId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGES_COLUMN_SENDER_NAME, chatmessage.getSenderName());
        contentValues.put(MESSAGES_COLUMN_SENDER_USERNAME, chatmessage.getSenderUsername());
        contentValues.put(MESSAGES_COLUMN_RECEIVER_NAME, chatmessage.getReceiverName());
        contentValues.put(MESSAGES_COLUMN_MESSAGE_CONTENT, chatmessage.getMessageContent());
        contentValues.put(MESSAGES_COLUMN_MESSAGE_ID, chatmessage.getMessageId());
        contentValues.put(MESSAGES_COLUMN_MESSAGE_TIME, chatmessage.getMessageTime());
        contentValues.put(MESSAGES_COLUMN_MESSAGE_USER_TYPE, String.valueOf(chatmessage.getMessageUserType()));
        contentValues.put(MESSAGES_COLUMN_MESSAGE_STATUS, String.valueOf(chatmessage.getMessageStatus()));
        contentValues.put(MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT, chatParticipantId);
        db.insert("messages", null, contentValues);

        db.close();
        // The row id returned by insert is not read, so callers get true whether or not a row was
        // written.
        return true;
    }

    /**
     * Returns the thread between two ids in storage order. Rows match when the participant sent to
     * the creator and the row is SELF, or the creator sent to the participant and the row is
     * OTHER; with creator "a" and participant "b", rows (b→a, SELF) and (a→b, OTHER) match but
     * (a→b, SELF) does not.
     */
    public ArrayList<ChatMessageDO> getChatHistory(String chatCreatorId, String chatParticipantId) {

        ArrayList<ChatMessageDO> chatHistory = new ArrayList<ChatMessageDO>();
        String selectQuery = "SELECT  * FROM " + MESSAGES_TABLE_NAME + " WHERE (" + MESSAGES_COLUMN_SENDER_NAME + " = ? AND "+MESSAGES_COLUMN_RECEIVER_NAME+" = ? AND "+
                MESSAGES_COLUMN_MESSAGE_USER_TYPE+ " = ? ) OR ("+MESSAGES_COLUMN_SENDER_NAME + " = ? AND "+MESSAGES_COLUMN_RECEIVER_NAME+" = ? AND "+
                MESSAGES_COLUMN_MESSAGE_USER_TYPE+ " = ? ) ORDER BY "+MESSAGES_COLUMN_INDEX+" ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        // The six arguments bind in order to the six placeholders, so their order must follow the
        // WHERE clause.
        Cursor cursor = db.rawQuery(selectQuery, new String[] {chatParticipantId, chatCreatorId, MessageUserType.SELF.name(), chatCreatorId, chatParticipantId, MessageUserType.OTHER.name()});
        // moveToFirst is false on an empty result, so no matching rows yields an empty list, not
        // null.
        if (cursor.moveToFirst() && cursor.getCount()>0) {
            do {
                String senderName = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_SENDER_NAME));
                String senderUsername = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_SENDER_USERNAME));
                String receiverName = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_RECEIVER_NAME));
                String messageContent = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_CONTENT));
                String messageId = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_ID));
                long messageTime = cursor.getLong(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_TIME));
                // valueOf throws IllegalArgumentException for text that is not a constant name,
                // which ends the whole read.
                MessageUserType messageUserType = MessageUserType.valueOf(cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_USER_TYPE)));
                MessageStatus messageStatus = MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_STATUS)));
                ChatMessageDO chatmessage = new ChatMessageDO(senderName, senderUsername, receiverName, messageContent, messageId, messageTime, messageUserType, messageStatus);
                chatHistory.add(chatmessage);
            } while(cursor.moveToNext());

        }
        cursor.close();

        db.close();
        return chatHistory;}

    /**
     * Returns a group thread in storage order: every row sent to the group id as SELF, whoever
     * sent it, plus rows the creator sent to the group as OTHER. With group "g" and creator "a",
     * rows (x→g, SELF) and (a→g, OTHER) match, while (x→g, OTHER) from another sender x does not.
     */
    public ArrayList<ChatMessageDO> getGroupChatHistory(String chatCreatorId, String chatParticipantId) {

        ArrayList<ChatMessageDO> chatHistory = new ArrayList<ChatMessageDO>();
        // columnIndex is not in the select list, yet SQLite can still ORDER BY it; every column
        // read below is listed, so each getColumnIndex lookup finds it.
        String selectQuery = "SELECT "+MESSAGES_COLUMN_SENDER_NAME +"," +
                MESSAGES_COLUMN_SENDER_USERNAME +"," +MESSAGES_COLUMN_RECEIVER_NAME+"," +
                MESSAGES_COLUMN_MESSAGE_CONTENT+ "," +MESSAGES_COLUMN_MESSAGE_ID +"," +
                MESSAGES_COLUMN_MESSAGE_TIME +"," +MESSAGES_COLUMN_MESSAGE_USER_TYPE +"," +
                MESSAGES_COLUMN_MESSAGE_STATUS +" FROM " + MESSAGES_TABLE_NAME + " WHERE ("+MESSAGES_COLUMN_RECEIVER_NAME+
                " = ? AND "+MESSAGES_COLUMN_MESSAGE_USER_TYPE+ " = ? ) OR "+
                "("+MESSAGES_COLUMN_SENDER_NAME + " = ? AND "+MESSAGES_COLUMN_RECEIVER_NAME+" = ? AND "+
                MESSAGES_COLUMN_MESSAGE_USER_TYPE+" = ?)"+
                " ORDER BY "+MESSAGES_COLUMN_INDEX+" ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        // Binds group id and SELF for the first branch, then creator, group id and OTHER for the
        // second.
        Cursor cursor = db.rawQuery(selectQuery, new String[] {chatParticipantId, MessageUserType.SELF.name(), chatCreatorId, chatParticipantId, MessageUserType.OTHER.name()});
        if (cursor.moveToFirst() && cursor.getCount()>0) {
            do {
                String senderName = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_SENDER_NAME));
                String senderUsername = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_SENDER_USERNAME));
                String receiverName = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_RECEIVER_NAME));
                String messageContent = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_CONTENT));
                String messageId = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_ID));
                long messageTime = cursor.getLong(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_TIME));
                MessageUserType messageUserType = MessageUserType.valueOf(cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_USER_TYPE)));
                MessageStatus messageStatus = MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_STATUS)));
                ChatMessageDO chatmessage = new ChatMessageDO(senderName, senderUsername, receiverName, messageContent, messageId, messageTime, messageUserType, messageStatus);
                chatHistory.add(chatmessage);
            } while(cursor.moveToNext());

        }
        cursor.close();

        db.close();
        return chatHistory;}

    /**
     * Returns the messageTime of the most recently stored row naming GroupName as sender or
     * receiver, or 0 when there is none. moveToLast takes the final row in storage order, so with
     * matches at columnIndex 3, 7 and 12 the time of row 12 is returned even if row 7 holds a
     * larger time.
     */
    public long getLastDateTime(String GroupName)
    {
        long DeviceTime;

        String selectQuery = "SELECT * FROM "+MESSAGES_TABLE_NAME+" WHERE "+MESSAGES_COLUMN_SENDER_NAME+" = ? OR "+MESSAGES_COLUMN_RECEIVER_NAME+" = ? ORDER BY "+MESSAGES_COLUMN_INDEX+" ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{GroupName,GroupName});
        if(cursor.getCount()>0)
        {
            cursor.moveToLast();
            DeviceTime = cursor.getLong(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_TIME));

        }

        else
        {
            DeviceTime = 0;
        }
        cursor.close();
        db.close();
        return DeviceTime;

    }

    /**
     * Moves every SELF row at OldStatus that names SenderName as sender or receiver to NewStatus,
     * e.g. RECEIVED to SEEN for one contact, which lowers GetTotalUnreadMessagesCount by that
     * contact's rows. Since status is in the REPLACE unique key, an update that makes a row equal
     * on all seven key columns to another row deletes that other row.
     */
    public boolean updateStatus(String OldStatus, String NewStatus, String SenderName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGES_COLUMN_MESSAGE_STATUS, NewStatus);
        db.update(MESSAGES_TABLE_NAME ,contentValues, MESSAGES_COLUMN_MESSAGE_STATUS+"= ? "+"AND "+MESSAGES_COLUMN_MESSAGE_USER_TYPE+"= ? "+"AND ("+MESSAGES_COLUMN_SENDER_NAME+" = ? OR "+MESSAGES_COLUMN_RECEIVER_NAME+" = ?)", new String[]{OldStatus , MessageUserType.SELF.name(), SenderName, SenderName});
        db.close();
        return true;
    }

    public boolean updateDeliveredStatus(String OldStatus, String NewStatus, String SenderName, String ReceiverName, String MsgId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGES_COLUMN_MESSAGE_STATUS, NewStatus);
        // Narrows to a single message: OTHER rows with the given sender, receiver and id still at
        // OldStatus, so a status that has already moved on is left alone.
        db.update(MESSAGES_TABLE_NAME ,contentValues, MESSAGES_COLUMN_MESSAGE_STATUS+"= ? "+"AND "+MESSAGES_COLUMN_MESSAGE_USER_TYPE+"= ? "+
                "AND "+MESSAGES_COLUMN_SENDER_NAME+" = ? AND "+MESSAGES_COLUMN_RECEIVER_NAME+" = ? AND "+MESSAGES_COLUMN_MESSAGE_ID+" = ? ",
                new String[]{OldStatus , MessageUserType.OTHER.name(), SenderName, ReceiverName, MsgId});
        db.close();
        return true;
    }

    public int GetTotalUnreadMessagesCount() {

        // Only the row count is used; the listed columns are never read.
        String selectQuery = "SELECT "+MESSAGES_COLUMN_SENDER_NAME +"," +
                MESSAGES_COLUMN_RECEIVER_NAME +"," +
                MESSAGES_COLUMN_MESSAGE_CONTENT +"," +MESSAGES_COLUMN_MESSAGE_ID +"," +
                MESSAGES_COLUMN_MESSAGE_TIME +"," +MESSAGES_COLUMN_MESSAGE_USER_TYPE +"," +
                MESSAGES_COLUMN_MESSAGE_STATUS +" FROM " + MESSAGES_TABLE_NAME + " WHERE " +
                MESSAGES_COLUMN_MESSAGE_USER_TYPE + " = ? AND "+MESSAGES_COLUMN_MESSAGE_STATUS +
                " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {MessageUserType.SELF.name(), MessageStatus.RECEIVED.name()});
        int TotalUnreadMessagesCount = cursor.getCount();
        cursor.close();
        db.close();
        return TotalUnreadMessagesCount;
    }

    /**
     * Builds one entry per conversation with its newest message and unread count, using two
     * queries on one open database. The first counts RECEIVED rows per chatParticipant, of either
     * user type; the second takes the row with the largest columnIndex in each chatParticipant
     * group. Rows for "b" at columnIndex 2, 5 and 9, two of them RECEIVED, give one entry with the
     * content and time of row 9 and count 2.
     */
    public ArrayList<RecentChatMessageDO> getLastMessages()
    {
        ArrayList<RecentChatMessageDO> unreadChatMessagesCount = new ArrayList<RecentChatMessageDO>();
        //Start Getting Unread Messages Count
        String selectQuery = "SELECT chatParticipant, COUNT(*) As count "+
                "FROM "+ MESSAGES_TABLE_NAME +" WHERE "+MESSAGES_COLUMN_MESSAGE_STATUS+" = ? "+
                " GROUP BY chatParticipant";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {MessageStatus.RECEIVED.name()});
        if (cursor.moveToFirst() && cursor.getCount()>0) {
            do {
                // The select names the column chatParticipant directly, matching the constant's
                // value, so this lookup finds it.
                String chatParticipant = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                RecentChatMessageDO chatmessage = new RecentChatMessageDO(chatParticipant,count);
                unreadChatMessagesCount.add(chatmessage);
            } while(cursor.moveToNext());
        }
        // The first cursor is closed before the variable is reused; the database stays open for
        // the second query.
        cursor.close();
        //End Getting Unread Messages Count


        ArrayList<RecentChatMessageDO> chatLastMessages = new ArrayList<RecentChatMessageDO>();
        // There is no ORDER BY, so the returned list is in whatever order SQLite yields rows.
        selectQuery = "SELECT "+MESSAGES_COLUMN_MESSAGE_CONTENT+ ","+ MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT +","+ MESSAGES_COLUMN_MESSAGE_TIME +
                " FROM " + MESSAGES_TABLE_NAME + " "+
                "WHERE " + MESSAGES_COLUMN_INDEX + " IN (SELECT MAX("+MESSAGES_COLUMN_INDEX+") FROM "+MESSAGES_TABLE_NAME+" GROUP BY "+MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT+")";
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && cursor.getCount()>0) {
            do {
                String messageContent = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_CONTENT));
                long messageTime = cursor.getLong(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_TIME));
                String messageChatParticipant = cursor.getString(cursor.getColumnIndex(MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT));
                RecentChatMessageDO chatmessage = new RecentChatMessageDO(messageChatParticipant,messageContent,messageTime);
                for(int i=0;i<unreadChatMessagesCount.size();i++)
                {
                    // Linear, case-insensitive match on the id; a conversation with no RECEIVED
                    // rows finds no match and gets no count set on its entry.
                    if(messageChatParticipant.equalsIgnoreCase(unreadChatMessagesCount.get(i).getChatParticipantId()))
                    {
                        chatmessage.setUnreadMessagesCount(unreadChatMessagesCount.get(i).getUnreadMessagesCount());
                        break;
                    }
                }
                chatLastMessages.add(chatmessage);
            } while(cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return chatLastMessages;
    }
    /**
     * Removes every row stored under that conversation id, so its thread, latest-message entry and
     * unread count all disappear.
     */
    public void deleteConversation(String ChatParticipant)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(MESSAGES_TABLE_NAME, MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT+" = ? ", new String[] {ChatParticipant});
        db.close();
    }

    /**
     * True when a row has chatParticipant equal to currentUserName and the same message id and
     * content; sender, receiver, time and status are not compared.
     */
    public boolean messageExists(ChatMessageVO chatMessage , String currentUserName) {
        boolean message_exists;

        String selectQuery = "SELECT * FROM " + MESSAGES_TABLE_NAME + " WHERE "
                + MESSAGES_COLUMN_MESSAGE_CHAT_PARTICIPANT + " = ? AND " + MESSAGES_COLUMN_MESSAGE_ID + " = ? AND "
                + MESSAGES_COLUMN_MESSAGE_CONTENT + " = ? ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{currentUserName, chatMessage.getMessageId(), chatMessage.getMessageContent()});

        int rowCount = cursor.getCount();

        if (rowCount > 0) {
            message_exists = true;
        } else {
            message_exists = false;
        }
        cursor.close();
        db.close();
        return message_exists;
    }


}
