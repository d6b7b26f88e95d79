package com.meltador.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrMeltadorProfileActivity;
import com.meltador.android.adapters.MbrContactItemListAdapter;
import com.meltador.android.util.MeltadorConstants;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbr_Meltador_Contacts_Fragment extends Fragment {

	private String TAG = Mbr_Meltador_Contacts_Fragment.class.getSimpleName();

	private ListView lv_meltador_contacts;
	private ListView lv_meltador_search_results;
	
	private List<ContactItemVO> contactsList;
	private List<ContactItemVO> searchList;
	
	private MbrContactItemListAdapter adapter;
	private MbrContactItemListAdapter search_list_adapter;
	
	private ContactItemVO contactItem;
	
	private ArrayList<ContactItemVO> newRequestsList= new ArrayList<ContactItemVO>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		lv_meltador_contacts = (ListView)getActivity().findViewById(R.id.lv_meltador_contacts);
		lv_meltador_search_results = (ListView)getActivity().findViewById(R.id.lv_meltador_search_results);
		
		getMyMeltadorContacts();		
		
	   final RelativeLayout meltador_search_layout = (RelativeLayout)getActivity().findViewById(R.id.meltador_search_layout);
	   final Button btn_findNewMeltador = (Button)getActivity().findViewById(R.id.btn_findNewMeltador);
	   btn_findNewMeltador.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int layoutVisibility = meltador_search_layout.getVisibility();
			if(layoutVisibility == View.VISIBLE){
				//make the layout invisible when we click the button and set the contacts listview visible
				meltador_search_layout.setVisibility(View.INVISIBLE);
				lv_meltador_contacts.setVisibility(View.VISIBLE);
				lv_meltador_search_results.setVisibility(View.INVISIBLE);
				btn_findNewMeltador.setText("Find New MeltaDor");
			}
			else{
				//make the layout visible when we click the button and set the contacts listview invisible
				meltador_search_layout.setVisibility(View.VISIBLE);
				lv_meltador_contacts.setVisibility(View.INVISIBLE);
				btn_findNewMeltador.setText("Close Search");
			}
			
		}
	});
	
	   
	   final EditText et_mobile_or_username = (EditText)getActivity().findViewById(R.id.et_mobile_or_username);
	   ImageButton imgbtn_search_meltador  = (ImageButton)getActivity().findViewById(R.id.imgbtn_search_meltador);
	   imgbtn_search_meltador.setOnClickListener(new View.OnClickListener() {
		   
		   
		@Override
		public void onClick(View v) {
			int layoutVisibility = meltador_search_layout.getVisibility();
			//searching meltador contacts if this layout is visible
			if(layoutVisibility == View.VISIBLE){
				getMeltadorSearchResults(et_mobile_or_username.getText().toString());
			}
			
		}
	});
	   
		FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			sendSMS();
			}
		});
		
	}
	
	
	public void sendSMS(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Join the Fitness Revolution,download MeltaDor NOW !! https://play.google.com/store/apps/details?id=com.meltador.android ");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.invite_friends_using)));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	
		
		return inflater.inflate(R.layout.fragment_mbr_meltador_contacts,
				container, false);
	}
	
private void getMyMeltadorContacts(){
		
		/** stringrequest is used to send a request to webserver and receive plain response as string not jsonarray or json */
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"http://api.example/services/get_member_member_contacts.php",
				/** this listener recieves response as string from server */
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						displayFitmates(response);
					}
				}, 
				/** this listener recieves error information */
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
		int socketTimeout = 60000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(stringRequest);
	}


