/*
 * Runs a trainer search for the signed-in member and lists the matches, each of which opens that
 * trainer's profile. onCreate reads latitude, longitude, an area-of-expertise id and a
 * mobile-or-name term from the launching intent and keeps them in fields. It then POSTs them, and
 * displayTrainerSearchResults turns the reply's "contacts" array into list items. The same four
 * values are put on the profile screen's intent, so that screen can start this one again with the
 * same search. Any menu item, Up included, returns to the home screen at position 3.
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

public class MbrTrnrSearchResultsActivity extends AppCompatActivity
{
    private static final String TAG = MbrTrnrSearchResultsActivity.class.getSimpleName();
    private Boolean isInternetPresent;
    private ConnectionDetector cd;
    private MbrContactItemListAdapter searchAdapter;
    private ListView lv_trainer_search_results;
    private ContactItemVO trainerContact;
    /**
     * Rebuilt from scratch for each parsed reply and handed to the adapter.
     */
    private List<ContactItemVO> trainerSearchResults;
    private String latitude;
    private String longitude;
    /**
     * Kept with package access. It is 0 when the extra is absent and is sent to the server as
     * text.
     */
    int area_of_expertise_id;
    private String mobile_or_name;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_trnr_search_results);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Checking Intenet Connection */
        cd = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            Intent intent = new Intent(this,NoInternetActivity.class);
            this.startActivity(intent);
            finish();
        }

        latitude= this.getIntent().getStringExtra("latitude");
        longitude= this.getIntent().getStringExtra("longitude");
        // getIntExtra falls back to 0. The profile screen writes this extra back as an int, so the
        // type matches on return.
        area_of_expertise_id= this.getIntent().getIntExtra("area_of_expertise_id",0);
        mobile_or_name= this.getIntent().getStringExtra("mobile_or_name");

        lv_trainer_search_results=(ListView) findViewById(R.id.lv_trainer_search_results);

        // The fields are set before this call because the click listener later copies them onto
        // the profile intent.
        this.getTrainerSearchResults(this.latitude,this.longitude,this.area_of_expertise_id,this.mobile_or_name);
    }

    /**
     * Method to handle Menu Options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        // The item is never inspected, so every item opens the home screen at position 3.
        intent=new Intent(this, MbrHomeScreenActivity.class);
        intent.putExtra("position",3);
        this.startActivity(intent);

        // The superclass is still called after navigating, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /*
     *  This method for getting the search results based on search parameters
     *
     *  */
    private void getTrainerSearchResults(final String latitude,final String longitude,final int area_of_expertise_id,final String mobile_or_name) {

        //JSON Link
        final String JSON_URL = "https://api.fitness-backend.example/MeltadorWebServices/get_trainer_search_results.php";

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayTrainerSearchResults(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrTrnrSearchResultsActivity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(MbrTrnrSearchResultsActivity.this.getApplicationContext()).getUserId());
                params.put("latitude",latitude);
                params.put("longitude",longitude);
                // The int is sent as decimal text, so 0 becomes "0".
                params.put("area_of_expertise_id", Integer.toString(area_of_expertise_id));
                params.put("mobile_or_name",mobile_or_name);
                return params;
            }
        };
        //creating a request queue
        int socketTimeout = 60000;// 60 seconds
        // Each try waits up to 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Each search builds its own Volley queue, while the profile screen adds its requests to
        // the app-wide queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /*
    *  This Method to display the list of listView contacts
    * */
    private void displayTrainerSearchResults(String jsonResponse)
    {
        JSONObject jsonResult;
        String JSON_NODE = "contacts";
        JSONArray trainerSearchResultsArray;
        JSONObject trainerSearchResultsJSON;

        try {
            jsonResult = new JSONObject(jsonResponse);
            // A missing "contacts" array, or a missing field in any entry, throws a JSONException,
            // so no list is shown and a toast appears. An empty array gives an empty list.
            trainerSearchResultsArray = jsonResult.getJSONArray(JSON_NODE);
            trainerSearchResults = new ArrayList<>();

            int size = trainerSearchResultsArray.length();

            for (int i = 0; i < size; i++)
            {
                trainerSearchResultsJSON = trainerSearchResultsArray.getJSONObject(i);
                // A new item is built on each pass. trainerContact ends up holding the last entry.
                trainerContact = new ContactItemVO();

                trainerContact.setContactId(trainerSearchResultsJSON.getString("contact_id"));
                trainerContact.setName(trainerSearchResultsJSON.getString("name"));
                trainerContact.setProfilePic(trainerSearchResultsJSON.getString("profile_pic"));
                trainerContact.setContactItemType(trainerSearchResultsJSON.getString("user_type"));
                trainerSearchResults.add(trainerContact);
            }
            searchAdapter = new MbrContactItemListAdapter(this, trainerSearchResults,"Mbr_Find_Trainer_Fragment");
            lv_trainer_search_results.setAdapter(searchAdapter);
            lv_trainer_search_results.setVisibility(View.VISIBLE);

            // ListView Item Click Listener
            lv_trainer_search_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent;
                    ContactItemVO itemVO;

                    intent = new Intent(MbrTrnrSearchResultsActivity.this, MbrTrainerProfileActivity.class);
                    // The clicked row's item comes from the adapter. If it is null the profile
                    // screen still opens, but with none of the extras below.
                    itemVO = (ContactItemVO) parent.getItemAtPosition(position);

                    if (itemVO != null) {
                        intent.putExtra("profile_screen_title", itemVO.getName());
                        intent.putExtra("contact_item_type", "trainer");
                        intent.putExtra("trainer_id", itemVO.getContactId());
                        // class_name selects the profile screen's menu and its back handling.
                        // back_link must be this class's full name so that Class.forName can
                        // resolve it there.
                        intent.putExtra("class_name", "MbrTrnrSearchResultsActivity");
                        intent.putExtra("back_link", "com.meltador.android.activity.membermodule.MbrTrnrSearchResultsActivity");
                        // The search inputs travel with the intent so the profile screen can
                        // rebuild this same search on the way back.
                        intent.putExtra("latitude",MbrTrnrSearchResultsActivity.this.latitude);
                        intent.putExtra("longitude",MbrTrnrSearchResultsActivity.this.longitude);
                        intent.putExtra("area_of_expertise_id",MbrTrnrSearchResultsActivity.this.area_of_expertise_id);
                        intent.putExtra("mobile_or_name",MbrTrnrSearchResultsActivity.this.mobile_or_name);
                    }
                    MbrTrnrSearchResultsActivity.this.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            Toast.makeText(MbrTrnrSearchResultsActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }
}
