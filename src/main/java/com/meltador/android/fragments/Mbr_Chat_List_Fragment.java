package com.meltador.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrChatActivity;
import com.meltador.android.adapters.MbrChatListAdapter;
import com.meltador.android.dataObjects.RecentChatMessageDO;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ChatListItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbr_Chat_List_Fragment extends Fragment {
	
	
	private ListView lv_chat_list;
	
	private List<ChatListItemVO> chatList;
	private MbrChatListAdapter adapter;
	private ChatListItemVO chatListItemVO;
	
	private static final String TAG = Mbr_Chat_List_Fragment.class.getSimpleName();
	private static final String JSON_URL = "http://api.example/services/get_member_all_contacts_and_groups.php";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public void onStart() {
		
		
		super.onStart();
		
		lv_chat_list = (ListView)getActivity().findViewById(R.id.lv_chat_list);
				
		getRecentChatList();
				
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_mbr_chat_list,
				container, false);
	}
	
	private void getRecentChatList(){
		/** stringrequest is used to send a request to webserver and receive plain response as string not jsonarray or json */
		StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
				/** this listener recieves response as string from server */		
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						displayDetails(response);
					}
				}, 
				/** this listener recieves error information */
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
	Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				//passing parameters to web server file for database operations
				params.put("member_id", new PrefManager(getActivity().getApplicationContext()).getUserId());
				return params;
			}

		};
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(stringRequest);
	}

	

private void displayDetails(String jsonResponse){
	try {
		
		
		
		PrefManager pref = new PrefManager(getActivity().getApplicationContext());
		
		pref.saveKeyGroupIds(jsonResponse.toString());
		
		//Creating a new json object and getting contacts array from it
		JSONObject jsonObject = new JSONObject(jsonResponse);
		//Getting json array from the response
		JSONArray chat_list = jsonObject.getJSONArray("contacts");
		chatList = new ArrayList<>();
		ArrayList<RecentChatMessageDO>recentChatMessagesList = new ArrayList<RecentChatMessageDO>();
		//retrieving recent messages from database
		
		DbHelper dbHelper = new DbHelper(getActivity().getApplicationContext());
		
		recentChatMessagesList = dbHelper.getLastMessages();

		for(int i=0; i<chat_list.length(); i++){
//			getting json object from json array
			JSONObject obj = chat_list.getJSONObject(i);
			//creating chat list item object
			chatListItemVO = new ChatListItemVO();
			//Retrieving data from json object
			chatListItemVO.setContactId(obj.getString("contact_id"));
			chatListItemVO.setName(obj.getString("name"));
			chatListItemVO.setProfilePic(obj.getString("profile_pic"));
			chatListItemVO.setItemType(obj.getString("user_type"));
			chatListItemVO.setNotificationStatus(obj.getString("notification_status"));
			
			// latest message logic goes here
			
			for(int j = 0; j<recentChatMessagesList.size(); j++ ){
				
				//if the message id matches with the id of the participant then get the message and its date and set it to contact item object
				if(obj.getString("contact_id").trim().equalsIgnoreCase(recentChatMessagesList.get(j).getChatParticipantId().trim())){
					
					chatListItemVO.setLatestMsg(recentChatMessagesList.get(j).getMessageContent());
					chatListItemVO.setTimeStamp(recentChatMessagesList.get(j).getMessageTime());
					chatListItemVO.setCount(recentChatMessagesList.get(j).getUnreadMessagesCount());
					
					/** chatList item object is  added to chat_list only when  the contact item type is member*/
					if("member".equalsIgnoreCase(obj.getString("user_type"))){
						
					chatList.add(chatListItemVO);
					lv_chat_list.setLongClickable(true);
					
					lv_chat_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						
						@Override
						public boolean onItemLongClick(AdapterView<?> adapterView, View view,
								final int position, long id) {
							
							 final ChatListItemVO itemVO = (ChatListItemVO)adapterView.getItemAtPosition(position);
							
							PopupMenu popup = new PopupMenu(getActivity(),view);
							//Inflating the Popup using xml file
							popup.getMenuInflater()
							    .inflate(R.menu.delete_chat, popup.getMenu());
							
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							    @Override
							    public boolean onMenuItemClick(MenuItem item) {
							    	boolean itemClicked = true;
							        switch (item.getItemId()) {
									case R.id.delete_chat:
										DbHelper dbHelper = new DbHelper(getActivity());
										//delete conversation from current contact
										dbHelper.deleteConversation(itemVO.getContactId());
										//remove current contact from the list at the current position
										chatList.remove(position);
										//refresh the list after deletion of conversation
										adapter.notifyDataSetChanged();
										break;

									default:
										
										itemClicked = false;
										break;
									}
							       
							        return itemClicked;
							    }
							    
							});
							popup.show();
						    return true;
						}
					});
					}
					break;
				}
			}
			
			/** chatList item object is  added to chat_list when  the contact item type is 
			 * other than member*/
			if(!"member".equalsIgnoreCase(obj.getString("user_type"))){
				
				chatList.add(chatListItemVO);
			}
		}
		
//		Creating adapter object and setting it to list view object
		
		adapter = new MbrChatListAdapter(getActivity(),chatList);
		
		lv_chat_list.setAdapter(adapter);
	
		lv_chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				Intent intent = new Intent(getActivity(),MbrChatActivity.class);
				
				// get the list item at the clicked position
				ChatListItemVO item =(ChatListItemVO) adapter.getItemAtPosition(position);
				
				if(item != null){
					intent.putExtra("chat_screen_title", item.getName());
					intent.putExtra("notification_status",item.getNotificationStatus());
					intent.putExtra("contact_item_type",item.getItemType().toLowerCase());
					intent.putExtra("chat_item_id",item.getContactId().toLowerCase());
					
				}
				startActivity(intent);
				
			}
		});
	} catch (JSONException e) {
		Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
	}
	
}
	
}
