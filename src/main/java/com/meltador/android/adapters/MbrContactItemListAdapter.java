/*
 * Binds contact items into ListView rows whose layout depends on the className given at
 * construction. The choices are a row with an admin label for group info, accept and reject
 * buttons for incoming friend requests, a checkbox row for the new-group screen, or a plain
 * contact row. getView stores the item in the contactItem field and picks and wires the layout
 * only when no recycled view is passed in. On every call it then sets the name and asks the Volley
 * ImageLoader for the avatar. Accepting or rejecting a request calls friendRequestResponse, which
 * POSTs the sender id and the stored user id, and then swaps the row's click handler for one that
 * opens the profile with different extras.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrMeltadorProfileActivity;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorConstants;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;
import com.meltador.android.widgets.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MbrContactItemListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ContactItemVO> itemsList;
    /**
     * Screen name compared case-insensitively in getView to choose the row layout; it stays fixed
     * for the adapter's lifetime.
     */
    private String className;
    private ImageLoader imgLoader;

    private RoundedImageView image;

    /**
     * Item of the row being bound right now; every getView call overwrites it.
     */
    private ContactItemVO contactItem;

    private PrefManager pref;

    private String image_url;
    private int loader;

    public MbrContactItemListAdapter(Activity activity, List<ContactItemVO> itemsList, String
            className) {
        this.activity = activity;
        this.itemsList = itemsList;
        this.className = className;
        imgLoader = CustomVolleyRequestQueue.getInstance(this.activity.getApplicationContext())
                .getImageLoader();
        pref = new PrefManager(this.activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int location) {
        return itemsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        contactItem = itemsList.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout choice, label visibility and all listeners are set only here, at first
        // inflation. A recycled row keeps them, including the contactId captured for the item it
        // was first built for.
        if (convertView == null) {

              if (className.equalsIgnoreCase("MbrUserCreatedGroupInfoActivity")) {
                convertView = inflater.inflate(R.layout.contact_item_with_label, null);
                  TextView adminLabel;
                  // The admin label is hidden only for an explicit "No" in any letter case; any
                  // other value, null included, leaves it visible.
                  if ("No".equalsIgnoreCase(contactItem.getAdmin())) {
                      adminLabel = (TextView) convertView.findViewById(R.id.tv_admin_label);
                      adminLabel.setVisibility(View.GONE);
                  }


            } else if (className.equalsIgnoreCase("MbrNewRequestsActivity")) {
                final ImageButton btn_accept;
                final ImageButton btn_reject;
                // Kept as a final local so the click handlers below can still read it after
                // getView returns.
                final String contactId = contactItem.getContactId();
                convertView = inflater.inflate(R.layout.contact_item_for_new_request, null);
                final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id
                        .contact_item_layout);
                final TextView name = (TextView) convertView.findViewById(R.id.tv_contact_name);
                // Before any answer, tapping the row opens the profile flagged as a friend, with
                // MbrNewRequestsActivity as class name and back link.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, MbrMeltadorProfileActivity.class);
                        i.putExtra("member_id", contactId);
                        i.putExtra("profile_screen_title", name.getText());
                        i.putExtra(MeltadorConstants.IS_FRIEND, true);
                        i.putExtra("class_name", "MbrNewRequestsActivity");
                        i.putExtra("back_link","com.meltador.android.activity.membermodule.MbrNewRequestsActivity");
                        activity.startActivity(i);
                    }
                });


                btn_accept = (ImageButton) convertView.findViewById(R.id.btn_accept);
                btn_reject = (ImageButton) convertView.findViewById(R.id.btn_reject);

                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The toast and the button hiding below run at once, before the server
                        // replies; a failed request only adds the error toast from
                        // friendRequestResponse.
                        friendRequestResponse(contactId,
                                "http://app-backend.example/WebServices/add_member_member_contact.php"); //Updating status


                        Toast.makeText(activity.getBaseContext(), "Accepted!",
                                Toast.LENGTH_SHORT).show();

                        // Both buttons become INVISIBLE, so the row keeps its size and offers no
                        // second answer.
                        btn_accept.setVisibility(View.INVISIBLE);
                        btn_reject.setVisibility(View.INVISIBLE);


                        // After accepting, the row opens the profile as a friend, with
                        // contact_item_type member and MbrHomeScreenActivity as class name.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(activity, MbrMeltadorProfileActivity.class);
                                i.putExtra("member_id", contactId);
                                i.putExtra("profile_screen_title", name.getText());
                                i.putExtra(MeltadorConstants.IS_FRIEND, true);
                                i.putExtra("contact_item_type", "member");
                                i.putExtra("class_name", "MbrHomeScreenActivity");
                                i.putExtra("back_link","com.meltador.android.activity.membermodule.MbrNewRequestsActivity");
                                activity.startActivity(i);
                            }
                        });


                    }
                });

                btn_reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This uses a different endpoint from accept but sends the same sender and
                        // receiver parameters.
                        friendRequestResponse(contactId,
                                "http://app-backend.example/WebServices/delete_member_member_friend_request.php"); //Updating status


                        Toast.makeText(activity.getBaseContext(), "Rejected!",
                                Toast.LENGTH_SHORT).show();

                        btn_accept.setVisibility(View.INVISIBLE);
                        btn_reject.setVisibility(View.INVISIBLE);


                        // After rejecting, the profile is opened without the IS_FRIEND and
                        // contact_item_type extras that the accept path adds.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(activity, MbrMeltadorProfileActivity.class);
                                i.putExtra("member_id", contactId);
                                i.putExtra("profile_screen_title", name.getText());
                                i.putExtra("class_name", "MbrHomeScreenActivity");
                                i.putExtra("back_link","com.meltador.android.activity.membermodule.MbrNewRequestsActivity");
                                activity.startActivity(i);
                            }
                        });


                    }
                });

            }
            else if (className.equalsIgnoreCase("MbrNewGroupStep2Activity")) {
                // This layout gets no listeners from this adapter; only the name and avatar below
                // are bound into it.
                convertView = inflater.inflate(R.layout.contact_item_with_checkbox, null);
            }
            else {
                convertView = inflater.inflate(R.layout.contact_item, null);
            }

        }

        // Everything from here runs for fresh and recycled rows alike.
        final TextView name = (TextView) convertView.findViewById(R.id.tv_contact_name);

        // A contact type other than member or trainer leaves loader as an earlier row set it, or
        // zero before any row did.
        if (contactItem.getContactItemType().equalsIgnoreCase("member")) {
            loader = R.drawable.member_default;
        }
        else if (contactItem.getContactItemType().equalsIgnoreCase("trainer")) {
            loader = R.drawable.trainer_default;
        }

        image = (RoundedImageView) convertView.findViewById(R.id.tv_contact_image);
        image_url = contactItem.getProfilePic();

        // Only member and trainer types get a fallback address, and only in this "null" case; an
        // empty address is passed on unchanged.
        if (image_url=="null") {
            if (contactItem.getContactItemType().equalsIgnoreCase("member")) {
                image_url = "http://app-backend.example/WebServices/images/default_images/MemberDefault.png";
            }
            else if (contactItem.getContactItemType().equalsIgnoreCase("trainer")) {
                image_url = "http://app-backend.example/WebServices/images/default_images/TrainerDefault.png";
            }
        }

        // Placeholder while loading, platform alert icon on failure; the view then receives the
        // same address and loader.
        imgLoader.get(image_url, ImageLoader.getImageListener(image,loader
                , android.R.drawable
                .ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        name.setText(contactItem.getName());


        return convertView;
    }

    //Sending the response to the friend request
    private void friendRequestResponse(final String senderId,String jsonUrl) {

        // Builds a form-encoded POST. The success listener ignores the body, so only network or
        // HTTP errors are noticed, as a long toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                jsonUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Couldn't retrieve the details!Please Try " +
                                "Again.", Toast.LENGTH_LONG).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request. The sender is the contact who made
                // the friend request, and the receiver is the user id stored in PrefManager at
                // that moment.
                Map<String, String> params = new HashMap<String, String>();
                PrefManager pref = new PrefManager(activity.getApplicationContext());

                params.put("sender_member_id", senderId);
                params.put("receiver_member_id", pref.getUserId());
                return params;
            }

        };


        // The first attempt may take 60000 ms, with Volley's default retry count and backoff
        // multiplier for later attempts.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // The policy must be set before the request is queued. The queue is a new one made by
        // Volley.newRequestQueue for this call, not the CustomVolleyRequestQueue instance used for
        // images.
        stringRequest.setRetryPolicy(policy);

        //creating request queue
        RequestQueue requestQueue = Volley.newRequestQueue(activity);

        //adding the string request to request queue
        requestQueue.add(stringRequest);


    }
}
