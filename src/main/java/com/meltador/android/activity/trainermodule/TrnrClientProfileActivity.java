/*
 * Shows a trainer one member's profile, fetched from a web service, and lets the trainer act on
 * their relationship. onCreate checks connectivity, shows a default picture, sets up a vertical
 * list and starts the profile POST. displayDetails parses the reply, stores the relationship
 * status and fills the list with label/value rows, keeping only the fields the member's visibility
 * settings allow. The stored relationshipStatus drives onPrepareOptionsMenu, so the menu is
 * rebuilt once the reply arrives. Menu choices depend on the "class_name" extra: they post accept,
 * reject, unfriend or block requests, which open the trainer home screen on success, or they move
 * to another screen.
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class TrnrClientProfileActivity extends AppCompatActivity {
    private static final String TAG = TrnrClientProfileActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Drawable resource id used as the placeholder while a picture loads.
     */
    private int loader;
    private NetworkImageView image;
    private ImageLoader imgLoader;
    /**
     * Starts as the default picture URL and is replaced by the member's own picture URL when the
     * profile allows it.
     */
    private String image_url;
    /**
     * Stays null until the profile reply arrives, then holds the server's relationship text, which
     * is compared case-insensitively with the enum names.
     */
    private String relationshipStatus;

    /**
     * Only the constant names are used, as strings compared against the server's "relationship"
     * field.
     */
    private enum relationship {
        FRIENDS, UNKNOWN, BLOCKED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_client_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("profile_screen_title"));
        //Checking whether internet connection is available
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // When offline, the no-internet screen is started and this activity is asked to finish.
        if (!isInternetPresent) {
            // Internet connection is not present
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        loader = R.drawable.member_default;
        image = (NetworkImageView) findViewById(R.id.img_displaypic);
        image_url = "http://server.example/MeltadorWebServices/images/default_images/MemberDefault.png";
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getImageLoader();
        // Loads the default picture through the shared ImageLoader, with member_default as
        // placeholder and the system alert icon on error, then binds the view to the same URL.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);
        //RecyclerView starts here
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The request is asynchronous, so the list stays empty until displayDetails runs on the
        // reply.
        getMemberProfileDetails();
    }

    /**
     * Picks the first menu from the calling screen's name. "TrnrNewRequestsActivity" gets
     * accept/reject; every other name, including "TrnrChatActivity", gets the accepted-contact
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String className = getIntent().getStringExtra("class_name");
        switch (className) {
            case "TrnrNewRequestsActivity":
                getMenuInflater().inflate(R.menu.new_request_menu_options, menu);
                break;
            case "TrnrChatActivity":
                getMenuInflater().inflate(R.menu.accepted_meltador_menu_options, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.accepted_meltador_menu_options, menu);
                break;
        }
        return true;
    }

    /**
     * Runs each time the menu is prepared, clearing whatever onCreateOptionsMenu inflated and
     * choosing again from relationshipStatus. Before the reply arrives the status is null, so the
     * new-request menu shows. Once it arrives, "friends" gives the accepted menu, "Blocked" the
     * unblock menu, and "unknown" or any other value the new-request menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (relationship.FRIENDS.toString().equalsIgnoreCase(relationshipStatus)) {
            getMenuInflater().inflate(R.menu.accepted_meltador_menu_options, menu);
        } else if (relationship.BLOCKED.toString().equalsIgnoreCase(relationshipStatus)) {
            getMenuInflater().inflate(R.menu.unblock_menu, menu);
        } else
            getMenuInflater().inflate(R.menu.new_request_menu_options, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches first on the calling screen's name, then on the item id. Within a known caller,
     * any id not matched, such as the action-bar Up button, is treated as navigation back. For any
     * other caller nothing is handled and false is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        String backLink = getIntent().getStringExtra("back_link");
        int id = item.getItemId();
        String className = getIntent().getStringExtra("class_name");
        switch (className) {
            case "TrnrNewRequestsActivity":
                switch (id) {
                    // Accept and reject both go through friendRequestResponse; only the endpoint
                    // differs, adding the contact or deleting the request.
                    case R.id.action_accept:
                        eventConsumed = true;
                        friendRequestResponse("https://server.example/MeltadorWebServices/add_member_member_contact.php");
                        break;
                    case R.id.action_reject:
                        eventConsumed = true;
                        friendRequestResponse("https://server.example/MeltadorWebServices/delete_member_member_friend_request.php");
                        break;
                    // Any other item, such as Up, reopens the new-requests list.
                    default:
                        eventConsumed = true;
                        Intent intent = new Intent(this, TrnrNewRequestsActivity.class);
                        startActivity(intent);
                }
                break;
            case "TrnrHomeScreenActivity":
            case "TrnrChatActivity":
                switch (id) {
                    // Opens a chat with this member, passing the profile title, type "member" and
                    // the member id.
                    case R.id.action_chat:
                        eventConsumed = true;
                        Intent gochatscreen = new Intent(this, TrnrChatActivity.class);
                        gochatscreen.putExtra("chat_screen_title", getIntent().getStringExtra("profile_screen_title"));
                        gochatscreen.putExtra("contact_item_type", "member");
                        gochatscreen.putExtra("chat_item_id", getIntent().getStringExtra("member_id"));
                        startActivity(gochatscreen);
                        break;
                    case R.id.action_unfriend:
                        eventConsumed = true;
                        // "No" makes unFriend use the delete-contact endpoint; "Yes" below selects
                        // the block endpoint.
                        unFriend("No");
                        break;
                    case R.id.action_block:
                        eventConsumed = true;
                        unFriend("Yes");
                        break;
                    default:
                        eventConsumed = true;
                        // Goes back to whichever screen opened this one, chat or home, with the
                        // extras the chat screen reads, and passes the notification status
                        // through.
                        Intent goback = new Intent(this, "TrnrChatActivity".equals(className) ? TrnrChatActivity.class : TrnrHomeScreenActivity.class);
                        goback.putExtra("chat_screen_title", getIntent().getStringExtra("profile_screen_title"));
                        goback.putExtra("chat_item_id", getIntent().getStringExtra("member_id"));
                        goback.putExtra("contact_item_type", "member");
                        goback.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                        startActivity(goback);
                        break;
                }
                break;
        }
        return eventConsumed;
    }


    /**
     * POSTs member_id from the intent and trainer_id from PrefManager. On success the raw body
     * goes to displayDetails; on failure a toast shows and the list stays empty. A new Volley
     * queue is created for this request.
     */
    private void getMemberProfileDetails() {
        String JSON_URL = "https://server.example/MeltadorWebServices/get_trainer_member_relation_details.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayDetails(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrClientProfileActivity.this, "Couldn't retrieve the details! Please try later.", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", getIntent().getStringExtra("member_id"));
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object with a "member_profile" object. Invalid JSON or any missing key throws
     * JSONException, which ends the method quietly. By then the status and menu may already be
     * updated, but the list is not replaced. Rows are built in a fixed order: Name, Age, Gender,
     * Fitness Interests, Health Concerns, Location, Mobile. Age, Gender and Location are always
     * added.
     */
    private void displayDetails(String jsonResponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonResponse);
            JSONObject memberProfile = jsonObject.getJSONObject("member_profile");
            ArrayList<ProfileItemVO> results = new ArrayList<>();
            // The status is stored, and the menu invalidated, before the rows are filtered.
            // Invalidating makes onPrepareOptionsMenu run again and swap the menu to match.
            relationshipStatus = memberProfile.getString("relationship");
            invalidateOptionsMenu();
            // Blocked or unknown members only show publicly visible details
            if (relationship.BLOCKED.toString().equalsIgnoreCase(relationshipStatus) ||
                    relationship.UNKNOWN.toString().equalsIgnoreCase(relationshipStatus)) {
                // For blocked or unknown members the picture is used only when its visibility is
                // PUBLIC. It is also skipped when the field holds the text "null".
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("profile_pic_v"))
                        && !"null".equals(memberProfile.getString("profile_pic"))) {
                    image_url = memberProfile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("member_name_v"))) {
                    ProfileItemVO obj = new ProfileItemVO("Name", memberProfile.getString("first_name") +
                            " " + memberProfile.getString("last_name"));
                    results.add(obj);
                }
                // Age is derived from the "dob" string by the shared utility.
                ProfileItemVO obj = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(memberProfile.getString("dob")));
                results.add(obj);
                ProfileItemVO obj1 = new ProfileItemVO("Gender", memberProfile.getString("gender"));
                results.add(obj1);
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("fitness_interest_v"))) {
                    ProfileItemVO obj2 = new ProfileItemVO("Fitness Interests", memberProfile.getString("fitness_category_type"));
                    results.add(obj2);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("health_concerns_v"))) {
                    ProfileItemVO obj2 = new ProfileItemVO("Health Concerns", memberProfile.getString("health_concerns"));
                    results.add(obj2);
                }
                // Joins area, city and country with ", ", so "A", "B", "C" gives "A, B, C".
                ProfileItemVO obj2 = new ProfileItemVO("Location", memberProfile.getString("area") +
                        ", " + memberProfile.getString("city") +
                        ", " + memberProfile.getString("country"));
                results.add(obj2);
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))) {
                    ProfileItemVO obj3 = new ProfileItemVO("Mobile", memberProfile.getString("mobile_number"));
                    results.add(obj3);
                }

            } else {
                // For any other status, such as friends, the picture is also shown when visibility
                // is TRAINERS.
                if (("PUBLIC".equalsIgnoreCase(memberProfile.getString("profile_pic_v"))
                        || "TRAINERS".equalsIgnoreCase(memberProfile.getString("profile_pic_v")))
                        && !"null".equals(memberProfile.getString("profile_pic"))) {
                    image_url = memberProfile.getString("profile_pic");
                    imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                    image.setImageUrl(image_url, imgLoader);
                }
                // Here Name, Fitness Interests and Health Concerns are shown when their visibility
                // is PUBLIC or FITMATES.
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("member_name_v"))
                        || "FITMATES".equalsIgnoreCase(memberProfile.getString("member_name_v"))) {
                    ProfileItemVO obj = new ProfileItemVO("Name", memberProfile.getString("first_name") +
                            " " + memberProfile.getString("last_name"));
                    results.add(obj);
                }
                ProfileItemVO obj = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(memberProfile.getString("dob")));
                results.add(obj);
                ProfileItemVO obj1 = new ProfileItemVO("Gender", memberProfile.getString("gender"));
                results.add(obj1);
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("fitness_interest_v"))
                        || "FITMATES".equalsIgnoreCase(memberProfile.getString("fitness_interest_v"))) {
                    ProfileItemVO obj2 = new ProfileItemVO("Fitness Interests", memberProfile.getString("fitness_category_type"));
                    results.add(obj2);
                }
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("health_concerns_v"))
                        || "FITMATES".equalsIgnoreCase(memberProfile.getString("health_concerns_v"))) {
                    ProfileItemVO obj2 = new ProfileItemVO("Health Concerns", memberProfile.getString("health_concerns"));
                    results.add(obj2);
                }
                ProfileItemVO obj2 = new ProfileItemVO("Location", memberProfile.getString("area") +
                        ", " + memberProfile.getString("city") +
                        ", " + memberProfile.getString("country"));
                results.add(obj2);
                // The Mobile row is added only for PUBLIC visibility, as in the other branch.
                if ("PUBLIC".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))
                        || "PUBLIC".equalsIgnoreCase(memberProfile.getString("mobile_number_v"))) {
                    ProfileItemVO obj3 = new ProfileItemVO("Mobile", memberProfile.getString("mobile_number"));
                    results.add(obj3);
                }
            }
            // Each reply builds a new adapter, replacing any earlier list.
            mAdapter = new RecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * "Yes", in any letter case, picks the block endpoint; any other value picks the
     * delete-contact endpoint. Both POST trainer_id and member_id.
     */
    private void unFriend(String removeAndBlock) {
        String JSON_URL = null;
        if (removeAndBlock.equalsIgnoreCase("Yes"))
            JSON_URL = "https://server.example/MeltadorWebServices/block_trainer_member_contact.php";
        else
            JSON_URL = "https://server.example/MeltadorWebServices/delete_member_trainer_contact.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP reply counts; the body is not read before opening
                        // the home screen.
                        Intent gohomescreen = new Intent(TrnrClientProfileActivity.this, TrnrHomeScreenActivity.class);
                        startActivity(gohomescreen);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrClientProfileActivity.this, "Unsuccessful!Please try later.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                params.put("member_id", getIntent().getStringExtra("member_id"));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * POSTs member_id and trainer_id to the URL the caller chose. On success it opens the trainer
     * home screen; on failure it shows a toast.
     */
    private void friendRequestResponse(String friendReqUrl) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, friendReqUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Intent gohomescreen = new Intent(TrnrClientProfileActivity.this, TrnrHomeScreenActivity.class);
                        startActivity(gohomescreen);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrClientProfileActivity.this, "Unsuccessful!Please try later.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                final PrefManager pref = new PrefManager(getApplicationContext());
                params.put("member_id", getIntent().getStringExtra("member_id"));
                params.put("trainer_id", pref.getUserId());
                return params;
            }
        };
        // Initial socket timeout of 60000 ms (60 s). Volley's default retry count and backoff
        // multiplier lengthen it on each retry.
        int MY_SOCKET_TIMEOUT_MS = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

}
