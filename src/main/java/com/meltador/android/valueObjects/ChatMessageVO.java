/*
 * Holds one chat message as a mutable record: sender display name and username, receiver, text, an
 * optional image, a timestamp, an id, the user type and a delivery status. The full constructor
 * fills every field except the image, which only setMessageImage supplies. The id has no plain
 * setter; it comes from the constructor and can then be extended by setMsgID.
 */
package com.meltador.android.valueObjects;

import android.graphics.Bitmap;

import com.meltador.android.util.MessageStatus;
import com.meltador.android.util.MessageUserType;

import java.util.Random;

public class ChatMessageVO {
    private String senderName;
    private String senderUsername;
    private String receiverName;
    private String messageContent;
    /**
     * Left null by both constructors until setMessageImage is called.
     */
    private Bitmap messageImage;
    private long messageTime;
    private String messageId;
    private MessageUserType messageUserType;
    private MessageStatus messageStatus;

    public ChatMessageVO() {
    }


    /**
     * The argument order differs from the field order: messageId comes before messageTime.
     */
    public ChatMessageVO(final String senderName, final String senderUsername, final String receiverName, final String messageContent, final String messageId, final long messageTime, final MessageUserType messageUserType, final MessageStatus messageStatus) {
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

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public MessageUserType getMessageUserType() {
        return messageUserType;
    }

    public void setMessageUserType(MessageUserType messageUserType) {
        this.messageUserType = messageUserType;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * Appends a dash and a random number from 0 to 99 padded to two digits, so "m1" becomes, for
     * example, "m1-07". Each call adds another suffix ("m1-07-53"), and a null id, as after the
     * no-arg constructor, yields "null-" plus the digits.
     */
    public void setMsgID() {
        this.messageId += "-" + String.format("%02d", new Random().nextInt(100));
    }

    public String getMessageId() {
        return messageId;
    }

    public Bitmap getMessageImage() {
        return messageImage;
    }

    public void setMessageImage(Bitmap messageImage) {
        this.messageImage = messageImage;
    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public void setSenderUsername(String senderUsername) {
        this.senderUsername = senderUsername;
    }
}
