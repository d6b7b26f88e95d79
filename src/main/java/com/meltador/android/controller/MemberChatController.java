/*
 * Looks up one-to-one and group chat histories by handing the context, owner and participant to a
 * single MemberChatBuilder, and keeps each returned list in a field before returning it.
 */
package com.meltador.android.controller;

import android.content.Context;

import com.meltador.android.model.MemberChatBuilder;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.util.ArrayList;

public class MemberChatController {

	/**
	 * Null until getChatHistory runs; each call replaces it.
	 */
	private ArrayList<ChatMessageVO> chatMessagesHistory;
	/**
	 * Works the same way for getGroupChatHistory.
	 */
	private ArrayList<ChatMessageVO> gchatMessagesHistory;
	private MemberChatBuilder chatListBuilder = new MemberChatBuilder();
	
	
	public  ArrayList<ChatMessageVO> getChatHistory(Context context,String appOwner,String chatParticipant){
		
		chatMessagesHistory=this.chatListBuilder.getChatHistoryFromLocal(
				context,appOwner, chatParticipant);
		return chatMessagesHistory;
	}
	
	public  ArrayList<ChatMessageVO> getGroupChatHistory(Context context,String appOwner,String chatParticipant){
		
		gchatMessagesHistory=this.chatListBuilder.getGroupChatHistoryFromLocal(
				context,appOwner, chatParticipant);
		return gchatMessagesHistory;
	}
}
