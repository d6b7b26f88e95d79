/*
 * Looks up one-to-one and group chat histories by handing the context, owner and participant to a
 * single TrainerChatBuilder, and keeps each returned list in a field before returning it.
 */
package com.meltador.android.controller;

import android.content.Context;

import com.meltador.android.model.TrainerChatBuilder;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.util.ArrayList;

public class TrainerChatController {

	/**
	 * Null until getChatHistory runs; each call replaces it.
	 */
	private ArrayList<ChatMessageVO> chatMessagesHistory;
	/**
	 * Works the same way for getGroupChatHistory.
	 */
	private ArrayList<ChatMessageVO> gchatMessagesHistory;
	private TrainerChatBuilder chatListBuilder = new TrainerChatBuilder();
	
	
	public  ArrayList<ChatMessageVO> getChatHistory(Context context,String appOwner,String chatParticipant){
		
		chatMessagesHistory=chatListBuilder.getChatHistoryFromLocal(
				context,appOwner, chatParticipant);
		return chatMessagesHistory;
	}
	
	public  ArrayList<ChatMessageVO> getGroupChatHistory(Context context,String appOwner,String chatParticipant){
		
		gchatMessagesHistory=chatListBuilder.getGroupChatHistoryFromLocal(
				context,appOwner, chatParticipant);
		return gchatMessagesHistory;
	}
}
