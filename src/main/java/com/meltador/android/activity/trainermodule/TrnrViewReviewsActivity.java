/*
 * Lists the reviews of the signed-in trainer. It posts the user id stored in PrefManager to the
 * reviews service with Volley, turns each element of the reply's "trainer_reviews" array into a
 * string, and shows those strings in a ListView through MbrViewTrnrReviewsListAdapter. A
 * connectivity check at startup sends the user to NoInternetActivity, and any menu item, including
 * Up, opens the home screen.
 */
package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrViewTrnrReviewsListAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrnrViewReviewsActivity extends AppCompatActivity {

    private ListView lv_reviews;
    private ArrayList<String> reviews;
    private MbrViewTrnrReviewsListAdapter adapter;

    private static final String TAG = TrnrViewReviewsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_view_reviews);
        // The Up arrow is handled by onOptionsItemSelected, which opens the home screen rather
        // than going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (!isInternetPresent) {
            Intent intent = new Intent(TrnrViewReviewsActivity.this,NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        lv_reviews = (ListView)findViewById(R.id.lv_reviews);

        // The request is sent after lv_reviews is assigned; its response arrives later on the main
        // thread and fills the list.
        getReviews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This activity is not finished here, so it stays on the back stack beneath the home
        // screen.
        Intent intent = new Intent(TrnrViewReviewsActivity.this, TrnrHomeScreenActivity.class);
        startActivity(intent);
        return true;
    }

    private void getReviews() {

        String JSON_URL = "http://backend.example/MeltadorWebServices/get_trainer_reviews.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                displayReviews(response);
            }
        }, new Response.ErrorListener() {
            // Errors are ignored: the list simply stays empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new Hashtable<>();

                //Adding parameters
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    private void displayReviews(String jsonResponse) {
        JSONObject resultObject = null;
        JSONArray trainer_reviews = null;
        try {
            resultObject = new JSONObject(jsonResponse);
            // getJSONArray throws JSONException if the key is missing or is not an array; in that
            // case the list keeps whatever it showed before.
            trainer_reviews = resultObject.getJSONArray("trainer_reviews");

            reviews = new ArrayList<>();

            int size = trainer_reviews.length();

            for (int i = 0; i < size; i++) {
                // Strings are added as they are, while objects become their JSON text. For
                // example, {"rating":4} is added as the text {"rating":4}.
                reviews.add(trainer_reviews.get(i).toString());
            }
            // Each successful response builds a fresh list and adapter, replacing any earlier
            // ones.
            adapter = new MbrViewTrnrReviewsListAdapter(this, reviews);
            lv_reviews.setAdapter(adapter);
        } catch (JSONException e) {

        }
    }
}
