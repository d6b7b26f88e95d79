/*
 * Shows the signed-in trainer's profile. It posts the user id stored in PrefManager to the profile
 * service with Volley and reads the "trainer_profile" object from the reply. From that object it
 * sets the rating bar, builds a list of ProfileItemVO label/value rows for a RecyclerView, and
 * replaces the default picture with the trainer's own when one is given. The action bar offers an
 * edit item that opens TrnrEditProfileActivity; any other item opens the home screen. A
 * connectivity check at startup sends the user to NoInternetActivity.
 */
package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.TrnrViewProfileRVAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorUtil;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display a trainer's profile
 */
public class TrnrViewProfileActivity extends AppCompatActivity {
    private String TAG = TrnrViewProfileActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RatingBar ratingBar;
    private NetworkImageView image;
    /**
     * The loader, current image URL and placeholder drawable are shared between onCreate and
     * displayDetails, which reuses them to swap in the profile picture.
     */
    private ImageLoader imgLoader;
    private String image_url;
    private int loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_profile);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is not the edit item, so pressing it falls into the default branch of
        // onOptionsItemSelected and opens the home screen.
        actionBar.setDisplayHomeAsUpEnabled(true);


        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (!isInternetPresent) {
            Intent intent = new Intent(TrnrViewProfileActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // The request is sent before the views below are looked up. This works because Volley
        // delivers the response on the main thread only after onCreate has returned, by which time
        // image, mRecyclerView and ratingBar are assigned.
        getTrainerProfileDetails();
        loader = R.drawable.trainer_default;
        image = (NetworkImageView) findViewById(R.id.img_displaypic);
        image_url = "http://backend.example/MeltadorWebServices/images/default_images/TrainerDefault.png";
        imgLoader = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getImageLoader();
        // With getImageListener, the trainer_default drawable shows while the image loads and the
        // system alert icon shows if loading fails.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);
        // Declares that content changes do not alter the RecyclerView's own size, so it can skip
        // remeasuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ratingBar = (RatingBar) findViewById(R.id.trnr_rating_bar);

    }


    /**
     * Initializing options menu in action bar with edit button for profile
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trnr_viewprofile_menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens the profile editor; any other item returns to the home screen
        int id = item.getItemId();

        // Neither branch finishes this activity, so it stays on the back stack behind the screen
        // it opens.
        switch (id) {
            case R.id.action_edit:
                Intent intent = new Intent(TrnrViewProfileActivity.this, TrnrEditProfileActivity.class);
                startActivity(intent);
                break;
            default:
                intent = new Intent(TrnrViewProfileActivity.this, TrnrHomeScreenActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Creates a new request queue on each call and posts the trainer_id taken from PrefManager's
     * stored user id.
     */
    private void getTrainerProfileDetails() {
        String JSON_URL = "http://backend.example/MeltadorWebServices/get_trainer_profile.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //display the profile details contained in the response
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure only a toast appears; the list stays empty and the default
                        // picture remains.
                        Toast.makeText(TrnrViewProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls getParams when it builds the request body, so the user id is read from
            // preferences at send time rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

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

    private void displayDetails(String jsonResponse) {
        JSONObject trainerProfile;

        try {
            trainerProfile = new JSONObject(jsonResponse);

            // Everything below reads from the nested "trainer_profile" object, not from the top
            // level of the reply.
            trainerProfile = trainerProfile.getJSONObject("trainer_profile");

            //Creating the Array List of profile item objects
            ArrayList<ProfileItemVO> results = new ArrayList<>();

            // The rating falls back to "0.0" when the field is absent, JSON null or an empty
            // string. For example, "4.5" sets 4.5 stars and a missing rating sets zero.
            String rating = "0.0";
            if (!trainerProfile.isNull("rating") && !trainerProfile.getString("rating").isEmpty()) {
                rating = trainerProfile.getString("rating");
            }

            ratingBar.setRating(Float.valueOf(rating));

            // getString throws JSONException when a key is missing, which abandons the whole
            // method: no adapter is set and the picture is not replaced. The third argument is
            // "PUBLIC" for every row except Mobile.
            ProfileItemVO obj = new ProfileItemVO("Name", trainerProfile.getString("first_name") + " " + trainerProfile.getString("last_name"), "PUBLIC");
            results.add(obj);

            // Age is computed from the "dob" field by MeltadorUtil.getYearsDifferenceForAge, and
            // the experience row below uses "training_since" the same way.
            obj = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(trainerProfile.getString("dob")), "PUBLIC");
            results.add(obj);

            obj = new ProfileItemVO("Gender", trainerProfile.getString("gender"), "PUBLIC");
            results.add(obj);

            obj = new ProfileItemVO("Training Experience", MeltadorUtil.getYearsDifference(trainerProfile.getString("training_since")), "PUBLIC");
            results.add(obj);

            obj = new ProfileItemVO("Area of Expertise", trainerProfile.getString("area_of_expertise"), "PUBLIC");
            results.add(obj);

            // For example, city "Pune" and country "India" give "Pune, India".
            obj = new ProfileItemVO("City & Country", trainerProfile.getString("city") + ", " + trainerProfile.getString("country"), "PUBLIC");
            results.add(obj);

            String service_location = trainerProfile.getString("service_locations");
            // The match ignores case, so "anywhere_in_the_city" with city "Pune" becomes "Anywhere
            // in Pune". Any other value is shown unchanged.
            if ("ANYWHERE_IN_THE_CITY".equalsIgnoreCase(service_location)) {
                service_location = "Anywhere in " + trainerProfile.getString("city");
            }
            obj = new ProfileItemVO("Service Locations", service_location, "PUBLIC");
            results.add(obj);

            obj = new ProfileItemVO("Current Workplaces", trainerProfile.getString("current_workplaces"), "PUBLIC");
            results.add(obj);

            obj = new ProfileItemVO("Mobile", trainerProfile.getString("mobile_number"), trainerProfile.getString("mobile_number_v"));
            results.add(obj);

            // For example, min_charges 1000 and max_charges 3000 give "1000 - 3000 INR/Month".
            obj = new ProfileItemVO("Fee", trainerProfile.getString("min_charges") + " - " + trainerProfile.getString("max_charges") + " INR/Month", "PUBLIC");
            results.add(obj);


            // org.json's getString returns the text "null" for a JSON null, so this string
            // comparison keeps the default picture when the server sends no profile picture.
            if (!"null".equals(trainerProfile.getString("profile_pic"))) {
                image_url = trainerProfile.getString("profile_pic");
                imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                image.setImageUrl(image_url, imgLoader);

            }

            //Creating the Adapter and binding it with RecyclerView
            mAdapter = new TrnrViewProfileRVAdapter(results);
            // The adapter is attached only after every row has been built, so a parse failure
            // partway through leaves the list empty rather than partly filled.
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
        }
    }
}
