/*
 * Holds one chat-list row as plain fields filled through setters after the no-argument
 * constructor. Nothing is derived or checked here, so the latest message, time and unread count
 * are only as current as the last caller made them.
 */
package com.meltador.android.valueObjects;

/**
 * One row of the chat list: a contact or group, with its latest local message (null when there is
 * none), that message's time in milliseconds and the count of unread messages.
 */
public class ChatListItemVO {
    private String contactId;
    private String name;
    private String profilePic;
    private String itemType;
    private String notificationStatus;
    /**
     * Stays null when never set, which is how a row with no local message looks.
     */
    private String latestMsg;
    /**
     * Stays 0 when never set, as does count below.
     */
    private long timeStamp;
    private int count;

    /**
     * Each field starts at its Java default: null for the strings, 0 for the time and the count.
     */
    public ChatListItemVO() {
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getLatestMsg() {
        return latestMsg;
    }

    public void setLatestMsg(String latestMsg) {
        this.latestMsg = latestMsg;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
