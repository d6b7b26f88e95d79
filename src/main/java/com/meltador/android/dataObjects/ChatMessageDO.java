package com.meltador.android.dataObjects;

import com.meltador.android.util.MessageStatus;
import com.meltador.android.util.MessageUserType;

/**
 * One chat message as read from the local messages table.
 */
public class ChatMessageDO {
    private String senderName;
    private String senderUsername;
    private String receiverName;
    private String messageContent;
    private String messageId;
    private long messageTime;
    private MessageUserType messageUserType;
    private MessageStatus messageStatus;

    public ChatMessageDO(String senderName, String senderUsername, String receiverName, String messageContent,
                         String messageId, long messageTime, MessageUserType messageUserType, MessageStatus messageStatus) {
        this.senderName = senderName;
        this.senderUsername = senderUsername;
        this.receiverName = receiverName;
        this.messageContent = messageContent;
        this.messageId = messageId;
        this.messageTime = messageTime;
        this.messageUserType = messageUserType;
        this.messageStatus = messageStatus;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public MessageUserType getMessageUserType() {
        return messageUserType;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }
}
