/*
 * Reads a member's one-to-one or group chat history from the local database through DbHelper and
 * turns each ChatMessageDO into a ChatMessageVO. Each VO gets the same sender, receiver, content,
 * id, time, user type and status. Each call creates a new DbHelper and overwrites the builder's
 * list fields, so an instance keeps only its latest result of each kind.
 */
package com.meltador.android.model;

import android.content.Context;

import com.meltador.android.dataObjects.ChatMessageDO;
import com.meltador.android.util.DbHelper;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.util.ArrayList;

public class MemberChatBuilder {

    private static final String TAG = MemberChatBuilder.class.getSimpleName();
    private DbHelper helper;
    private ArrayList<ChatMessageDO> chatHistory,gchatHistory;
    private ArrayList<ChatMessageVO> chatMessages,gchatMessages;

    public ArrayList<ChatMessageVO> getChatHistoryFromLocal(Context context,String userId,String friendId) {

        helper = new DbHelper(context);
        // The output keeps the order DbHelper returns; an empty history gives an empty list, never
        // null.
        chatHistory = helper.getChatHistory(userId,friendId);
        chatMessages = new ArrayList<ChatMessageVO>();
        for(int i=0;i<chatHistory.size();i++){
            ChatMessageDO msgDO = chatHistory.get(i);
            ChatMessageVO messageVO = new ChatMessageVO(msgDO.getSenderName(),msgDO.getSenderUsername(),
                    msgDO.getReceiverName(),msgDO.getMessageContent(),msgDO.getMessageId(),msgDO.getMessageTime(),msgDO.getMessageUserType(),msgDO.getMessageStatus());

            chatMessages.add(messageVO);
        }
        return chatMessages;
    }

    public ArrayList<ChatMessageVO> getGroupChatHistoryFromLocal(Context context,String userId,String grpName) {
        helper = new DbHelper(context);
        // Same conversion as getChatHistoryFromLocal, but the rows are selected by group name
        // instead of by friend id.
        gchatHistory = helper.getGroupChatHistory(userId,grpName);
        gchatMessages = new ArrayList<ChatMessageVO>();
        for(int i=0;i<gchatHistory.size();i++){
            ChatMessageDO msgDO = gchatHistory.get(i);
            ChatMessageVO messageVO = new ChatMessageVO(msgDO.getSenderName(),msgDO.getSenderUsername(),
                    msgDO.getReceiverName(),msgDO.getMessageContent(),msgDO.getMessageId(),msgDO.getMessageTime(),msgDO.getMessageUserType(),msgDO.getMessageStatus());

            gchatMessages.add(messageVO);
        }
        return gchatMessages;
    }
}
