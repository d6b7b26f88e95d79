/*
 * Shows the title, description and picture of a default group for the signed-in member. onCreate
 * checks connectivity, binds the views and calls getGroupDetails, which POSTs the member id and
 * the "default_group_type" extra. The response goes to displayDetails, which parses a
 * "default_group_info" object, fills the two text views and loads the picture through the shared
 * Volley image loader. The up button rebuilds a chat screen intent from the extras this activity
 * was started with.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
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
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultGroupInfoActivity extends AppCompatActivity {

    private static final String TAG = DefaultGroupInfoActivity.class.getSimpleName();

    private Boolean isInternetPresent;
    private ConnectionDetector cd;

    TextView groupTitle;
    TextView groupDescription;
    NetworkImageView displayImage;
    ImageLoader imgLoader;
    /**
     * Drawable resource id shown while the group picture loads; it is set in onCreate, before any
     * response can arrive.
     */
    int loader;
    /**
     * Picture URL from the last parsed response; stays null until displayDetails succeeds.
     */
    String image_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_group_info);

        //Displaying the back button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Checking Internet Connectivity
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // finish() only schedules closing, so onCreate carries on: the views are still bound and
        // getGroupDetails still queues its request while offline.
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // Setting the Group Title name as the activity Title
        setTitle(getIntent().getStringExtra("group_info_screen_title"));

        groupTitle=(TextView)findViewById(R.id.tv_group_title);
        groupDescription=(TextView)findViewById(R.id.tv_description_content);

        loader=R.drawable.group_default;

        displayImage=(NetworkImageView)findViewById(R.id.img_group_dp);
        imgLoader= CustomVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();

        getGroupDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Redirecting the user to his/her chat screen
        Intent intent = new Intent(this, MbrChatActivity.class);
        // Hands back the extras this screen was opened with. group_info_screen_title is renamed to
        // chat_screen_title, and default_group_type to contact_item_type.
        intent.putExtra("chat_item_id", getIntent().getStringExtra("chat_item_id"));
        intent.putExtra("chat_screen_title", getIntent().getStringExtra("group_info_screen_title"));
        intent.putExtra("contact_item_type", getIntent().getStringExtra("default_group_type"));
        intent.putExtra("notification_status",getIntent().getStringExtra("notification_status"));
        startActivity(intent);

        // Every options item ends up here, and this activity is not finished, so it stays on the
        // back stack beneath the chat screen.
        return true;
    }

    //Getting and displaying the default group details from the server ....
    //... for the logged in member
    private void getGroupDetails() {
        String JSON_URL = "http://webservices.example/MeltadorWebServices/get_default_group_info.php";

        // Sending the data request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(DefaultGroupInfoActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the member id and
                // group type are read at send time rather than when the request is queued.
                PrefManager pref=new PrefManager(DefaultGroupInfoActivity.this.getApplicationContext());
                params.put("member_id", pref.getUserId());
                params.put("group_type", DefaultGroupInfoActivity.this.getIntent().getStringExtra("default_group_type"));

                return params;
            }
        };

        // Timeout of 1 minute
        int socketTimeout = 60000;
        // 60000 ms is the timeout of the first attempt. The default retry count and backoff
        // multiplier still apply: with one retry and a multiplier of 1, the retry gets 60000 +
        // 60000 × 1 = 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Adding the request to the queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    //Displaying the details onto the GUI
    private void displayDetails(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // A missing "default_group_info" object, or a missing one of its three string keys,
            // throws JSONException and shows the same toast as a network error. Fields set before
            // the failing key keep their new values; for example, the title stays filled if only
            // the description is absent.
            JSONObject default_group_info = jsonObject.getJSONObject("default_group_info");

            image_url = default_group_info.getString("group_pic");
            groupTitle.setText(default_group_info.getString("group_title"));
            groupDescription.setText(default_group_info.getString("group_description"));

            // setting display image
            imgLoader.get(image_url, ImageLoader.getImageListener(displayImage,
                    loader, android.R.drawable.ic_dialog_alert));

            // The imgLoader.get call above attaches a listener that shows loader until the picture
            // arrives and the system alert icon on error. setImageUrl then also gives the same URL
            // to the NetworkImageView, which loads it through the same ImageLoader.
            displayImage.setImageUrl(image_url, imgLoader);
        }catch (JSONException e){
            Toast.makeText(this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }

    }
}
