/*
 * Shows one trainer's profile to a member and runs the actions the member can take on that
 * trainer. The "trainer_id" extra from the launching intent picks the trainer. onCreate starts a
 * POST for the profile, draws a default picture and prepares the list; displayDetails later fills
 * the rating bar, the rows and the real picture from the reply. The "class_name" extra picks both
 * the menu that is inflated and how its items are handled, so the two switches must keep the same
 * cases. Each action opens another screen, or sends a POST whose success opens the home screen.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RatingBar;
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
import com.meltador.android.adapters.RecyclerViewAdapter;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.MeltadorUtil;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MbrTrainerProfileActivity extends AppCompatActivity
{
    /**
     * Starts as "allowed" and is replaced by the reply's "notification_status" in displayDetails.
     * The chat action passes whatever value it holds when tapped, so a tap before the reply
     * arrives sends "allowed".
     */
    private String notificationStatus="allowed";
    private static final String TAG = MbrTrainerProfileActivity.class.getSimpleName();
    private NetworkImageView image;
    private ImageLoader imgLoader ;
    /**
     * First the default trainer image, then the reply's "profile_pic" when that is not the text
     * "null".
     */
    private String image_url;
    /**
     * Drawable resource shown while a picture loads. It is set in onCreate and reused by
     * displayDetails for the second load.
     */
    private int loader ;
    private RecyclerView mRecyclerView;
    /**
     * Created only in displayDetails, so the list has no rows until a profile reply parses.
     */
    private  RecyclerView.Adapter mAdapter;
    private  RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filled from the reply's "rating" field in displayDetails.
     */
    private RatingBar ratingBar;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the trainer's display name set by the opening screen. The same extra is
        // forwarded to chat, rate and review screens.
        this.setTitle(this.getIntent().getStringExtra("profile_screen_title"));

        /* Checking Intenet Connection */
        ConnectionDetector cd;
        cd = new ConnectionDetector(getApplicationContext());

        // get Internet status
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            Intent intent = new Intent(this,NoInternetActivity.class);
            this.startActivity(intent);
            // finish() only asks for the activity to close and does not return from this method,
            // so the statements below still run.
            finish();
        }

        // Volley delivers the reply on the main thread after onCreate returns. By then the fields
        // assigned below (image, imgLoader, loader, mRecyclerView, ratingBar) are set, and
        // displayDetails relies on them.
        this.getTrainerProfileDetails();

        // Default image before fetching the image from URL
        loader= R.drawable.trainer_default;
        // instantiate network image view object.
        image = (NetworkImageView)findViewById(R.id.img_displaypic);


        // pass the url of image which to be load on image view.
        image_url = "http://api.fitness-backend.example/MeltadorWebServices/images/default_images/TrainerDefault.png";

        // Get ImageLoader object from CustomVolleyRequestQueue class.
        imgLoader = CustomVolleyRequestQueue.getInstance(this.getApplicationContext())
                .getImageLoader();
        // The default picture loads with trainer_default shown meanwhile and the system alert icon
        // shown on failure.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));

        // set image url in network image view.
        image.setImageUrl(image_url, imgLoader);

        // A LinearLayoutManager stacks the profile rows vertically. The adapter itself is attached
        // later in displayDetails.
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_items);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        this.ratingBar=(RatingBar)findViewById(R.id.trnr_rating_bar);
    }

    /* Method to create Menu Options */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        String className = this.getIntent().getStringExtra("class_name");

        // Only the four known caller names get a menu. Any other name inflates nothing, which
        // leaves the Up button as the only item that reaches onOptionsItemSelected.
        switch(className) {
            case "MbrChatActivity":
            case "MbrAcceptedReqActivity":
                // Callers that list the trainer as an existing contact get this menu. Its items
                // are handled by the first group in onOptionsItemSelected: chat, unfriend, block,
                // rate and reviews.
                this.getMenuInflater().inflate(R.menu.mbr_accepted_trainer_profile_menu_options,menu);
                break;
            case "MbrHomeScreenActivity":
            case "MbrTrnrSearchResultsActivity":
                // Callers that show the trainer as a search hit get this menu. Its items are
                // handled by the second group in onOptionsItemSelected, which adds sending a
                // request.
                this.getMenuInflater().inflate(R.menu.mbr_new_trainer_profile_menu_options,menu);
                break;
            default:
                break;
        }
        // Returning true shows the menu even when nothing was inflated.
        return true;
    }

    /* Method to handle Menu Options */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        Intent intent;
        int id = item.getItemId();

        // back link and class name from the intent
        String backLink = this.getIntent().getStringExtra("back_link");
        String className = this.getIntent().getStringExtra("class_name");

        // The caller name is grouped the same way as in onCreateOptionsMenu, and within each group
        // the item id picks the action. An id not listed, such as the Up button, falls to the
        // inner default and navigates back.
        switch(className) {
            case "MbrChatActivity":
            case "MbrAcceptedReqActivity":
            switch(id) {
                case R.id.action_chat:
                    intent = new Intent(this, MbrChatActivity.class);
                    // The chat screen gets the trainer as "chat_item_id", together with the
                    // profile title and the notification status stored from the reply.
                    intent.putExtra("chat_screen_title",this.getIntent().getStringExtra("profile_screen_title"));
                    intent.putExtra("chat_item_id", this.getIntent().getStringExtra("trainer_id"));
                    intent.putExtra("contact_item_type", this.getIntent().getStringExtra("contact_item_type"));
                    intent.putExtra("notification_status",this.notificationStatus);
                    this.startActivity(intent);
                    break;
                case R.id.action_unfriend:
                    // With "No" the contact is deleted and with "Yes" it is blocked. Both send the
                    // same POST parameters and open the home screen on success.
                    this.unFriend("No");
                    break;
                case R.id.action_block:
                    this.unFriend("Yes");
                    break;
                case R.id.action_ratetrainer:
                    // The trainer_id, class_name, back_link and title extras are forwarded
                    // unchanged. These are the same extras this screen reads from its own intent.
                    intent = new Intent(this, MbrRateTrainerActivity.class);
                    intent.putExtra("trainer_id",this.getIntent().getStringExtra("trainer_id"));
                    intent.putExtra("contact_item_type","trainer");
                    intent.putExtra("class_name",this.getIntent().getStringExtra("class_name"));
                    intent.putExtra("back_link",this.getIntent().getStringExtra("back_link"));
                    intent.putExtra("profile_screen_title",this.getIntent().getStringExtra("profile_screen_title"));
                    this.startActivity(intent);
                    break;
                case R.id.action_reviews:
                    intent = new Intent(this, MbrReviewTrainerActivity.class);
                    intent.putExtra("trainer_id",this.getIntent().getStringExtra("trainer_id"));
                    intent.putExtra("contact_item_type","trainer");
                    intent.putExtra("class_name",this.getIntent().getStringExtra("class_name"));
                    intent.putExtra("back_link",this.getIntent().getStringExtra("back_link"));
                    intent.putExtra("profile_screen_title",this.getIntent().getStringExtra("profile_screen_title"));
                    this.startActivity(intent);
                    break;
                default:
                    try
                    {
                        // "back_link" must be a fully qualified class name, such as
                        // com.meltador.android.activity.membermodule.MbrTrnrSearchResultsActivity.
                        // If the name cannot be resolved, the home screen opens with "position"
                        // set to 2.
                        intent = new Intent(this, Class.forName(backLink));
                        intent.putExtra("chat_screen_title", this.getIntent().getStringExtra("profile_screen_title"));
                        intent.putExtra("contact_item_type", this.getIntent().getStringExtra("contact_item_type"));
                        intent.putExtra("chat_item_id", this.getIntent().getStringExtra("trainer_id"));
                        // getStringExtra returns null for a missing extra, so a caller that set no
                        // group title passes null on.
                        intent.putExtra("group_info_screen_title", this.getIntent().getStringExtra("group_info_screen_title"));
                    } catch(ClassNotFoundException e) {
                        intent = new Intent(this, MbrHomeScreenActivity.class);
                        intent.putExtra("position",2);
                    }
                    this.startActivity(intent);
                    break;
            }
            break;
            case "MbrHomeScreenActivity":
            case "MbrTrnrSearchResultsActivity":
                switch(id) {
                    case R.id.action_ratetrainer:
                        intent = new Intent(this, MbrRateTrainerActivity.class);
                        // putExtras copies every incoming extra first. The putExtra calls after it
                        // rewrite some of those keys with the values they already hold, and set
                        // "contact_item_type" to "trainer".
                        intent.putExtras(this.getIntent()); // the search extras, for the way back
                        intent.putExtra("trainer_id",this.getIntent().getStringExtra("trainer_id"));
                        intent.putExtra("contact_item_type","trainer");
                        intent.putExtra("class_name",this.getIntent().getStringExtra("class_name"));
                        intent.putExtra("back_link",this.getIntent().getStringExtra("back_link"));
                        intent.putExtra("profile_screen_title",this.getIntent().getStringExtra("profile_screen_title"));
                        this.startActivity(intent);
                        break;
                    case R.id.action_reviews:
                        intent = new Intent(this, MbrReviewTrainerActivity.class);
                        intent.putExtras(this.getIntent()); // the search extras, for the way back
                        intent.putExtra("trainer_id",this.getIntent().getStringExtra("trainer_id"));
                        intent.putExtra("contact_item_type","trainer");
                        intent.putExtra("class_name",this.getIntent().getStringExtra("class_name"));
                        intent.putExtra("back_link",this.getIntent().getStringExtra("back_link"));
                        intent.putExtra("profile_screen_title",this.getIntent().getStringExtra("profile_screen_title"));
                        this.startActivity(intent);
                        break;
                    case R.id.action_sendrequest:
                        // Sends the member id and this trainer id. On success the home screen
                        // opens, and on failure only a toast appears.
                        this.sendFriendRequest(this.getIntent().getStringExtra("trainer_id"));
                        break;
                    default:
                        // Up, or any unlisted item, goes back to the caller. From the home screen
                        // it returns at "position" 3. Otherwise the search results screen opens
                        // again with the four search extras, so it repeats the same search.
                        if(className.equalsIgnoreCase("MbrHomeScreenActivity")){
                            intent = new Intent(this, MbrHomeScreenActivity.class);
                            intent.putExtra("position",3);
                        }else {
                            intent = new Intent(this, MbrTrnrSearchResultsActivity.class);
                            intent.putExtra("latitude",this.getIntent().getStringExtra("latitude"));
                            intent.putExtra("longitude",this.getIntent().getStringExtra("longitude"));
                            // The value is passed as an int with 0 when the extra is missing,
                            // matching how the search screen reads it back.
                            intent.putExtra("area_of_expertise_id",this.getIntent().getIntExtra("area_of_expertise_id",0));
                            intent.putExtra("mobile_or_name",this.getIntent().getStringExtra("mobile_or_name"));
                        }
                        this.startActivity(intent);
                        break;
                }
                break;
            default:
                // Any other caller name opens the home screen with no "position" extra.
                intent = new Intent(this,MbrHomeScreenActivity.class);
                this.startActivity(intent);
                break;
        }
        // Returning true marks the item as handled, so the superclass's own handling of the item
        // is skipped.
        return true;
    }

    /**
     * Method to get the Trainer's Profile Details from DB
     */
    private void getTrainerProfileDetails() {

        //JSON Link
        final String JSON_URL = "https://api.fitness-backend.example/MeltadorWebServices/get_member_trainer_relation_details.php";

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley calls this listener on the main thread, so displayDetails can
                        // update views directly.
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a toast appears. The list stays empty, the default
                        // picture stays, and the rating bar keeps its layout value.
                        Toast.makeText(MbrTrainerProfileActivity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body. member_id is the user id
                // held by PrefManager, and trainer_id comes from the launching intent.
                params.put("member_id",new PrefManager(MbrTrainerProfileActivity.this.getApplicationContext()).getUserId());
                params.put("trainer_id",MbrTrainerProfileActivity.this.getIntent().getStringExtra("trainer_id"));
                return params;
            }
        };
        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    /*
     *  This method displays the recyclerView with items
     *
     *  */
    private void displayDetails(String jsonResponse)
    {
        JSONObject jsonResult;
        JSONObject trainer_profile;

        // All profile fields sit under this object. If it, or any field read with getString, is
        // missing, a JSONException skips the remaining steps and shows the toast, so no rows
        // appear even though the rating may already be set.
        String JSON_NODE="trainer_profile";

        try {
            jsonResult = new JSONObject(jsonResponse);
            trainer_profile = jsonResult.getJSONObject(JSON_NODE);
            ArrayList<ProfileItemVO> results = new ArrayList<ProfileItemVO>();
            ProfileItemVO obj;
            String rating="0.0";
            // An empty or null rating shows as 0.0. Otherwise the text is parsed as a float, so "4.5"
            // sets the bar to 4.5.
            if(!trainer_profile.isNull("rating") && !trainer_profile.getString("rating").isEmpty()){
                rating=trainer_profile.getString("rating");
            }
            this.ratingBar.setRating(Float.valueOf(rating));
            // Rows are added in display order. Age and training experience are year counts
            // computed by MeltadorUtil from the "dob" and "training_since" values.
            obj = new ProfileItemVO("Age", MeltadorUtil.getYearsDifferenceForAge(trainer_profile.getString("dob")));
            results.add(obj);
            obj = new ProfileItemVO("Gender", trainer_profile.getString("gender"));
            results.add(obj);
            obj = new ProfileItemVO("Training Experience",MeltadorUtil.getYearsDifference(trainer_profile.getString("training_since")));
            results.add(obj);
            obj = new ProfileItemVO("Area of Expertise",trainer_profile.getString("area_of_expertise"));
            results.add(obj);
            // The two values are joined with a comma. For example, "Pune" and "India" give "Pune,
            // India".
            obj = new ProfileItemVO("City & Country",trainer_profile.getString("city") + ", " + trainer_profile.getString("country"));
            results.add(obj);
            String service_location=trainer_profile.getString("service_locations");
            // The code value ANYWHERE_IN_THE_CITY, in any letter case, is replaced with a phrase
            // naming the city, such as "Anywhere in Pune". Any other value is shown as sent.
            if("ANYWHERE_IN_THE_CITY".equalsIgnoreCase(service_location)){
                service_location="Anywhere in "+trainer_profile.getString("city");
            }
            obj = new ProfileItemVO("Service Locations",service_location);
            results.add(obj);
            obj = new ProfileItemVO("Current Workplace",trainer_profile.getString("current_workplaces"));
            results.add(obj);
            // The Mobile row is added only when the "mobile_number_v" flag equals PUBLIC, ignoring
            // case. Otherwise the list has no Mobile row at all.
            if("PUBLIC".equalsIgnoreCase(trainer_profile.getString("mobile_number_v"))) {
                obj = new ProfileItemVO("Mobile", trainer_profile.getString("mobile_number"));
                results.add(obj);
            }
            // The minimum and maximum charges are shown as a monthly range. For example, 2000 and
            // 5000 give "2000 - 5000 INR/Month".
            obj = new ProfileItemVO("Fee",trainer_profile.getString("min_charges") + " - " +trainer_profile.getString("max_charges") + " INR/Month");
            results.add(obj);

            // getString reads a JSON null back as the text "null". This test therefore keeps the
            // default picture when the reply carries no picture.
            if(!"null".equals(trainer_profile.getString("profile_pic"))) {
                // pass the url of image which to be load on image view.
                image_url=trainer_profile.getString("profile_pic");

                imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
                // set image url in network image view.
                image.setImageUrl(image_url, imgLoader);
            }

            // This is read after the rows are built. If the field is missing, the exception fires
            // before the adapter is set, so no rows are shown.
            this.notificationStatus=trainer_profile.getString("notification_status");

            // specify an adapter
            mAdapter = new RecyclerViewAdapter(results);
            // Each parsed reply replaces the list with a fresh adapter over the new rows.
            mRecyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
            Toast.makeText(this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }

    }

    /*
     *  This method for Sending Request to the Trainer
     *
     *  */
    private void sendFriendRequest(final String receiverId) {

        //JSON Link
        String JSON_URL = "https://api.fitness-backend.example/MeltadorWebServices/add_member_trainer_friend_request.php";

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success the home screen opens without the reply body being read.
                Intent intent = new Intent(MbrTrainerProfileActivity.this,MbrHomeScreenActivity.class);
                MbrTrainerProfileActivity.this.startActivity(intent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrTrainerProfileActivity.this,"Failed to Update!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(MbrTrainerProfileActivity.this.getApplicationContext()).getUserId());
                params.put("trainer_id",receiverId);
                return params;
            }
        };
        // Unlike the other two requests here, this one waits up to 60 seconds per try, with
        // Volley's default retry count and backoff multiplier.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    /*
 *  This method for Unfriend trainer
 *
 *  */
    private void unFriend(final String block) {

        //JSON Link
        String JSON_URL;
        // A block argument of "Yes", in any case, picks the block endpoint, and every other value
        // picks the delete endpoint.
        if(block.equalsIgnoreCase("Yes")) {
            JSON_URL = "https://api.fitness-backend.example/MeltadorWebServices/block_trainer_member_contact.php";
        }else {
            JSON_URL = "https://api.fitness-backend.example/MeltadorWebServices/delete_member_trainer_contact.php";
        }

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both endpoints lead to the home screen on success, and the reply is not read.
                Intent intent = new Intent(MbrTrainerProfileActivity.this,MbrHomeScreenActivity.class);
                MbrTrainerProfileActivity.this.startActivity(intent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrTrainerProfileActivity.this,"Failed to Update!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(MbrTrainerProfileActivity.this.getApplicationContext()).getUserId());
                // trainer_id is read from the intent here, while sendFriendRequest takes it as a
                // parameter.
                params.put("trainer_id",MbrTrainerProfileActivity.this.getIntent().getStringExtra("trainer_id"));
                return params;
            }
        };
        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
}
