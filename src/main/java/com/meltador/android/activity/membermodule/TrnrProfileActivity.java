/*
 * Shows a trainer's profile to the member: a star rating, a picture and a read-only list of
 * details. onCreate checks connectivity and takes the title from the caller's intent. It posts the
 * member id from preferences and the "trainer_id" extra on a newly built Volley queue, then binds
 * a default trainer picture and prepares the list. displayDetails parses the "trainer_profile"
 * object into label and value ProfileItemVO rows for RecyclerViewAdapter, deriving age, experience
 * and a readable service location. Up navigation reads the "class_name" extra to rebuild the
 * intent for the screen that opened this profile, copying back the extras that screen needs.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.meltador.android.adapters.RecyclerViewAdapter;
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

public class TrnrProfileActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final String TAG = TrnrProfileActivity.class.getSimpleName();
    private NetworkImageView image;
    private String image_url;
    /**
     * Drawable id shown while the default picture or the trainer's picture loads.
     */
    private int loader;
    private ImageLoader imgLoader;
    /**
     * Filled from the response's rating, or 0 when none is given.
     */
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // When offline, the no-internet screen is started and this activity is finished.
        if (!isInternetPresent){
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // The title is taken from the "profile_screen_title" extra supplied by the opening screen.
        setTitle(this.getIntent().getStringExtra("profile_screen_title"));

        // Sent before the views below are found. This works because Volley posts the response to
        // the main thread, so it runs only after onCreate has returned.
        getTrainerProfileDetails();

        loader = R.drawable.trainer_default;
        image = (NetworkImageView) findViewById(R.id.img_displaypic);
        image_url = "http://webservices.example/MeltadorWebServices/images/default_images/TrainerDefault.png";
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();
        // Shows the default trainer picture at once, with loader while loading and the system
        // alert icon on failure.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ratingBar = (RatingBar) findViewById(R.id.trnr_rating_bar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigate back to the screen this profile was opened from
        boolean handled = true;
        // Names the screen that opened this profile; the switch below needs it to rebuild that
        // screen's intent.
        String className = this.getIntent().getStringExtra("class_name");
        switch (className) {
            // The group info screen gets back its notification status, group id and title, copied
            // from the extras this screen was started with.
            case "MbrUserCreatedGroupInfoActivity":
                Intent intent = new Intent(this, MbrUserCreatedGroupInfoActivity.class);
                intent.putExtra("notification_status", this.getIntent().getStringExtra("notification_status"));
                intent.putExtra("user_created_group_id", this.getIntent().getStringExtra("user_created_group_id"));
                intent.putExtra("group_info_screen_title", this.getIntent().getStringExtra("group_info_screen_title"));
                startActivity(intent);
                break;
            // The chat screen is reopened with the contact type fixed to "trainer" and the chat
            // title, id and notification status copied back.
            case "MbrChatActivity":
                Intent i= new Intent(this, MbrChatActivity.class);
                i.putExtra("chat_screen_title", this.getIntent().getStringExtra("chat_screen_title"));
                i.putExtra("contact_item_type", "trainer");
                i.putExtra("chat_item_id", this.getIntent().getStringExtra("chat_item_id"));
                i.putExtra("notification_status", this.getIntent().getStringExtra("notification_status"));
                startActivity(i);
                break;
            // For any other caller the method returns false and the item gets the framework's
            // default handling. No branch finishes this activity.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Posts member_id and trainer_id; success goes to displayDetails, and any error shows a retry
     * toast.
     */
    private void getTrainerProfileDetails(){
        String JSON_URL = "http://webservices.example/MeltadorWebServices/get_member_trainer_relation_details.php";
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
                        Toast.makeText(TrnrProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(TrnrProfileActivity.this.getApplicationContext()).getUserId());
                params.put("trainer_id",TrnrProfileActivity.this.getIntent().getStringExtra("trainer_id"));
                // Volley calls this when it builds the POST body, so both ids are read at send
                // time.
                return params;
            }
        };

        // A new RequestQueue is built on each call, unlike the shared app queue used elsewhere.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Expects a "trainer_profile" object. The adapter is set only at the end, so rows appear only
     * when every read succeeds. A JSONException ends processing without any message, though the
     * rating may already be shown.
     */
    private void displayDetails(String jsonString){
        try {
            JSONObject mbrTrnrDetails = new JSONObject(jsonString);
            JSONObject trainer_profile = mbrTrnrDetails.getJSONObject("trainer_profile");
            ArrayList<ProfileItemVO> results = new ArrayList<ProfileItemVO>();

            // Falls back to 0.0 when the key is JSON null or empty; otherwise Float.valueOf parses
            // the text, e.g. "4.5" gives four and a half stars.
            String rating = "0.0";
            if (trainer_profile.isNull("rating") || trainer_profile.getString("rating").isEmpty()) {
                rating = "0.0";
            } else {
                rating = trainer_profile.getString("rating");
            }

            ratingBar.setRating(Float.valueOf(rating));

            // Age and training experience are derived by MeltadorUtil from the dob and
            // training_since values; these rows use the two-argument ProfileItemVO, with no
            // visibility.
            ProfileItemVO obj0 = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(trainer_profile.getString("dob")));
            results.add(obj0);
            ProfileItemVO obj1 = new ProfileItemVO("Gender", trainer_profile.getString("gender"));
            results.add(obj1);
            ProfileItemVO obj2 = new ProfileItemVO("Training Experience", MeltadorUtil.getYearsDifference(trainer_profile.getString("training_since")));
            results.add(obj2);
            ProfileItemVO obj3 = new ProfileItemVO("Area of Expertise", trainer_profile.getString("area_of_expertise"));
            results.add(obj3);
            ProfileItemVO obj4 = new ProfileItemVO("City & Country", trainer_profile.getString("city")+", "+trainer_profile.getString("country"));
            results.add(obj4);
            String service_location = trainer_profile.getString("service_locations");
            // For example, "anywhere_in_the_city" with city "Pune" becomes "Anywhere in Pune";
            // other values are shown as sent.
            if("ANYWHERE_IN_THE_CITY".equalsIgnoreCase(service_location))
            {
                service_location = "Anywhere in "+trainer_profile.getString("city");
            }
            ProfileItemVO obj5 = new ProfileItemVO("Service Locations", service_location);
            results.add(obj5);
            ProfileItemVO obj6 = new ProfileItemVO("Current Workplace",trainer_profile.getString("current_workplaces"));
            results.add(obj6);
            // The Mobile row is added only when mobile_number_v is PUBLIC, so the list has either
            // eight or nine rows.
            if("PUBLIC".equalsIgnoreCase(trainer_profile.getString("mobile_number_v")))
            {
                ProfileItemVO obj7 = new ProfileItemVO("Mobile",trainer_profile.getString("mobile_number"));
                results.add(obj7);
            }
            // Shows the fee range, e.g. 2000 and 5000 become "2000 - 5000 INR/Month".
            ProfileItemVO obj8 = new ProfileItemVO("Fee", trainer_profile.getString("min_charges")+" - "+trainer_profile.getString("max_charges")+" INR/Month");
            results.add(obj8);

            // org.json returns the text "null" for a JSON null, so this check keeps the default
            // picture when no picture is stored.
            if(!"null".equals(trainer_profile.getString("profile_pic"))) {
                image_url = trainer_profile.getString("profile_pic");
                imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                image.setImageUrl(image_url, imgLoader);
            }

            // specify an adapter
            mAdapter = new RecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
        }

    }
}
