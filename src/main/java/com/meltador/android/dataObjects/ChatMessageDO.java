/*
 * Adds no fields or methods to ChatMessageVO; it only gives messages read from storage their own
 * type.
 */
package com.meltador.android.dataObjects;

import com.meltador.android.util.MessageStatus;
import com.meltador.android.util.MessageUserType;
import com.meltador.android.valueObjects.ChatMessageVO;

/**
 * One chat message as read from the local messages table.
 */
public class ChatMessageDO extends ChatMessageVO {

    public ChatMessageDO(String senderName, String senderUsername, String receiverName, String messageContent,
                         String messageId, long messageTime, MessageUserType messageUserType, MessageStatus messageStatus) {
        // All eight values pass to ChatMessageVO in the order they arrive.
        super(senderName, senderUsername, receiverName, messageContent, messageId, messageTime, messageUserType, messageStatus);
    }
}
