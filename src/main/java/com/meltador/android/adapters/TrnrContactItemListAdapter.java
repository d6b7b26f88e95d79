/*
 * Builds the rows of a contact list whose layout depends on the screen name passed in as
 * className. Group-info screens get a row with an admin label, new-request screens get accept and
 * reject buttons, and all other screens get a plain contact row. Whatever the layout, getView then
 * sets the contact picture through the shared Volley ImageLoader and sets the name. Accept and
 * reject each use friendRequestResponse to post the contact id, with the user id stored in
 * PrefManager, to a web service. They then hide both buttons and change the row's tap action to
 * open the client profile with a different origin.
 */
package com.meltador.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.meltador.android.activity.trainermodule.TrnrClientProfileActivity;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrnrContactItemListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private NetworkImageView image;
    private String image_url;
    private int loader;

    private List<ContactItemVO> itemsList;
    /**
     * Name of the hosting screen, compared ignoring case to pick the row layout and its behaviour.
     */
    private String className;

    private ImageLoader imgLoader;


    public TrnrContactItemListAdapter(Activity activity, List<ContactItemVO> itemsList, String className) {
        this.activity = activity;
        this.itemsList = itemsList;
        this.className = className;
        // The loading placeholder is fixed to the member picture for every row, trainer rows
        // included.
        this.loader = R.drawable.member_default;
        imgLoader = CustomVolleyRequestQueue.getInstance(activity.getApplicationContext()).getImageLoader();

    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read first because the inflate branch already needs its admin flag and id.
        final ContactItemVO contactItem = itemsList.get(position);
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // request and participant rows are built anew: a reused row would keep the listeners and admin label of its first contact
        if (convertView == null || className.equalsIgnoreCase("TrnrNewRequestsActivity") || className.equalsIgnoreCase("TrnrUserCreatedGroupInfoActivity")) {
            // In the group-info row the admin label stays visible unless getAdmin is "No" in any
            // letter case.
            if(className.equalsIgnoreCase("TrnrUserCreatedGroupInfoActivity")){
                convertView = inflater.inflate(R.layout.contact_item_with_label, null);
                if ("No".equalsIgnoreCase(contactItem.getAdmin())) {
                    ((TextView) convertView.findViewById(R.id.tv_admin_label)).setVisibility(View.GONE);
                }

            } else if(className.equalsIgnoreCase("TrnrNewRequestsActivity")){
                // Captured as final so the click listeners below can post this contact's id.
                final String contactId = contactItem.getContactId();
                convertView = inflater.inflate(R.layout.contact_item_for_new_request, null);
                final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.contact_item_layout);
                final TextView name = (TextView) convertView.findViewById(R.id.tv_contact_name);

                // Before any answer is given, tapping the row opens the client profile marked as
                // coming from the new-requests screen.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, TrnrClientProfileActivity.class);
                        intent.putExtra("profile_screen_title", name.getText());
                        intent.putExtra("member_id", contactItem.getContactId());
                        intent.putExtra("class_name", "TrnrNewRequestsActivity");
                        intent.putExtra("back_link", "com.meltador.android.activity.trainermodule.TrnrNewRequestsActivity");
                        activity.startActivity(intent);
                    }
                });

                final ImageButton btn_accept =(ImageButton) convertView.findViewById(R.id.btn_accept);
                final ImageButton btn_reject =(ImageButton) convertView.findViewById(R.id.btn_reject);

                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is only queued here; the toast and the hidden buttons follow
                        // at once, without waiting for the server's reply.
                        friendRequestResponse(contactId, "http://webservices.example/MeltadorWebServices/add_member_trainer_contact.php");
                        Toast.makeText(activity.getBaseContext(), "Accepted!", Toast.LENGTH_SHORT).show();
                        btn_accept.setVisibility(View.INVISIBLE);
                        btn_reject.setVisibility(View.INVISIBLE);

                        // Once an answer is given, the row's tap opens the profile with class_name
                        // TrnrHomeScreenActivity instead.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, TrnrClientProfileActivity.class);
                                intent.putExtra("member_id", contactId);
                                intent.putExtra("profile_screen_title", name.getText());
                                intent.putExtra("class_name", "TrnrHomeScreenActivity");
                                intent.putExtra("back_link", "com.meltador.android.activity.membermodule.TrnrNewRequestsActivity");
                                activity.startActivity(intent);
                            }
                        });
                    }
                });

                btn_reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reject mirrors accept step for step; only the endpoint it posts to
                        // differs.
                        friendRequestResponse(contactId, "http://webservices.example/MeltadorWebServices/delete_member_trainer_friend_request.php");
                        Toast.makeText(activity.getBaseContext(), "Rejected!", Toast.LENGTH_SHORT).show();
                        btn_accept.setVisibility(View.INVISIBLE);
                        btn_reject.setVisibility(View.INVISIBLE);

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, TrnrClientProfileActivity.class);
                                intent.putExtra("member_id", contactId);
                                intent.putExtra("profile_screen_title", name.getText());
                                intent.putExtra("class_name", "TrnrHomeScreenActivity");
                                intent.putExtra("back_link", "com.meltador.android.activity.membermodule.TrnrNewRequestsActivity");
                                activity.startActivity(intent);
                            }
                        });
                    }
                });

            } else {
                // On any other screen a recycled row is reused, since a plain row carries no
                // listeners or per-contact state beyond the picture and name set below.
                convertView = inflater.inflate(R.layout.contact_item, null);
            }

        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_contact_name);
        image = (NetworkImageView) convertView.findViewById(R.id.tv_contact_image);
        image_url = contactItem.getProfilePic();
        // Only the literal text "null" triggers a default picture, chosen by contact type. An
        // empty string, or a "null" with a type other than member or trainer, is passed to the
        // loader unchanged.
        if ("null".equals(image_url)) {
            if(contactItem.getContactItemType().equalsIgnoreCase("member")) {
                image_url = "http://webservices.example/MeltadorWebServices/images/default_images/MemberDefault.png";
                }
            else if(contactItem.getContactItemType().equalsIgnoreCase("trainer")) {
                    image_url = "http://webservices.example/MeltadorWebServices/images/default_images/TrainerDefault.png";
                    }
            }
        // The listener shows the placeholder while the picture loads and the platform alert icon
        // on failure; setImageUrl lets the view track the same URL.
        imgLoader.get(image_url, ImageLoader.getImageListener(image, loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);
        // Getting the contact name
        name.setText(contactItem.getName());
        return convertView;
    }

    /**
     * Posts member_id and trainer_id as form fields to jsonUrl with POST. The reply body is
     * ignored, and a network or server error only shows a toast.
     */
    private void friendRequestResponse(final String member_id, String jsonUrl) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, jsonUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the user id is read
                // from PrefManager at send time rather than when this method runs.
                Map<String, String> params = new HashMap<String, String>();
                PrefManager pref = new PrefManager(activity.getApplicationContext());
                params.put("member_id", member_id);
                params.put("trainer_id", pref.getUserId());
                return params;
            }
        };
        // Each attempt may take up to 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // A new request queue is created on each call, and the single request is added to it.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }
}
