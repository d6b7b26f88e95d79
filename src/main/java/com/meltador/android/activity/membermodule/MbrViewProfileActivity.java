/*
 * Shows the signed-in member's own profile: a picture, the username and a list of profile fields,
 * each paired with a visibility setting. onCreate checks connectivity and posts the member id from
 * preferences to the profile endpoint through the app-wide Volley queue. It then prepares the list
 * and binds a default picture. When the response arrives, displayDetails parses it, fills the
 * username and builds seven ProfileItemVO rows for MbrEditProfileRVAdapter. It also picks a
 * visibility icon for the picture and swaps in the member's own image when one exists. The menu
 * opens the edit screen or returns to the home screen.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrEditProfileRVAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MbrViewProfileActivity extends AppCompatActivity  {

    private static final String TAG = MbrViewProfileActivity.class.getSimpleName();
    private TextView tv_username;
    private ImageView imgbtn_displaypic_visibility;
    /**
     * Shows the profile picture; it is first bound to the default image and later rebound to the
     * member's own picture.
     */
    private NetworkImageView image;
    /**
     * URL currently bound to image; replaced when the response carries a picture.
     */
    private String image_url;
    /**
     * Drawable id shown while an image loads, used for both the default picture and the member's
     * picture.
     */
    private int loader;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Loader from the CustomVolleyRequestQueue singleton, reused for every image request on this
     * screen.
     */
    private ImageLoader imgLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_view_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // When offline, the no-internet screen is started and this activity is finished.
        if (!isInternetPresent){
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // The request is sent before the views below are looked up. This works because Volley
        // delivers the response on the main thread, which cannot happen until onCreate has
        // returned and these fields are set.
        getMemberProfileDetails();
        tv_username = (TextView)findViewById(R.id.tv_username);
        image = (NetworkImageView) findViewById(R.id.img_displaypic);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Rows stack vertically; the adapter is attached only when data arrives.
        mRecyclerView.setLayoutManager(mLayoutManager);

        loader = R.drawable.member_default;
        image_url = "http://webservices.example/MeltadorWebServices/images/default_images/MemberDefault.png";
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();
        // Requests the default picture with a listener that shows loader while loading and the
        // system alert icon on failure; setImageUrl then binds the view to the same URL.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);
        imgbtn_displaypic_visibility = (ImageView) findViewById(R.id.imgbtn_displaypic_visibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_my_profile_menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // The edit screen opens without finishing this one, so back returns to this profile.
            case R.id.action_editprofile :
                Intent intent = new Intent(MbrViewProfileActivity.this, MbrEditProfileActivity.class);
                startActivity(intent);
                return true;
            default:
                // Any other item, including up, starts the home screen and then also passes the
                // item to the superclass.
                Intent i = new Intent(MbrViewProfileActivity.this, MbrHomeScreenActivity.class);
                startActivity(i);
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Posts member_id to the profile endpoint; success goes to displayDetails, and any network or
     * server error shows a retry toast.
     */
    private void getMemberProfileDetails(){
        String JSON_URL = "https://webservices.example/MeltadorWebServices/get_member_profile.php";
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
                        Toast.makeText(MbrViewProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(MbrViewProfileActivity.this.getApplicationContext()).getUserId());
                return params;
            }
        };

        // Queued on the app-wide queue from MeltadorApp, not on a queue owned by this activity.
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Expects a "member_profile" object. Any missing key or malformed JSON throws JSONException,
     * which shows the error toast and skips every step after the failing read. In that case the
     * username may already be set while the list stays empty.
     */
    private void displayDetails(String jsonString){
        try {
            JSONObject profileDetails = new JSONObject(jsonString);
            JSONObject member_profile = profileDetails.getJSONObject("member_profile");
            ArrayList<ProfileItemVO> results = new ArrayList<ProfileItemVO>();

            tv_username.setText(member_profile.getString("username"));

            // The Name row joins first and last name with a space, e.g. "Sam" and "Lee" become
            // "Sam Lee"; its visibility comes from member_name_v.
            ProfileItemVO obj = new ProfileItemVO("Name", member_profile.getString("first_name")+" "+member_profile.getString("last_name"),member_profile.getString("member_name_v"));
            results.add(obj);
            // Date of birth, gender and location are always tagged PUBLIC; the other rows carry
            // the member's own visibility values.
            ProfileItemVO obj1 = new ProfileItemVO("Dob", member_profile.getString("dob"),"PUBLIC");
            results.add(obj1);
            ProfileItemVO obj2 = new ProfileItemVO("Gender", member_profile.getString("gender"),"PUBLIC");
            results.add(obj2);
            ProfileItemVO obj3 = new ProfileItemVO("Fitness Interests", member_profile.getString("fitness_category_type"),member_profile.getString("fitness_interest_v"));
            results.add(obj3);
            ProfileItemVO obj4 = new ProfileItemVO("Health Concerns", member_profile.getString("health_concerns"),member_profile.getString("health_concerns_v"));
            results.add(obj4);
            // Location joins area, city and country with commas, e.g. "Andheri, Mumbai, India".
            ProfileItemVO obj5 = new ProfileItemVO("Location", member_profile.getString("area")+", "+member_profile.getString("city")+", "+member_profile.getString("country"),"PUBLIC");
            results.add(obj5);
            ProfileItemVO obj6 = new ProfileItemVO("Mobile", member_profile.getString("mobile_number"),member_profile.getString("mobile_number_v"));
            results.add(obj6);

            // Picks the picture's visibility icon case-insensitively from four known values; any
            // other value leaves the icon from the layout unchanged.
            if("PUBLIC".equalsIgnoreCase(member_profile.getString("profile_pic_v")))
            {
                imgbtn_displaypic_visibility.setImageResource(R.drawable.ic_visible_to_public15by15dark);
            }
            else if("NONE".equalsIgnoreCase(member_profile.getString("profile_pic_v")))
            {
                imgbtn_displaypic_visibility.setImageResource(R.drawable.ic_visible_to_none15by15dark);
            }
            else if("FITMATES".equalsIgnoreCase(member_profile.getString("profile_pic_v")))
            {
                imgbtn_displaypic_visibility.setImageResource(R.drawable.ic_visible_to_fitmates15by15dark);
            }
            else if("TRAINERS".equalsIgnoreCase(member_profile.getString("profile_pic_v")))
            {
                imgbtn_displaypic_visibility.setImageResource(R.drawable.ic_visible_to_trainers15by15dark);
            }


            // org.json returns the text "null" for a JSON null, so this check keeps the default
            // picture when no picture is stored.
            if(!"null".equals(member_profile.getString("profile_pic"))) {
                image_url = member_profile.getString("profile_pic");
                imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                image.setImageUrl(image_url, imgLoader);
            }

            // specify an adapter
            mAdapter = new MbrEditProfileRVAdapter(results);
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
            Toast.makeText(this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }

    }

}
