/*
 * Shows the signed-in member's pending friend requests. On start it checks connectivity and posts
 * the member id from PrefManager to the pending-requests endpoint. The "new_requests" array in the
 * reply becomes ContactItemVO rows, which are bound to the list through MbrContactItemListAdapter.
 * Request and parse failures both show the same retry toast.
 */
package com.meltador.android.activity.membermodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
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
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrContactItemListAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbrNewRequestsActivity extends AppCompatActivity {
    private static final String TAG = MbrNewRequestsActivity.class.getSimpleName();
    /**
     * Only read by hidePDialog, which null-checks it, so onDestroy is fine when no dialog was ever
     * shown.
     */
    private ProgressDialog pDialog;
    private List<ContactItemVO> newRequestsList;
    private MbrContactItemListAdapter adapter;
    private ListView lv_newrequests;
    private static final String JSON_URL = "http://backend.example/MeltadorWebServices/get_member_pending_friend_requests.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_requests);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // check for Internet status
        Boolean isInternetPresent = cd.isConnectingToInternet();
        //if no Internet connection, open the no-internet page
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        lv_newrequests = (ListView)findViewById(R.id.lv_new_requests);
        getNewReqContactsList();
    }

    /**
     * Every menu item, not only Up, first launches the home screen and then passes the item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent=new Intent(MbrNewRequestsActivity.this,MbrHomeScreenActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Nulling the field after dismiss makes repeated calls harmless.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private void getNewReqContactsList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //displaying the response on screen
                        displayMeltadorReq(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrNewRequestsActivity.this,"Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams(){

                //Adding the parameters to the request
                Map<String,String> params=new HashMap<String,String>();
                params.put("member_id",new PrefManager(getApplicationContext()).getUserId());
                return params;
            }

        };
        // Raises the per-attempt timeout to 60000 ms, a full minute. Volley's default retry count
        // and backoff multiplier still apply, so a slow server can take more than one such attempt
        // before the error listener runs.
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * The list is created before parsing, so a JSONException leaves it empty and leaves the
     * ListView without an adapter.
     */
    public void displayMeltadorReq(String response) {
        newRequestsList = new ArrayList<ContactItemVO>();
        try {
            //parsing the JSON response
            JSONObject jsonobject = new JSONObject(response);
            // Each entry must carry contact_id, name, profile_pic and user_type; any missing key
            // aborts the whole list and falls to the toast.
            JSONArray jsonarray = jsonobject.getJSONArray("new_requests");
            ContactItemVO contact;

            for(int i = 0; i < jsonarray.length(); i++) {
                JSONObject jObj = jsonarray.getJSONObject(i);
                contact = new ContactItemVO();
                contact.setContactId(jObj.getString("contact_id"));
                contact.setName(jObj.getString("name"));
                contact.setProfilePic(jObj.getString("profile_pic"));
                contact.setContactItemType(jObj.getString("user_type"));
                newRequestsList.add(contact);
            }

            adapter = new MbrContactItemListAdapter(this, newRequestsList,"MbrNewRequestsActivity");
            lv_newrequests.setAdapter(adapter);

        } catch (JSONException e) {
            Toast.makeText(MbrNewRequestsActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }
}
