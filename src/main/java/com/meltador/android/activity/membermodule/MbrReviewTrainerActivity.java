/*
 * Lets a member read one trainer's existing reviews and post a new one, with the trainer taken
 * from the launching intent's "trainer_id" extra. onCreate calls getReviews, whose response
 * displayReviews parses into the reviews list and a fresh adapter on the list view. The Submit
 * button calls saveReview, which on success appends the typed text to that same list. Both paths
 * share the reviews and adapter fields, so whichever response lands last decides what the list
 * holds. Both requests go through MeltadorApp's request queue, and the action bar returns to the
 * trainer profile.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrViewTrnrReviewsListAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the member with an option
 * to write review for a trainer
 */
public class MbrReviewTrainerActivity extends AppCompatActivity {

    private static final String TAG = MbrReviewTrainerActivity.class.getSimpleName();
    private EditText et_review_trainer;
    private Button btn_submit_review;
    private ListView lv_reviews;
    /**
     * Backing list of review texts shown through adapter; displayReviews replaces it wholesale,
     * and each saved review is appended to it.
     */
    private ArrayList<String> reviews;
    private MbrViewTrnrReviewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionDetector cd;
        Boolean isInternetPresent;
        setContentView(R.layout.activity_mbr_review_trainer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet Connection is not present
            // Show no internet connection Activity
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        et_review_trainer = (EditText) findViewById(R.id.et_review_trainer);
        lv_reviews = (ListView) findViewById(R.id.lv_reviews);
        // Always-scroll transcript mode keeps the newest appended review in view after
        // notifyDataSetChanged.
        lv_reviews.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        btn_submit_review = (Button) findViewById(R.id.btn_submit_review);
        btn_submit_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is rejected, and silently; text made only of spaces is still
                // sent.
                if (!et_review_trainer.getText().toString().isEmpty())
                    saveReview();
            }
        });

        getReviews();

    }

    /**
     * Callback method when the
     * action bar button is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, not only the Up arrow, ends up here and opens the trainer profile. All
        // current extras are copied first so the profile keeps the search data, and then the named
        // keys are set explicitly. This activity is not finished, so it stays on the back stack.
        Intent intent = new Intent(MbrReviewTrainerActivity.this,
                MbrTrainerProfileActivity.class);
        intent.putExtras(getIntent()); // the search extras, for the profile's way back
        intent.putExtra("trainer_id", getIntent().getStringExtra("trainer_id"));
        intent.putExtra("contact_item_type", "trainer");
        intent.putExtra("class_name", getIntent().getStringExtra("class_name"));
        intent.putExtra("back_link", getIntent().getStringExtra("back_link"));
        intent.putExtra("profile_screen_title", getIntent().getStringExtra("profile_screen_title"));
        startActivity(intent);
        return true;
    }

    /**
     * Saves the review of a particular Trainer
     */
    private void saveReview() {

        String JSON_URL = "http://api.example/MeltadorWebServices/add_member_review_to_trainer.php";
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null adapter means displayReviews never ran or failed to parse, so a
                        // one-item list is built here instead of losing the new review.
                        if (adapter == null) { // the reviews did not arrive: the list starts with this one
                            reviews = new ArrayList<>();
                            adapter = new MbrViewTrnrReviewsListAdapter(MbrReviewTrainerActivity.this, reviews);
                            lv_reviews.setAdapter(adapter);
                        }
                        // The box is read again when the response arrives, not when the request
                        // was sent. The reply body is not inspected, so any success response
                        // counts.
                        reviews.add(et_review_trainer.getText().toString());
                        adapter.notifyDataSetChanged();
                        // Clearing only after success keeps the text for another try if the
                        // request fails.
                        et_review_trainer.setText("");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MbrReviewTrainerActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Hashtable refuses null values, so a missing "trainer_id" extra or a null user id
                // throws NullPointerException while the params are built.
                Map<String, String> params = new Hashtable<>();
                PrefManager pref = new PrefManager(getApplicationContext());
                //Adding member id, trainer id and review to the request params
                params.put("member_id", pref.getUserId());
                params.put("trainer_id", getIntent().getStringExtra("trainer_id"));
                params.put("review", et_review_trainer.getText().toString());

                return params;

            }
        };

        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Get the reviews for the particular Trainer
     */
    private void getReviews() {

        String JSON_URL = "http://api.example/MeltadorWebServices/get_trainer_reviews.php";
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayReviews(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MbrReviewTrainerActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                PrefManager pref = new PrefManager(getApplicationContext());
                //Adding trainer id to the request params
                params.put("trainer_id", getIntent().getStringExtra("trainer_id"));
                return params;

            }
        };


        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Displays the reviews
     */
    private void displayReviews(String jsonResponse) {

        try {
            // Expects an object like {"trainer_reviews": [...]}. A missing key or a non-JSON body
            // lands in the catch and shows the error toast, leaving any earlier list untouched.
            JSONArray trainer_reviews = new JSONObject(jsonResponse).getJSONArray("trainer_reviews");
            // A new list and a new adapter replace any earlier ones, so the view shows exactly
            // what the server returned.
            reviews = new ArrayList<>();
            int size = trainer_reviews.length();

            for (int i = 0; i < size; i++) {
                // get(i).toString() gives the plain text for string elements and the JSON text for
                // object elements; an empty array yields an empty list.
                reviews.add(trainer_reviews.get(i).toString());
            }

            //Passing the list to adapater to display in the scroll view
            adapter = new MbrViewTrnrReviewsListAdapter(MbrReviewTrainerActivity.this, reviews);
            lv_reviews.setAdapter(adapter);

        } catch (JSONException e) {

            Toast.makeText(MbrReviewTrainerActivity.this, "Couldn't retrieve the details!Please Try Again.",
                    Toast.LENGTH_LONG).show();

        }
    }

}
