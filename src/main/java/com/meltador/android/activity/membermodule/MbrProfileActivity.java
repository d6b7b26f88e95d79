/*
 * Shows another member's profile, whose id comes from the "member_id" intent extra, as a header
 * picture above a list of label and value rows. It posts both member ids to the profile endpoint
 * and shows a default image from the shared ImageLoader while the reply is pending. The reply's
 * "_v" fields decide which optional rows appear. The title and the screen to return to both come
 * from intent extras, and the return path re-sends the extras that screen needs.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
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

public class MbrProfileActivity extends AppCompatActivity {
    private static final String TAG = MbrProfileActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as the default picture URL and is replaced by the member's own picture only when that
     * picture is public and present.
     */
    private String image_url;
    private ImageLoader imgLoader;
    private NetworkImageView image;
    /**
     * Drawable id shown while an image downloads; the system alert icon is shown on error.
     */
    private int loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // check for Internet status
        Boolean isInternetPresent = cd.isConnectingToInternet();
        //if no Internet connection, open the no-internet page
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        setTitle(getIntent().getStringExtra("profile_screen_title"));
        // The request is queued before imgLoader, image and mRecyclerView are set. The reply
        // arrives through Volley's main-thread delivery after onCreate returns, so displayDetails
        // finds them ready.
        getMemberProfileDetails();
        loader= R.drawable.member_default;
        image = (NetworkImageView) findViewById(R.id.img_displaypic);
        image_url = "http://backend.example/MeltadorWebServices/images/default_images/MemberDefault.png";
        // Get the ImageLoader through the singleton request queue.
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getImageLoader();
        imgLoader.get(image_url, ImageLoader.getImageListener(image,
                loader, android.R.drawable
                        .ic_dialog_alert));

        image.setImageUrl(image_url, imgLoader);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);
        // The list's size does not depend on its rows, which lets RecyclerView skip re-measuring
        // itself when the adapter is replaced.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Going back to the screen this profile was opened from
        String class_name = getIntent().getStringExtra("class_name");
        switch (class_name){

            case "MbrUserCreatedGroupInfoActivity":
                Intent intent4=new Intent(MbrProfileActivity.this,MbrUserCreatedGroupInfoActivity.class);
                intent4.putExtra("notification_status",getIntent().getStringExtra("notification_status"));
                intent4.putExtra("user_created_group_id",getIntent().getStringExtra("user_created_group_id"));
                intent4.putExtra("group_info_screen_title",getIntent().getStringExtra("group_info_screen_title"));
                startActivity(intent4);
                finish();
                break;

            case "MbrChatActivity":
                Intent intent3=new Intent(MbrProfileActivity.this, MbrChatActivity.class);
                intent3.putExtra("chat_screen_title",getIntent().getStringExtra("chat_screen_title"));
                intent3.putExtra("contact_item_type","member");
                intent3.putExtra("chat_item_id",getIntent().getStringExtra("chat_item_id"));
                intent3.putExtra("notification_status",getIntent().getStringExtra("notification_status"));
                startActivity(intent3);
                finish();
                break;

            // Any other caller name returns false and leaves the item to the framework.
            default:
                return false;
        }
        return true;
    }

    /**
     * Posts contact_id_1, the signed-in member from PrefManager, and contact_id_2, the profile
     * being viewed. The reply is expected to be a "member_profile" object.
     */
    private void getMemberProfileDetails() {
        String JSON_URL = "http://backend.example/MeltadorWebServices/get_member_meltador_profile.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //displaying the response on screen
                        displayDetails(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams(){

                //Adding the parameters to the request
                Map<String,String> params=new HashMap<String,String>();
                params.put("contact_id_1",new PrefManager(getApplicationContext()).getUserId());
                params.put("contact_id_2",getIntent().getStringExtra("member_id"));

                return params;
            }

        };
        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    private void displayDetails(String response) {
        try {
            //parsing the JSON response
            JSONObject jsonobject = new JSONObject(response);
            JSONObject member_profile = jsonobject.getJSONObject("member_profile");

            ArrayList<ProfileItemVO> results = new ArrayList<>();

            // The visibility flags are compared to "PUBLIC" ignoring case, so "public" or "Public"
            // also reveal the field; any other value hides it.
            if("PUBLIC".equalsIgnoreCase(member_profile.getString("profile_pic_v")))
            {
                // org.json returns a JSON null as the text "null", so this check keeps the default
                // picture when the member has no picture set.
                if(!"null".equals(member_profile.getString("profile_pic")))
                {
                   image_url = member_profile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image,
                            loader, android.R.drawable
                                    .ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
            }

            if("PUBLIC".equalsIgnoreCase(member_profile.getString("member_name_v"))) {
                // Joins first and last names with one space, for example "Ana" and "Ruiz" give
                // "Ana Ruiz".
                ProfileItemVO obj = new ProfileItemVO("Name", member_profile.getString("first_name") + " " + member_profile.getString("last_name"));
                results.add(obj);
            }
            // Age, Gender and Location have no visibility flag and are always added. The row order
            // is fixed: Name, Age, Gender, Fitness Interests, Health Concerns, Location, Mobile.
            ProfileItemVO obj1 = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(member_profile.getString("dob")));
            results.add(obj1);

            ProfileItemVO obj2 = new ProfileItemVO("Gender", member_profile.getString("gender"));
            results.add(obj2);

            if("PUBLIC".equalsIgnoreCase(member_profile.getString("fitness_interest_v"))) {
                ProfileItemVO obj3 = new ProfileItemVO("Fitness Interests", member_profile.getString("fitness_category_type"));
                results.add(obj3);
            }
            if("PUBLIC".equalsIgnoreCase(member_profile.getString("health_concerns_v"))) {
                ProfileItemVO obj4 = new ProfileItemVO("Health Concerns", member_profile.getString("health_concerns"));
                results.add(obj4);
            }
            // Joins three fields with ", ", for example area "Downtown", city "Pune" and country
            // "India" give "Downtown, Pune, India".
            ProfileItemVO obj5 = new ProfileItemVO("Location", member_profile.getString("area") + ", " + member_profile.getString("city") + ", " + member_profile.getString("country"));
            results.add(obj5);

            if("PUBLIC".equalsIgnoreCase(member_profile.getString("mobile_number_v"))) {
                ProfileItemVO obj6 = new ProfileItemVO("Mobile", member_profile.getString("mobile_number"));
                results.add(obj6);
            }
            // A new adapter is built per response instead of updating an existing one, so a
            // repeated load replaces every row.
            mAdapter = new RecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
            Toast.makeText(MbrProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }
}
