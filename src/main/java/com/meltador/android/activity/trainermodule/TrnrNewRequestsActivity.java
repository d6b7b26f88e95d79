/*
 * Shows the trainer's pending friend requests. onCreate checks connectivity, then posts the
 * trainer id to the pending-requests endpoint. displayMeltadorReq parses the response into contact
 * items and binds them to the list through a TrnrContactItemListAdapter. Any menu selection,
 * including the up arrow enabled in onCreate, returns to the trainer home screen.
 */
package com.meltador.android.activity.trainermodule;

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
import com.meltador.android.adapters.TrnrContactItemListAdapter;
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

public class TrnrNewRequestsActivity extends AppCompatActivity
{
    private String TAG = TrnrNewRequestsActivity.class.getSimpleName();

    private ListView lv_newrequests;
    /**
     * Rebuilt on every response before parsing starts, so a failed parse leaves it empty rather
     * than holding old entries.
     */
    private List<ContactItemVO> newRequestsList;
    private TrnrContactItemListAdapter adapter;

    private static final String JSON_URL = "https://api.service.example/MeltadorWebServices/get_trainer_pending_friend_requests.php";

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_new_requests );
        // Shows the up arrow, whose selection onOptionsItemSelected handles like any other item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Checking internet connectivity
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

            //Getting boolean value as true or false depending on the internet connection.
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent == false) {
                //Displaying a new activity with info msg that there is no internet connectivity

                Intent intent = new Intent(this, NoInternetActivity.class);
                startActivity(intent);
                finish();
            }

        // Looked up before the request is queued, so it is set by the time the response arrives.
        lv_newrequests = (ListView)findViewById ( R.id.lv_new_requests );

        getNewReqContactsList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, not only up, starts the home screen; the call to super afterwards decides
        // the returned value.
        Intent intent = new Intent(this,TrnrHomeScreenActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts only the trainer id; on failure a toast is shown and the list stays empty.
     */
    private void getNewReqContactsList()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        displayMeltadorReq(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(TrnrNewRequestsActivity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                return params;
            }
        };

        // 60000 ms per attempt, with Volley's default retry count and backoff multiplier, so a
        // slow server is given far longer than the library's default timeout before an error is
        // reported.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // A fresh queue is created on each call rather than using an application-wide one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void displayMeltadorReq(String jsonResponse)
    {
        newRequestsList = new ArrayList<ContactItemVO>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // Each entry under new_requests must carry contact_id, name, profile_pic and
            // user_type. A missing key throws JSONException, the catch does nothing, and no
            // adapter is set, so the list stays blank.
            JSONArray jsonArray = jsonObject.getJSONArray("new_requests");



            int arraySize = jsonArray.length();

            for(int i =0; i<arraySize;i++)
            {
                JSONObject jsObject = jsonArray.getJSONObject(i);
                ContactItemVO contactItem = new ContactItemVO();
                contactItem.setContactId(jsObject.getString("contact_id"));
                contactItem.setName(jsObject.getString("name"));
                contactItem.setProfilePic(jsObject.getString("profile_pic"));
                contactItem.setContactItemType(jsObject.getString("user_type"));

                newRequestsList.add(contactItem);

            }

            // The adapter receives the list and this activity's name as a string.
            adapter = new TrnrContactItemListAdapter(TrnrNewRequestsActivity.this,newRequestsList,"TrnrNewRequestsActivity");
            lv_newrequests.setAdapter(adapter);

        }
        catch (JSONException e)
        {
        }
    }

}
