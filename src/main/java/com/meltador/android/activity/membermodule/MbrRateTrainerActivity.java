package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;

import java.util.Hashtable;
import java.util.Map;

/**
 * Provides the Member with an option to
 * rate the trainer
 */
public class MbrRateTrainerActivity extends AppCompatActivity {

    private static final String TAG = MbrRateTrainerActivity.class.getSimpleName();
    private RatingBar ratingBar;
    private Button btnRating;
    private String previous_rating;
    private TextView tv_previous_rating_label;

    /**
     * Called when activity starts
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionDetector cd;
        Boolean isInternetPresent;
        setContentView(R.layout.activity_mbr_rate_trainer);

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
        ratingBar = (RatingBar) findViewById(R.id.rateTrainer);
        btnRating = (Button) findViewById(R.id.btn_update_rating);
        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ratingBar.getRating() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Invalid Rating!", Toast.LENGTH_LONG).show();
                } else {
                    updateRating();
                }
            }
        });

        tv_previous_rating_label = (TextView) findViewById(R.id.tv_previous_rating_label);

        getMemberRatingToTrainer();

    }

    /**
     * callback method when the
     * actionbar back button is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent(MbrRateTrainerActivity.this,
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
     * Gets the rating the member has given to the trainer
     */
    private void getMemberRatingToTrainer() {

        String JSON_URL = "http://api.example/MeltadorWebServices/get_member_rating_to_trainer.php";
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        updateRatingBar(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MbrRateTrainerActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                PrefManager pref = new PrefManager(getApplicationContext());
                //Adding member id and trainer id to the request params
                params.put("member_id", pref.getUserId());
                params.put("trainer_id", getIntent().getStringExtra("trainer_id"));

                return params;
            }
        };


        //creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Callback method to show the
     * rating received from the server
     * in getMemberRatingToTrainer() method
     */
    private void updateRatingBar(String jsonResponse) {
        previous_rating = jsonResponse.trim();
        ratingBar.setRating(Float.valueOf(jsonResponse.trim()));

        if (Float.valueOf(jsonResponse.trim()) == 0) {
            tv_previous_rating_label.setVisibility(View.GONE);
            btnRating.setText("SUBMIT");
        } else {
            tv_previous_rating_label.setVisibility(View.VISIBLE);
            btnRating.setText("UPDATE");
        }
    }

    /**
     * Updates the rating of the trainer in the database
     */
    private void updateRating() {
        String JSON_URL = "http://api.example/MeltadorWebServices/add_member_rating_to_trainer.php";
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Intent intent = new Intent(MbrRateTrainerActivity.this,
                                MbrTrainerProfileActivity.class);
                        intent.putExtras(getIntent()); // the search extras, for the profile's way back
                        intent.putExtra("trainer_id", getIntent().getStringExtra("trainer_id"));
                        intent.putExtra("contact_item_type", "trainer");
                        intent.putExtra("class_name", getIntent().getStringExtra("class_name"));
                        intent.putExtra("back_link", getIntent().getStringExtra("back_link"));
                        intent.putExtra("profile_screen_title", getIntent().getStringExtra("profile_screen_title"));
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MbrRateTrainerActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                PrefManager pref = new PrefManager(getApplicationContext());
                //Adding member id, trainer id and ratings to the request params
                params.put("member_id", pref.getUserId());
                params.put("trainer_id", getIntent().getStringExtra("trainer_id"));
                params.put("rating_given", String.valueOf(ratingBar.getRating()));
                if (previous_rating != null) { // unknown while the earlier rating has not arrived
                    params.put("old_rating", previous_rating);
                }

                return params;
            }
        };


        //creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //adding the string request to request queue
        requestQueue.add(stringRequest);

    }
}
