/*
 * Lists a trainer's contacts and groups by posting the trainer id, then merges each returned
 * contact with the last locally stored message for that participant. onStart finds the list view
 * and sends the request each time the fragment starts. The response callback checks that the
 * fragment is still attached, saves the raw response in preferences, builds ChatListItemVO rows
 * and binds them through TrnrChatListAdapter. Tapping a row opens TrnrChatActivity with that row's
 * name, notification status, type and id.
 */
package com.meltador.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.trainermodule.TrnrChatActivity;
import com.meltador.android.adapters.TrnrChatListAdapter;
import com.meltador.android.dataObjects.RecentChatMessageDO;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ChatListItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trnr_Chat_List_Fragment extends Fragment {
    private static final String JSON_URL = "http://services.example/MeltadorWebServices/get_trainer_all_contacts_and_groups.php";
    private static final String TAG = Trnr_Chat_List_Fragment.class.getSimpleName();
    private TrnrChatListAdapter adapter;
    private ListView lv_chat_list;
    /**
     * Replaced on each loop pass, so every list element is a separate object.
     */
    private ChatListItemVO chatListItemVO;
    private List<ChatListItemVO> chatList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onStart(){
        super.onStart();
        // Looked up through the activity; onStart runs after onCreateView, so the inflated layout
        // is attached by now.
        lv_chat_list = (ListView)getActivity().findViewById(R.id.lv_chat_list);
        // The list is fetched again on every start, for example when returning from a chat.
        getRecentChatList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trnr_chat_list, container, false);
    }

    private void getRecentChatList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is dropped.
                if (getActivity() == null) return;
                /* parse through JSON */
                displayDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("trainer_id",new PrefManager(getActivity().getApplicationContext()).getUserId());
                return params;
            }
        };
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
    private void displayDetails(String response) {
        try {
            PrefManager pref = new PrefManager(getActivity().getApplicationContext());
            // The raw response is saved before parsing, so it is kept even if parsing later fails.
            pref.saveKeyGroupIds(response.toString());
            JSONObject jsonObj = new JSONObject(response);
            // looping through All Contacts
            JSONArray contacts = jsonObj.getJSONArray("contacts");
            chatList = new ArrayList<ChatListItemVO>();
            ArrayList<RecentChatMessageDO> recentChatMessagesList = new ArrayList<RecentChatMessageDO>();
            DbHelper dbHelper = new DbHelper(getActivity().getApplicationContext());
            // Replaces the empty list above with the last message of each chat participant from
            // the local database.
            recentChatMessagesList = dbHelper.getLastMessages();
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                chatListItemVO = new ChatListItemVO();
                chatListItemVO.setContactId(c.getString("contact_id"));
                chatListItemVO.setName(c.getString("name"));
                chatListItemVO.setProfilePic(c.getString("profile_pic"));
                chatListItemVO.setItemType(c.getString("user_type"));
                chatListItemVO.setNotificationStatus(c.getString("notification_status"));
                // Linear scan per contact; the first message whose trimmed participant id matches
                // the contact id, ignoring case, wins; a contact with no match keeps no message,
                // time or count.
                for(int j=0;j<recentChatMessagesList.size();j++){
                    if(c.getString("contact_id").trim().equalsIgnoreCase(recentChatMessagesList.get(j).getChatParticipantId().trim())){
                        chatListItemVO.setLatestMsg(recentChatMessagesList.get(j).getMessageContent());
                        chatListItemVO.setTimeStamp(recentChatMessagesList.get(j).getMessageTime());
                        chatListItemVO.setCount(recentChatMessagesList.get(j).getUnreadMessagesCount());
                        break;
                    }
                }
                chatList.add(chatListItemVO);
            }
            // A new adapter is made on each load, and the list view is bound only after every
            // contact has parsed.
            adapter = new TrnrChatListAdapter(getActivity(), chatList);
            lv_chat_list.setAdapter(adapter);
            lv_chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    Intent intent = new Intent(getActivity(), TrnrChatActivity.class);
                    ChatListItemVO obj = (ChatListItemVO) adapter.getItemAtPosition(position);

                    // A null row still opens the chat screen, but with no extras.
                    if (obj != null) {
                        intent.putExtra("chat_screen_title", obj.getName());
                        intent.putExtra("notification_status", obj.getNotificationStatus());
                        // Type and id are lower-cased before they are handed to the chat screen.
                        intent.putExtra("contact_item_type", obj.getItemType().toLowerCase());
                        intent.putExtra("chat_item_id", obj.getContactId().toLowerCase());
                    }
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            // A malformed response is ignored.
        }
    }
}
