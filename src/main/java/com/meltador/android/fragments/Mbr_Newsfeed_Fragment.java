/*
 * Builds a member's home screen from two sources: a POST to the newsfeed service, whose JSON fills
 * the pending-request card, the accepted-request card and the health tip, and local broadcasts
 * from BroadcastService, which fill the ad views. onStart binds the views, hides both request
 * cards and queues the request. displayDetails later shows each card according to its count and
 * saves the newsfeed JSON in preferences. onResume starts the service and registers the receiver
 * made in onCreate, and onPause undoes both, so ad updates arrive only while the fragment is
 * resumed.
 */
package com.meltador.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.meltador.android.activity.membermodule.MbrAcceptedReqActivity;
import com.meltador.android.activity.membermodule.MbrNewRequestsActivity;
import com.meltador.android.service.BroadcastService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member newsfeed home page.
 */
public class Mbr_Newsfeed_Fragment extends Fragment {
    /**
     * Both request cards stay hidden from onStart until displayDetails reads non-zero counts.
     */
    private CardView cv_new_requests,cv_acc_requests,cv_health_tip;
    private TextView newMeltadorReqLabel,acceptedReqLabel,healthTip;
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Service intent built in onStart and reused by onResume and onPause, so the same service is
     * started and stopped.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            /* Receiver for the ad details broadcast */
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // LocalBroadcastManager delivers on the main thread, so updateUI can touch
                    // views directly.
                    updateUI(intent);
                }
            };
    }

    @Override
    public void onStart(){
        super.onStart();
        /* Internet connection check */
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // When offline, NoInternetActivity is opened and the host activity finished, but the
        // method keeps going, so the views are still bound and the request is still queued.
        if (!isInternetPresent) {
            Intent intent = new Intent(getActivity(),NoInternetActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
         /* Views */
        cv_new_requests = (CardView)getView().findViewById(R.id.cv_new_requests);
        cv_acc_requests = (CardView)getView().findViewById(R.id.cv_acc_requests);
        cv_health_tip = (CardView)getView().findViewById(R.id.cv_health_tip);
        newMeltadorReqLabel = (TextView)getView().findViewById(R.id.tv_new_meltador_req);
        acceptedReqLabel = (TextView)getView().findViewById(R.id.tv_acc_requests);
        healthTip = (TextView)getView().findViewById(R.id.tv_health_tip);
        // Volley delivers the response later on the main thread, so the hiding below always runs
        // before displayDetails sets visibility.
        getRequiredDetails();
        cv_new_requests.setVisibility(View.GONE);
        cv_acc_requests.setVisibility(View.GONE);
        // Card click listeners
        newMeltadorReqLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MbrNewRequestsActivity.class);
                startActivity(intent);
            }
        });
        acceptedReqLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MbrAcceptedReqActivity.class);
                startActivity(intent);
            }
        });
        // Placeholder until displayDetails writes the health_tip field.
        healthTip.setText("Loading...");
        // Built here because onStart runs before onResume, so the intent exists before
        // startService uses it.
        intent = new Intent(getActivity(), BroadcastService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mbr_newsfeed, container, false);
    }

    @Override
    public void onResume() {
            /* Launches the service and registers to receive from it, inside this app only */
        super.onResume();
        // Runs on every resume; onPause stops the service each time.
        getActivity().startService(intent);
        // Only broadcasts with this action reach updateUI, and only from inside the app.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.meltador.android.activity.displayevent"));
    }
    @Override
    public void onPause() {
            /* Unregisters the receiver and stops the service */
        super.onPause();
        // Must use the same receiver object that onResume registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        getActivity().stopService(intent);
    }

    /* Updates the ad views with the data received from the broadcast */
    private void updateUI(Intent intent) {
        // Any missing extra comes back null and is passed straight to the views.
        String status = intent.getStringExtra("status");
        String name = intent.getStringExtra("name");
        String image_url = intent.getStringExtra("image");
        String profilePic_url = intent.getStringExtra("profilePic");
        String description = intent.getStringExtra("description");
        final String url = intent.getStringExtra("url");

        int logo_loader = R.drawable.ic_loading_logo;
        int image_loader = R.drawable.ic_logo_only;
        ImageLoader imgLoader = CustomVolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getImageLoader();

        // Views are looked up in the whole activity, so they must already be in the activity's
        // layout when a broadcast arrives.
        NetworkImageView profile_pic_view = (NetworkImageView) getActivity().findViewById(R.id.ad_profile_pic);
        TextView nameTV = (TextView) getActivity().findViewById(R.id.nameTV);
        TextView statusTV = (TextView) getActivity().findViewById(R.id.statusTV);
        NetworkImageView image_view = (NetworkImageView) getActivity().findViewById(R.id.ad_image_view);
        TextView ad_desc = (TextView) getActivity().findViewById(R.id.ad_desc);
        TextView ad_link = (TextView) getActivity().findViewById(R.id.ad_link);
        // The listener shows logo_loader while loading and the alert icon on error; setImageUrl
        // then gives the same URL to the NetworkImageView.
        imgLoader.get(profilePic_url, ImageLoader.getImageListener(profile_pic_view, logo_loader, android.R.drawable.ic_dialog_alert));
        profile_pic_view.setImageUrl(profilePic_url, imgLoader);
        nameTV.setText(name);
        statusTV.setText(status);
        imgLoader.get(image_url, ImageLoader.getImageListener(image_view, image_loader, android.R.drawable.ic_dialog_alert));
        image_view.setImageUrl(image_url, imgLoader);
        ad_desc.setText(description);
        ad_link.setText(url);
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // url is captured per broadcast; a null or empty link makes the click do nothing,
                // and resolveActivity skips the start when no app can open the page.
                if (url != null && !url.isEmpty()) {
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }

            }
        });
    }

     /* Retrieves the details of the member */
    private void getRequiredDetails() {
        final String INFO_URL = "http://services.example/MeltadorWebServices/get_member_newsfeed.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, INFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may be detached by the time the response arrives; without this
                // check getActivity() would be null in displayDetails.
                if (getActivity() == null) {
                    return;
                }
                /* parsing logic */
                displayDetails(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override

            protected Map<String,String> getParams(){
                // Sends the device's current hour from 0 to 23; at 14:30 the value is "14".
                Calendar c = Calendar.getInstance();
                Map<String,String> params = new HashMap<String, String>();
                params.put("member_id",new PrefManager(getActivity().getApplicationContext()).getUserId());
                params.put("hour_of_the_day",String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
                return params;
            }
        };
        // Each retry adds the backoff multiplier times the current timeout to the timeout.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Queued on the app-wide request queue.
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

     /* Display the retrieved details in the required views */
    private void displayDetails(String response) {
        String name;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing member_newsfeed or field throws JSONException, which leaves the cards
            // hidden and the tip at "Loading...".
            JSONObject member_newsfeed = jsonObject.getJSONObject("member_newsfeed");

            name = member_newsfeed.getString("first_name");
            String msg = "";
            String num_of_pending_requests = member_newsfeed.getString("num_of_pending_requests");
            cv_new_requests.setVisibility(View.VISIBLE);
            cv_acc_requests.setVisibility(View.VISIBLE);
            cv_new_requests.setCardBackgroundColor(Color.WHITE);
            cv_acc_requests.setCardBackgroundColor(Color.LTGRAY);
            // Counts are compared as strings: "0" hides the card, "1" gives the singular text, and
            // any other value gives the plural; "3" gives "Hi <first_name>! You have 3 new
            // MeltaDor requests.".
            if("0".equalsIgnoreCase(num_of_pending_requests)) {
                cv_new_requests.setVisibility(View.GONE);
            }else if("1".equalsIgnoreCase(num_of_pending_requests)){
                cv_new_requests.setVisibility(View.VISIBLE);
                msg = "Hi "+name+"! You have "+num_of_pending_requests+" new MeltaDor request.";
            }else {
                cv_new_requests.setVisibility(View.VISIBLE);
                msg = "Hi "+name+"! You have "+num_of_pending_requests+" new MeltaDor requests.";
            }
            // For a count of "0", msg is still empty here, so the label is cleared while its card
            // is hidden.
            newMeltadorReqLabel.setText(msg);
            String num_of_accepted_requests = member_newsfeed.getString("num_of_accepted_requests");
            // Same rule as the pending count: "0" hides, "1" is singular, anything else plural.
            if("0".equalsIgnoreCase(num_of_accepted_requests)) {
                cv_acc_requests.setVisibility(View.GONE);
            } else if("1".equalsIgnoreCase(num_of_accepted_requests)) {
                cv_acc_requests.setVisibility(View.VISIBLE);
                msg = "Hi "+name+"! "+num_of_accepted_requests+" of your MeltaDor requests has been accepted.";
            }else {
                cv_acc_requests.setVisibility(View.VISIBLE);
                msg = "Hi "+name+"! "+num_of_accepted_requests+" of your MeltaDor requests have been accepted.";
            }
            acceptedReqLabel.setText(msg);
            healthTip.setText(member_newsfeed.getString("health_tip"));
            PrefManager pref = new PrefManager(getActivity().getApplicationContext());
            // Saves the whole member_newsfeed object as JSON text, and only after every field
            // above has parsed.
            pref.saveAdDetaisJson(member_newsfeed.toString());

        } catch (JSONException e) {
            // A malformed response is ignored.
        }
    }
}
