/*
 * Lists the contacts whose requests the signed-in member has accepted and opens a profile screen
 * for the one tapped. onCreate checks connectivity and starts getAcceptedReqContactsList, then
 * finds the ListView and attaches the click listener. The POST response goes to
 * displayMeltadorReq, which turns the "accepted_requests" array into ContactItemVO objects and
 * installs a MbrContactItemListAdapter on the list. The tap handler picks a member or a trainer
 * profile activity from each item's type and adds extras that name this screen for back
 * navigation.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrContactItemListAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbrAcceptedReqActivity extends AppCompatActivity {
    private static final String TAG = MbrAcceptedReqActivity.class.getSimpleName();

    private Boolean isInternetPresent;
    private ConnectionDetector cd;

    private ListView lv_accepted_requests;
    /**
     * Rebuilt from scratch on each parsed response, so the list shows only the latest server
     * result.
     */
    private List<ContactItemVO> acceptedRequestsList;
    private MbrContactItemListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_accepted_req);

        //Displaying the back button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // finish() only schedules closing, so the request below is still queued and the list is
        // still set up while offline.
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // The request is queued before lv_accepted_requests is assigned. Volley delivers responses
        // on the main thread, so the callback cannot run until onCreate has returned and the field
        // is set.
        getAcceptedReqContactsList();

        lv_accepted_requests = (ListView)findViewById(R.id.lv_accepted_requests);
        //Implementing the onItemClick Listener for ListView so we can listen when the user clicks...
        // ... on any of the contacts in the list
        lv_accepted_requests.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v,
                                            int position, long arg3) {

                        // This default intent is kept when the type is neither member nor trainer,
                        // so such an item opens the member profile screen without an id or type
                        // extra. A null item also starts it, with no extras at all.
                        Intent intent = new Intent(MbrAcceptedReqActivity.this, MbrMeltadorProfileActivity.class);

                        ContactItemVO item = (ContactItemVO) adapter
                                .getItemAtPosition(position);

                        //Sending the contact details as intent extras to the profile screen
                        if(item != null){
                            // The comparison ignores case, so "Trainer" and "TRAINER" from the
                            // server both count as trainer; a null type would throw when
                            // equalsIgnoreCase is called on it.
                            if(item.getContactItemType().equalsIgnoreCase("member")){
                                intent = new Intent(MbrAcceptedReqActivity.this, MbrMeltadorProfileActivity.class);
                                intent.putExtra("member_id", item.getContactId());
                                intent.putExtra("contact_item_type", "member");

                            }else if(item.getContactItemType().equalsIgnoreCase("trainer")){
                                intent = new Intent(MbrAcceptedReqActivity.this, MbrTrainerProfileActivity.class);
                                intent.putExtra("trainer_id", item.getContactId());
                                intent.putExtra("contact_item_type", "trainer");

                            }

                            // These three extras are added for every non-null item, including one
                            // of unknown type. back_link carries the fully qualified class name of
                            // this screen and class_name its simple name.
                            intent.putExtra("profile_screen_title", item.getName());
                            intent.putExtra("class_name", "MbrAcceptedReqActivity");
                            intent.putExtra("back_link", "com.meltador.android.activity.membermodule.MbrAcceptedReqActivity");
                        }
                        startActivity(intent);
                    }
                });
    }

    /**
     * Starts the home screen without finishing, then returns the superclass result, so this
     * activity remains on the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Redirecting the user to his/her home screen
        Intent intent = new Intent(this, MbrHomeScreenActivity.class);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    //Getting the accepted Meltador requests of the ....
    //... logged in member
    private void getAcceptedReqContactsList() {
        String JSON_URL = "http://webservices.example/MeltadorWebServices/get_member_accepted_friend_requests.php";

        // Sending the data request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayMeltadorReq(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrAcceptedReqActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // retrieving the member's id attached to this mobile
                PrefManager pref=new PrefManager(MbrAcceptedReqActivity.this.getApplicationContext());
                // Read inside getParams, so the id comes from preferences when Volley builds the
                // body, not when the request is queued.
                params.put("member_id", pref.getUserId());

                return params;
            }
        };

        // Timeout of 1 minute
        int socketTimeout = 60000;
        // 60000 ms applies to the first attempt. Under the default retry count and multiplier, a
        // retry waits 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Adding the request to the queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    //Displaying the details onto the GUI
    private void displayMeltadorReq(String jsonResponse) {
        //Creating a ArrayList of ContactsItemVO to hold the details in the form of list
        acceptedRequestsList = new ArrayList<ContactItemVO>();

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // If the array is missing, or any element lacks one of its four keys, the exception
            // skips the adapter step. Items already parsed are discarded, the list keeps its
            // previous adapter (none on first load), and a toast is shown.
            JSONArray acceptedRequests = jsonObject.getJSONArray("accepted_requests");

            //Getting the length of contacts array
            int size = acceptedRequests.length();

            // An empty array gives size 0, so the loop is skipped and an empty adapter is still
            // installed, which clears the list.
            for(int i=0;i<size;i++){
                JSONObject contact = acceptedRequests.getJSONObject(i);

                ContactItemVO contactItem = new ContactItemVO();
                contactItem.setContactId(contact.getString("contact_id"));
                contactItem.setName(contact.getString("name"));
                contactItem.setProfilePic(contact.getString("profile_pic"));
                contactItem.setContactItemType(contact.getString("user_type"));

                acceptedRequestsList.add(contactItem);
            }

            // The third argument is the same screen name that the tap handler sends as class_name.
            adapter = new MbrContactItemListAdapter(this, acceptedRequestsList, "MbrAcceptedReqActivity");
            lv_accepted_requests.setAdapter(adapter);

        }catch (JSONException e){
            Toast.makeText(this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }

    }
}
