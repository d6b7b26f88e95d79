package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.RecyclerViewAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.MeltadorConstants;
import com.meltador.android.util.MeltadorUtil;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MbrMeltadorProfileActivity extends AppCompatActivity {

    private static final String TAG = MbrMeltadorProfileActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String relationshipStatus;
    private ImageLoader imgLoader;
    private NetworkImageView image;
    private String image_url;
    private int loader;
    private String notificationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_meltador_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        //check if connected to internet
        ConnectionDetector cd = new ConnectionDetector(this.getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if(!isInternetPresent){
            //redirect to No Internet Activity
            Intent intent = new Intent(MbrMeltadorProfileActivity.this,NoInternetActivity.class);
            startActivity(intent);
            this.finish();
        }
        //Set the title
        setTitle(getIntent().getStringExtra("profile_screen_title"));
        //Call GetMemberDetails method
        getMemberProfileDetails();
        loader = R.drawable.member_default;
        //Declare the Network Image View
        image = (NetworkImageView) findViewById(R.id.img_displaypic);
        //Display the default member picture until the profile details arrive
        image_url = "http://meltador-api.example/MeltadorWebServices/images/default_images/MemberDefault.png";
        imgLoader = CustomVolleyRequestQueue.getInstance(this.getApplicationContext())
                .getImageLoader();
        imgLoader.get(image_url, ImageLoader.getImageListener(image,
                loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        //Assign the RecyclerView to the view object
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);
        //Set the Size fixed
        mRecyclerView.setHasFixedSize(true);
        //Set the layout manager to linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String className = getIntent().getStringExtra("class_name");
        switch(className) {
            case "MbrNewRequestsActivity":
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.new_request_menu_options, menu);
                break;
            case "MbrAcceptedReqActivity":
            case "MbrChatActivity":
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.accepted_meltador_menu_options, menu);
                break;
            case "MbrHomeScreenActivity":
                boolean isFriend = getIntent().getBooleanExtra(MeltadorConstants.IS_FRIEND,false);
                if(isFriend) {
                    getMenuInflater().inflate(R.menu.accepted_meltador_menu_options, menu);
                }
                else{
                    getMenuInflater().inflate(R.menu.send_request_menu_option, menu);
                }
        }
        return true;
    }

    private enum relationship{
        FRIENDS,
        UNKNOWN,
        BLOCKED
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        String backLink = getIntent().getStringExtra("back_link");
        int id = item.getItemId();
        String className = getIntent().getStringExtra("class_name");
        Intent intent ;
        switch(className) {
            case "MbrNewRequestsActivity":
                switch (id) {
                    case R.id.action_accept:
                        //Send the profile id & item id to the logged in userId to mapping service
                        friendRequestResponse(getIntent().getStringExtra("member_id"), "https://meltador-api.example/MeltadorWebServices/add_member_member_contact.php");
                        break;
                    case R.id.action_reject:
                        //Send the profile id & item id to the logged in userId to mapping service
                        friendRequestResponse(getIntent().getStringExtra("member_id"), "https://meltador-api.example/MeltadorWebServices/delete_member_member_friend_request.php");
                        break;
                    default:
                        //redirect back to the new requests screen
                        intent = new Intent(this,MbrNewRequestsActivity.class);
                        startActivity(intent);
                }
                break;
            case "MbrAcceptedReqActivity":
            case "MbrChatActivity":
                switch (id) {
                    case R.id.action_chat:
                        intent = new Intent(this, MbrChatActivity.class);
                        //Send title
                        intent.putExtra("chat_screen_title", getIntent().getStringExtra("profile_screen_title"));
                        //Send the chat item type
                        intent.putExtra("contact_item_type", getIntent().getStringExtra("contact_item_type"));
                        //Send the chat item id to the chat screen
                        intent.putExtra("chat_item_id", getIntent().getStringExtra("member_id"));
                        //Send the Notification Setting value
                        intent.putExtra("notification_status", notificationStatus);
                        startActivity(intent);
                        break;
                    case R.id.action_unfriend:
                        //Send the profile id & item id to the logged in userId to mapping service
                        unFriend("No");
                        break;
                    case R.id.action_block:
                        unFriend("Yes");
                        break;
                    default:
                        //redirect back to the calling screen
                        try {
                            intent = new Intent(this, Class.forName(backLink));
                            //Send title
                            intent.putExtra("chat_screen_title", getIntent().getStringExtra("profile_screen_title"));
                            //Send the chat item type
                            intent.putExtra("contact_item_type", getIntent().getStringExtra("contact_item_type"));
                            //Send the chat item id to the chat screen
                            intent.putExtra("chat_item_id", getIntent().getStringExtra("member_id"));
                            //Send the Notification Setting value
                            intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                        } catch (ClassNotFoundException e) {
                            intent = new Intent(this, MbrHomeScreenActivity.class);
                            intent.putExtra("position", 2);
                        }
                        startActivity(intent);
                }
                break;
            case "MbrHomeScreenActivity":
                boolean isFriend = getIntent().getBooleanExtra(MeltadorConstants.IS_FRIEND,false);
                if(isFriend) {
                    switch (id) {
                        case R.id.action_chat:
                            intent = new Intent(this, MbrChatActivity.class);
                            //Send title
                            intent.putExtra("chat_screen_title", getIntent().getStringExtra("profile_screen_title"));
                            //Send the chat item type
                            intent.putExtra("contact_item_type", getIntent().getStringExtra("contact_item_type"));
                            //Send the chat item id to the chat screen
                            intent.putExtra("chat_item_id", getIntent().getStringExtra("member_id"));
                            //Send the Notification Setting value
                            intent.putExtra("notification_status", notificationStatus);
                            startActivity(intent);
                            break;
                        case R.id.action_unfriend:
                            //Send the profile id & item id to the logged in userId to mapping service
                            unFriend("No");
                            break;
                        case R.id.action_block:
                            unFriend("Yes");
                            break;
                        default:
                            //redirect to main screen
                            intent = new Intent(this, MbrHomeScreenActivity.class);
                            intent.putExtra("position", 2);
                            startActivity(intent);
                    }
                }
                else {
                    switch (id) {
                        case R.id.action_block:
                            unFriend("Yes");
                            break;
                        case R.id.action_sendrequest:
                            //Call sendFriendRequest method
                            sendFriendRequest(getIntent().getStringExtra("member_id"));
                            break;
                        default:
                            //redirect to main screen
                            intent = new Intent(this, MbrHomeScreenActivity.class);
                            intent.putExtra("position",2);
                            startActivity(intent);
                    }
                }
                break;
            default:
                itemSelected = false;
        }
        return itemSelected;
    }

    private void getMemberProfileDetails() {
        //JSON URL
        String JSON_URL = "https://meltador-api.example/MeltadorWebServices/get_member_meltador_profile.php";
        //Pass the member details page request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>(){
                    public void onResponse(String response){
                        //Call parseJSON Response as we get valid response from the server
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(MbrMeltadorProfileActivity.this,"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }
        ){
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                PrefManager pref = new PrefManager(getApplicationContext());
                // Send the Member ID and contact Member Id
                params.put("contact_id_1", pref.getUserId());
                params.put("contact_id_2",getIntent().getStringExtra("member_id"));
                return params;
            }
        };
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    private void displayDetails(String jsonResponse) {
        try{
            JSONObject memberProfile = new JSONObject(jsonResponse).getJSONObject("member_profile");

            //Creating the Profile items ArrayList
            ArrayList<ProfileItemVO> results = new ArrayList<ProfileItemVO>();
            relationshipStatus = memberProfile.getString("relationship");
            notificationStatus = memberProfile.getString("notification_status");
            if(!relationship.BLOCKED.toString().equalsIgnoreCase(relationshipStatus) && !relationship.UNKNOWN.toString().equalsIgnoreCase(relationshipStatus)) {
                //Display the member's profile picture
                if (("PUBLIC".equalsIgnoreCase(memberProfile.getString("profile_pic_v")) || "FITMATES".equalsIgnoreCase(memberProfile.getString("profile_pic_v"))) && !"null".equals(memberProfile.getString("profile_pic"))) {
                    image_url = memberProfile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image,
                            loader, android.R.drawable.ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("member_name_v")) || "FITMATES".equalsIgnoreCase(memberProfile.getString("member_name_v"))) {
                    ProfileItemVO nameItem = new ProfileItemVO("Name", memberProfile.getString("first_name") + " " + memberProfile.getString("last_name"));
                    results.add(nameItem);
                }
                //Adding the age item to profile items
                ProfileItemVO ageItem = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(memberProfile.getString("dob")));
                results.add(ageItem);
                //Adding the gender item to profile items
                ProfileItemVO genderItem = new ProfileItemVO("Gender", memberProfile.getString("gender"));
                results.add(genderItem);

                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("fitness_interest_v")) || "FITMATES".equalsIgnoreCase(memberProfile.getString("fitness_interest_v"))) {
                    //Adding the fitness interests item to profile items
                    ProfileItemVO fitnessItem = new ProfileItemVO("Fitness Interests", memberProfile.getString("fitness_category_type"));
                    results.add(fitnessItem);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("health_concerns_v")) || "FITMATES".equalsIgnoreCase(memberProfile.getString("health_concerns_v"))) {
                    //Adding the health concerns item to profile items
                    ProfileItemVO healthItem = new ProfileItemVO("Health Concerns", memberProfile.getString("health_concerns"));
                    results.add(healthItem);
                }
                //Adding the location item to profile items
                ProfileItemVO locationItem = new ProfileItemVO("Location", memberProfile.getString("area") + ", " + memberProfile.getString("city") + ", " + memberProfile.getString("country"));
                results.add(locationItem);
                if (("PUBLIC".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))) || "FITMATES".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))) {
                    //adding the mobile number item to profile items
                    ProfileItemVO mobileItem = new ProfileItemVO("Mobile", memberProfile.getString("mobile_number"));
                    results.add(mobileItem);
                }
            }else {
                //Display the member's profile picture
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("profile_pic_v")) && !"null".equals(memberProfile.getString("profile_pic"))) {
                    image_url = memberProfile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image,
                            loader, android.R.drawable.ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("member_name_v"))) {
                    ProfileItemVO nameItem = new ProfileItemVO("Name", memberProfile.getString("first_name") + " " + memberProfile.getString("last_name"));
                    results.add(nameItem);
                }
                //Adding the age item to profile items
                ProfileItemVO ageItem = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(memberProfile.getString("dob")));
                results.add(ageItem);
                //Adding the gender item to profile items
                ProfileItemVO genderItem = new ProfileItemVO("Gender", memberProfile.getString("gender"));
                results.add(genderItem);

                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("fitness_interest_v"))) {
                    //Adding the fitness interests item to profile items
                    ProfileItemVO fitnessItem = new ProfileItemVO("Fitness Interests", memberProfile.getString("fitness_category_type"));
                    results.add(fitnessItem);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("health_concerns_v"))) {
                    //Adding the health concerns item to profile items
                    ProfileItemVO healthItem = new ProfileItemVO("Health Concerns", memberProfile.getString("health_concerns"));
                    results.add(healthItem);
                }
                //Adding the location item to profile items
                ProfileItemVO locationItem = new ProfileItemVO("Location", memberProfile.getString("area") + ", " + memberProfile.getString("city") + ", " + memberProfile.getString("country"));
                results.add(locationItem);
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))) {
                    //adding the mobile number item to profile items
                    ProfileItemVO mobileItem = new ProfileItemVO("Mobile", memberProfile.getString("mobile_number"));
                    results.add(mobileItem);
                }
            }

            //Creating a RecyclerView Adapter Object
            mAdapter = new RecyclerViewAdapter(results);
            //Setting the Adapter
            mRecyclerView.setAdapter(mAdapter);
        }
        catch (JSONException e) {
            Toast.makeText(this,"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }

    private void friendRequestResponse(final String senderId,String jsonUrl) {
        //Pass the friend request response to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST,jsonUrl,
                new Response.Listener<String>(){
                    public void onResponse(String response){
                        // Launch main screen
                        Intent intent = new Intent(MbrMeltadorProfileActivity.this, MbrHomeScreenActivity.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(MbrMeltadorProfileActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ){
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                PrefManager pref = new PrefManager(getApplicationContext());
                // Send the sender and receiver member ids to the server
                params.put("sender_member_id", senderId);
                params.put("receiver_member_id", pref.getUserId());
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    private void sendFriendRequest(final String receiverId) {
        //Pass the friend request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://meltador-api.example/MeltadorWebServices/add_member_member_friend_request.php",
                new Response.Listener<String>(){
                    public void onResponse(String response){
                        // Launch main screen
                        Intent intent = new Intent(MbrMeltadorProfileActivity.this, MbrHomeScreenActivity.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(MbrMeltadorProfileActivity.this,"Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }
        ){
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                PrefManager pref = new PrefManager(getApplicationContext());
                // Send the sender and receiver member ids to the server
                params.put("sender_member_id", pref.getUserId());
                params.put("receiver_member_id",receiverId);
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    private void unFriend(String block){
        //JSON URL
        String JSON_URL;
        if(block.equalsIgnoreCase("Yes"))
            JSON_URL = "https://meltador-api.example/MeltadorWebServices/block_member_member_contact.php";
        else
            JSON_URL = "https://meltador-api.example/MeltadorWebServices/delete_member_member_contact.php";
        //Pass the unfriend / block request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>(){
                    public void onResponse(String response){
                        // Launch main screen
                        Intent intent = new Intent(MbrMeltadorProfileActivity.this, MbrHomeScreenActivity.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(MbrMeltadorProfileActivity.this,"Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }
        ){
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                PrefManager pref = new PrefManager(getApplicationContext());
                // Send the member id and contact id to the server
                params.put("member_id", pref.getUserId());
                params.put("contact_id",getIntent().getStringExtra("member_id"));
                if(relationship.FRIENDS.toString().equalsIgnoreCase(relationshipStatus))
                    params.put("is_friend","Yes");

                return params;
            }
        };
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
}
