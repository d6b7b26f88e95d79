/*
 * Shows the profile of one member to the logged-in trainer. onCreate lays out the screen with a
 * default picture and an empty list, then fires a POST that asks the server for the member's
 * details. When the reply arrives, displayDetails fills the list, adding the member's own picture
 * and the optional rows only for fields whose visibility flag is "PUBLIC". The up button rebuilds
 * whichever screen opened this one from the extras that were passed in.
 */
package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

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

public class MemberProfileActivity extends AppCompatActivity {

    private static final String TAG = MemberProfileActivity.class.getSimpleName();

    /**
     * Starts as the default picture's URL and is replaced by the member's own picture URL once the
     * reply allows it.
     */
    private String image_url;
    /**
     * Drawable resource id shown while a picture loads, reused for both the default and the member
     * picture.
     */
    private int loader;
    private NetworkImageView image;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageLoader imgLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_profile);

        // Enables the up arrow, whose clicks reach onOptionsItemSelected below.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // When offline, the no-internet screen is opened and this activity is finished.
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        setTitle(getIntent().getStringExtra("profile_screen_title"));

        // The request is asynchronous, and Volley delivers its reply on the main thread after
        // onCreate has returned, so image, imgLoader and mRecyclerView are already assigned when
        // displayDetails runs.
        getMemberProfileDetails();

        // The flag for default loader image which is displayed when the image is loading
        loader = R.drawable.member_default;

        // getting Network Image view from the id defined in xml layout resource
        image = (NetworkImageView) findViewById(R.id.img_displaypic);

        // Loading image with placeholder and error image
        image_url = "http://backend.example/MeltadorWebServices/images/default_images/MemberDefault.png";

        // The shared loader is kept in a field so displayDetails can swap in the member's picture
        // through the same loader.
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();

        // Loads the default picture, showing the placeholder until it arrives and the alert icon
        // if it fails; setImageUrl then binds the view to the same URL.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // No adapter is set here, so the list stays empty until displayDetails supplies one.
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Up-button handler; the "class_name" extra names the screen to return to.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Return to the screen this profile was opened from
        String class_name = getIntent().getStringExtra("class_name");
        // Each case forwards the extras that the target screen needs to rebuild itself, then
        // finishes this activity so it is not left underneath.
        switch (class_name) {
            case "TrnrChatActivity":
                Intent intent1 = new Intent(this, TrnrChatActivity.class);
                intent1.putExtra("chat_screen_title", getIntent().getStringExtra("chat_screen_title"));
                intent1.putExtra("contact_item_type", "member");
                intent1.putExtra("chat_item_id", getIntent().getStringExtra("chat_item_id"));
                intent1.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                startActivity(intent1);
                finish();
                return true;
            case "TrnrUserCreatedGroupInfoActivity":
                Intent intent2 = new Intent(this, TrnrUserCreatedGroupInfoActivity.class);
                intent2.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                intent2.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                intent2.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                startActivity(intent2);
                finish();
                return true;
            // Any other caller returns false, leaving the item to default handling.
            default:
                return false;
        }
    }

    /**
     * Posts member_id, taken from the launching intent, and trainer_id, taken from the stored
     * preferences, then passes the raw reply to displayDetails; a network failure only shows a
     * toast.
     */
    private void getMemberProfileDetails() {

        String JSON_URL = "http://backend.example/MeltadorWebServices/get_trainer_member_relation_details.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MemberProfileActivity.this, "Couldn't retrieve the details! Please try later.", Toast.LENGTH_LONG).show();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", getIntent().getStringExtra("member_id"));
                PrefManager pref =  new PrefManager(getApplicationContext());
                params.put("trainer_id", pref.getUserId());
                return params;
            }

        };

        // A fresh request queue is created on each call rather than reusing a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the label/value rows from the "member_profile" object. Age, Gender and Location are
     * always added, while picture, Name, Fitness Interests, Health Concerns and Mobile depend on
     * their "_v" flags. If any key read here is missing, the JSONException stops parsing before
     * the adapter is set, so the list stays empty.
     */
    private void displayDetails(String jsonResponse) {
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            JSONObject member_profile = jsonObj.getJSONObject("member_profile");

            ProfileItemVO profileItem;
            ArrayList<ProfileItemVO> results = new ArrayList<>();

            // The flag comparison ignores case, so "public" also counts as visible.
            if ("PUBLIC".equalsIgnoreCase(member_profile.getString("profile_pic_v"))) {
                // With org.json, a JSON null read through getString comes back as the text "null",
                // so this check keeps the default picture when no picture is stored.
                if (!"null".equals(member_profile.getString("profile_pic"))) {
                    image_url = member_profile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
            }


            if ("PUBLIC".equalsIgnoreCase(member_profile.getString("member_name_v"))) {
                // Joins the two names with one space, for example "Ab" and "Cd" become "Ab Cd".
                profileItem = new ProfileItemVO("Name", member_profile.getString("first_name") + " " + member_profile.getString("last_name"));
                results.add(profileItem);
            }
            // The age is derived from the raw "dob" string by the shared utility.
            profileItem = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(member_profile.getString("dob")));
            results.add(profileItem);
            profileItem = new ProfileItemVO("Gender", member_profile.getString("gender"));
            results.add(profileItem);

            if ("PUBLIC".equalsIgnoreCase(member_profile.getString("fitness_interest_v"))) {
                profileItem = new ProfileItemVO("Fitness Interests", member_profile.getString("fitness_category_type"));
                results.add(profileItem);
            }

            if ("PUBLIC".equalsIgnoreCase(member_profile.getString("health_concerns_v"))) {
                profileItem = new ProfileItemVO("Health Concerns", member_profile.getString("health_concerns"));
                results.add(profileItem);
            }
            // Joins area, city and country with ", ", for example "A", "B" and "C" become "A, B,
            // C".
            profileItem = new ProfileItemVO("Location", member_profile.getString("area") + ", " + member_profile.getString("city") + ", " + member_profile.getString("country"));
            results.add(profileItem);

            if ("PUBLIC".equalsIgnoreCase(member_profile.getString("mobile_number_v"))) {
                profileItem = new ProfileItemVO("Mobile", member_profile.getString("mobile_number"));
                results.add(profileItem);
            }
            // Rows appear in the order they were added, and hidden fields leave no gap.
            mAdapter = new RecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
        }
    }
}
