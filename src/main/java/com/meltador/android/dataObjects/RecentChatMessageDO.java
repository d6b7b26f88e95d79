/*
 * Carries one chat participant's latest message text, its time and an unread count as plain
 * mutable fields, filled by setters or by one of two partial constructors.
 */
package com.meltador.android.dataObjects;

public class RecentChatMessageDO {
	
	private String chatParticipantId;
	private String messageContent;
	private long messageTime;
	/**
	 * Package-private and starts at zero, so an object built without a count reports no unread
	 * messages.
	 */
	int unreadMessagesCount = 0;
	
	
	public RecentChatMessageDO() {

		
	}
	
	/**
	 * Message content stays null and the time stays zero; only the id and the count are set.
	 */
	public RecentChatMessageDO(String chatParticipantId,int unreadMessagesCount) {
		
		this.chatParticipantId = chatParticipantId;
		this.unreadMessagesCount = unreadMessagesCount;
	}
	
	/**
	 * The unread count keeps its default of zero.
	 */
	public RecentChatMessageDO(String chatParticipantId,String messageContent,long messageTime) {
		
		this.chatParticipantId = chatParticipantId;
		this.messageContent = messageContent;
		this.messageTime = messageTime;
	}
	
	public String getChatParticipantId() {
		return chatParticipantId;
	}
	
	public void setChatParticipantId(String chatParticipantId) {
		this.chatParticipantId = chatParticipantId;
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
	
	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}
}