private void displayFitmates(String jsonResponse) {
	try {
		//Creating a new json object and getting contacts array from it
		JSONObject jsonObject = new JSONObject(jsonResponse);
		//Getting json array from the response
		JSONArray contacts = jsonObject.getJSONArray("contacts");
		contactsList = new ArrayList<>();
		for (int i = 0, size = contacts.length(); i < size; i++) {
//		getting json object from json array
			JSONObject obj = contacts.getJSONObject(i);
			//creating contact object
			contactItem = new ContactItemVO();
			//Retrieving data from json object
			contactItem.setContactId(obj.getString("contact_id"));
			contactItem.setName(obj.getString("name"));
			contactItem.setProfilePic(obj.getString("profile_pic"));
			contactItem.setContactItemType(obj.getString("user_type"));
			//adding the object to list
			contactsList.add(contactItem);
		}
//		Creating adapter object and setting it to list view object
		adapter = new MbrContactItemListAdapter(getActivity(), contactsList,"Mbr_Meltador_Contacts_Fragment");
		lv_meltador_contacts.setAdapter(adapter);

		
		lv_meltador_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				Intent intent = new Intent(getActivity(), MbrMeltadorProfileActivity.class);

				//get the list item at the clicked position
				ContactItemVO item = (ContactItemVO) adapter.getItemAtPosition(position);

				if (item != null) {
					intent.putExtra("profile_screen_title", item.getName());
					intent.putExtra("contact_item_type", "member");
					intent.putExtra("member_id", item.getContactId());
					intent.putExtra("class_name", "MbrHomeScreenActivity");
					intent.putExtra(MeltadorConstants.IS_FRIEND, true);
					intent.putExtra("back_link", "com.meltador.android.activity.membermodule.MbrHomeScreenActivity");
					intent.putExtra("position", 2);

				}
				startActivity(intent);

			}
		});
	} catch (JSONException e) {
	}


}	
	

private void getMeltadorSearchResults(final String mobile_or_username){
	/** stringrequest is used to send a request to webserver and receive plain response as string not jsonarray or json */
	StringRequest stringRequest = new StringRequest(Request.Method.POST,"http://api.example/services/get_member_search_results.php",
			/** this listener recieves response as string from server */
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					displayMeltadorSearchResults(response);
				}
			}, 
			/** this listener recieves error information */
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
				}
			})
	{
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			//passing parameters to web server file for database operations
			params.put("member_id", new PrefManager(getActivity().getApplicationContext()).getUserId());// Logged in member id
			params.put("mobile_or_username",mobile_or_username);
			return params;
		}

	};
	int socketTimeout = 60000;
	RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	stringRequest.setRetryPolicy(policy);
	RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
	requestQueue.add(stringRequest);
}

private void displayMeltadorSearchResults(String jsonResponse){
	try {
		//Creating a new json object and getting contacts array from it
		JSONObject jsonObject = new JSONObject(jsonResponse);
		//Getting json array from the response
		JSONArray contacts = jsonObject.getJSONArray("contacts");
		searchList = new ArrayList<>();
		
		for(int i=0, size = contacts.length(); i<size; i++){
//			getting json object from json array
			JSONObject obj = contacts.getJSONObject(i);
			//creating contact object
			contactItem = new ContactItemVO();
			//Retrieving data from json object
			contactItem.setContactId(obj.getString("contact_id"));
			contactItem.setName(obj.getString("name"));
			contactItem.setProfilePic(obj.getString("profile_pic"));
			contactItem.setContactItemType(obj.getString("user_type"));
			//adding the object to list
			searchList.add(contactItem);
		}
//		Creating adapter object and setting it to list view object
		search_list_adapter = new MbrContactItemListAdapter(getActivity(),searchList,"Mbr_Meltador_Contacts_Fragment");
		lv_meltador_search_results.setAdapter(search_list_adapter);
		lv_meltador_search_results.setVisibility(View.VISIBLE);
		lv_meltador_search_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				Intent intent = new Intent(getActivity(), MbrMeltadorProfileActivity.class);
				
				//get the list item at the clicked position
				ContactItemVO item = (ContactItemVO) adapter.getItemAtPosition(position);
				
				if(item != null){
					intent.putExtra("profile_screen_title", item.getName());
					intent.putExtra("contact_item_type","member");
					intent.putExtra("member_id", item.getContactId());
					intent.putExtra("class_name", "MbrHomeScreenActivity");
					intent.putExtra(MeltadorConstants.IS_FRIEND, false);
					intent.putExtra("back_link", "com.meltador.android.activity.membermodule.MbrHomeScreenActivity");
					intent.putExtra("position", 2);
					
				}
				startActivity(intent);
				
			}
		});
	}
	catch (JSONException e){
	}
}
	
}// end of contact list fragment
