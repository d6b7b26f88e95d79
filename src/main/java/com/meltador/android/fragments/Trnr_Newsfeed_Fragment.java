/*
 * Shows a trainer's newsfeed: a card announcing pending requests and a health tip, fetched by a
 * POST each time the fragment starts, plus an ad block filled from broadcasts. onStart checks
 * connectivity, binds the views, sends the request and builds the service intent. onResume starts
 * that service and registers a local receiver, and onPause undoes both. The request's response
 * goes through displayDetails, which fills the card and tip and caches the feed JSON in
 * preferences, while each broadcast goes through updateUI into the ad views.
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
import com.meltador.android.activity.trainermodule.TrnrNewRequestsActivity;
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

public class Trnr_Newsfeed_Fragment extends Fragment {

    private static final String TAG = "TrnrHomeScreenActivity";
    /**
     * Endpoint for the form POST built in getRequiredDetails; its JSON reply must hold a
     * trainer_newsfeed object for displayDetails to read.
     */
    private static final String JSON_URL = "http://api.example/MeltadorWebServices/get_trainer_newsfeed.php";
    private CardView cv_new_requests,cv_health_tip;
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private TextView newMeltadorReqLabel,healthTip;
    /**
     * Created in onStart and used by both onResume and onPause, so the same service is started and
     * stopped; onStart always runs before onResume, so it is set by the time it is used.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connectivity is checked on every start; when offline, NoInternetActivity is launched and
        // the host activity is finished.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent intent = new Intent(getActivity(),NoInternetActivity.class);
            startActivity(intent);
            getActivity().finish();
        }



        // getView() is non-null here because onCreateView has already inflated the layout before
        // onStart runs.
        cv_new_requests = (CardView)getView().findViewById(R.id.cv_new_requests);
        cv_health_tip = (CardView)getView().findViewById(R.id.cv_health_tip);
        newMeltadorReqLabel = (TextView)getView().findViewById(R.id.tv_new_meltador_req);
        healthTip = (TextView)getView().findViewById(R.id.tv_health_tip);
        getRequiredDetails();
        // The request's response arrives later, so the card is hidden first and displayDetails
        // decides afterwards whether to show it again.
        cv_new_requests.setVisibility(View.GONE);
        newMeltadorReqLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TrnrNewRequestsActivity.class);
                startActivity(intent);

            }
        });

        // Placeholder until displayDetails sets the fetched tip; it stays if the request fails or
        // the JSON lacks a field before the tip is read.
        healthTip.setText("Loading...");
        intent = new Intent(getActivity(), BroadcastService.class);

    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_trnr_newsfeed, container, false);
    }

    /* Broadcast receiver for receiving updates from BroadcastService */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every broadcast matching the filter registered in onResume is passed straight to
            // updateUI, so the receiver only delivers between onResume and onPause.
            updateUI(intent);

        }
    };

    /* Fragment lifecycle methods */

    /**
     * Called when fragment is visible to user
     */
    @Override
    public void onResume()  {

        super.onResume();

        /* Start the broadcast service */

        getActivity().startService(intent);

        /* Register for Broadcasting Events, inside this app only */

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.meltador.android.activity.displayevent"));
    }

    /**
     * Called when fragment is no longer in the foreground.
     */

    @Override
    public void onPause()  {

        // Pairs with onResume: the receiver and the service are active only while the fragment is
        // in the foreground.
        super.onPause();

        /* Unregister Broadcast receiver */
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);


        /* Stop the broadcast service */
        getActivity().stopService(intent);


    }

    /* On receiving broadcast update the UI */

    private void updateUI(Intent intent)
    {

        // Any extra may be absent and come back null; the text views then show empty text.
        String status = intent.getStringExtra("status");
        String name = intent.getStringExtra("name");
        String image_url = intent.getStringExtra("image");
        String profilePic_url = intent.getStringExtra("profilePic");
        String description = intent.getStringExtra("description");
        final String url = intent.getStringExtra("url");
        int logo_loader = R.drawable.ic_loading_logo;
        int image_loader = R.drawable.ic_logo_only;

        ImageLoader imgLoader = CustomVolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getImageLoader();
        // The ad views are searched in the whole activity window, which includes this fragment's
        // inflated layout.
        NetworkImageView profile_pic_view = (NetworkImageView)getActivity().findViewById(R.id.ad_profile_pic);
        TextView nameTV = (TextView)getActivity().findViewById(R.id.nameTV);
        TextView statusTV = (TextView)getActivity().findViewById(R.id.statusTV);
        NetworkImageView image_view = (NetworkImageView)getActivity().findViewById(R.id.ad_image_view);
        TextView ad_desc = (TextView)getActivity().findViewById(R.id.ad_desc);
        final TextView ad_link = (TextView)getActivity().findViewById(R.id.ad_link);
        // If you are using NetworkImageView
        imgLoader.get(profilePic_url, ImageLoader.getImageListener(profile_pic_view, logo_loader, android.R.drawable.ic_dialog_alert));
        profile_pic_view.setImageUrl(profilePic_url, imgLoader);
        nameTV.setText(name);
        statusTV.setText(status);
        // If you are using NetworkImageView
        imgLoader.get(image_url, ImageLoader.getImageListener(image_view, image_loader, android.R.drawable.ic_dialog_alert));
        image_view.setImageUrl(image_url, imgLoader);
        ad_desc.setText(description);
        ad_link.setText(url);
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens url only when it is non-empty and some installed activity handles
                // ACTION_VIEW for it, so a missing link or no handler makes the tap do nothing.
                if(url != null && !url.isEmpty()) {
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void getRequiredDetails()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has detached; getActivity()
                        // is then null and the update is dropped.
                        if (getActivity() == null) return;
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){

                // getParams runs when the request body is built, so the hour is taken at send
                // time: 0 to 23 in the device's local time zone, e.g. 2:30 PM gives "14".
                Calendar cal = Calendar.getInstance();
                Map<String,String> params = new HashMap<String, String>();
                params.put("trainer_id", new PrefManager(getActivity().getApplicationContext()).getUserId());
                params.put("hour_of_the_day", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
                return params;
            }

        };


        // 1 × 60 × 1000 = 60000 ms, a one-minute initial timeout; Volley's default retry count and
        // backoff multiplier apply on top of it.
        int socketTimeout = 1 * 60 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
    private void displayDetails(String json)
    {
        try{

            JSONObject jsonObject = new JSONObject(json);
            // getJSONObject and getString throw JSONException on a missing key, which skips every
            // later step, including the caching below.
            JSONObject obj =  jsonObject . getJSONObject("trainer_newsfeed");
            String name = obj.getString("first_name");
            String num_of_pending_requests = obj.getString("num_of_pending_requests");

            String message="";
            cv_new_requests.setVisibility(View.VISIBLE);
            cv_new_requests.setCardBackgroundColor(Color.WHITE);
            // The count is compared as a string: "0" hides the card, "1" takes the singular,
            // anything else the plural, e.g. "3" gives "Hi <name>! You have 3 new MeltaDor
            // requests."
            if("0".equalsIgnoreCase(num_of_pending_requests)){
                cv_new_requests.setVisibility(View.GONE);
            }
            else if("1".equalsIgnoreCase(num_of_pending_requests)){
                cv_new_requests.setVisibility(View.VISIBLE);
                 message = "Hi "+name+"! You have "+num_of_pending_requests+" new MeltaDor request.";
            }
            else{
                cv_new_requests.setVisibility(View.VISIBLE);
                 message = "Hi "+name+"! You have "+num_of_pending_requests+" new MeltaDor requests.";
            }
            newMeltadorReqLabel.setText(message);
            healthTip.setText(obj.getString("health_tip"));
            // Only the inner trainer_newsfeed object is saved, not the whole response.
            PrefManager pref = new PrefManager(getActivity().getApplicationContext());
            pref.saveAdDetaisJson(obj.toString());


        }catch(JSONException ex){
            // Malformed response is ignored



        }

    }

}
