/*
 * Shows one user-created chat group, lets the viewer change its picture, and lets a group admin
 * promote or remove participants. onCreate checks connectivity, wires the views and calls
 * getGroupInfo, whose JSON reply displayGroupDetails turns into the name, creator, date, picture
 * and participant list. If the reply marks the current user as admin, displayGroupDetails also
 * turns on a long-press menu. Picking a picture goes from the storage permission request to a
 * system chooser and then to onActivityResult, which stores the decoded image in the bitmap field
 * that uploadUCGImageToDb reads. A long-press stores the chosen contact in participant_id, which
 * makeAdmin and removeParticipant read when their requests run; every call sends the group id
 * taken from the "user_created_group_id" extra.
 */
package com.meltador.android.activity.membermodule;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrContactItemListAdapter;
import com.meltador.android.service.MyService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.PermissionUtil;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbrUserCreatedGroupInfoActivity extends AppCompatActivity {

    private static final String TAG = MbrUserCreatedGroupInfoActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult for the image chooser. It has the same value, 1, as
     * REQUEST_STORAGE, but the two codes come back through different callbacks, so they never
     * meet.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Last image picked in the chooser. onActivityResult sets it before the upload starts, and
     * uploadUCGImageToDb reads it only when Volley builds the request body.
     */
    private Bitmap bitmap;
    private NetworkImageView img_usercreated_group;
    private TextView tv_usercreated_group_name,tv_usergroup_created_by,tv_usercreated_group_date;
    private ListView lv_group_participants;
    private List<ContactItemVO> participantsList;
    private ImageLoader imgLoader;
    /**
     * Drawable id shown while a network image is loading; it is passed to every ImageLoader
     * listener this screen creates.
     */
    private int loader;
    /**
     * image_url starts as the default group picture and is replaced by the server's
     * ucg_display_pic when that is not empty. participant_id holds the contact chosen by the last
     * long-press and is read by both makeAdmin and removeParticipant.
     */
    private String image_url,participant_id;
    private FloatingActionButton addPartipantButton;
    private ImageButton btn_edit_img,btn_edit_group_name;
    private View mLayout;
    /**
     * Created only in displayGroupDetails. The remove option calls notifyDataSetChanged on it, and
     * it already exists by then because the long-press listener is attached in the same call.
     */
    private MbrContactItemListAdapter adapter;
    // Storage Permissions variables
    private final int REQUEST_STORAGE = 1;
    /**
     * Only read access is requested, which is what decoding a picked image from the gallery needs.
     */
    private final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_created_group_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same title extra is passed on to the rename, profile and chat screens, so each can
        // show the group name or send the user back here.
        setTitle(getIntent().getStringExtra("group_info_screen_title"));

        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // finish() only marks the activity to close, so the rest of onCreate still runs and the
        // group-info request is still queued.
        if(!isInternetPresent){
            Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        mLayout=findViewById(R.id.main_layout);
        // Placeholder resource shown while the group picture downloads.
        loader = R.drawable.group_default;
        img_usercreated_group = (NetworkImageView) findViewById(R.id.img_usercreated_group);
        // A tap on the picture opens the chooser straight away, while the edit button goes through
        // requestStoragePermission first.
        img_usercreated_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        // Default group picture, shown until displayGroupDetails loads the real one.
        image_url = "http://backend.example/MeltadorWebServices/images/default_images/UCGDefault.png";
        // Get the ImageLoader through your singleton class.
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getImageLoader();
        // The listener shows the loader drawable while loading and the alert icon on failure;
        // setImageUrl then binds the same URL to the view.
        imgLoader.get(image_url, ImageLoader.getImageListener(img_usercreated_group,
                loader, android.R.drawable.ic_dialog_alert));

        // Set the URL of the image that should be loaded into this view, and
        // specify the ImageLoader that will be used to make the request.
        img_usercreated_group.setImageUrl(image_url, imgLoader);

        addPartipantButton = (FloatingActionButton) findViewById(R.id.add_participant_fab);
        // displayGroupDetails sets this button to visible when the reply marks the current user as
        // admin.
        addPartipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this,MbrNewGroupStep2Activity.class);
                // The next screen expects the group id under the key "ucg_id", not
                // "user_created_group_id".
                intent.putExtra("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                startActivity(intent);
            }
        });

        btn_edit_img = (ImageButton) findViewById(R.id.btn_edit_img);
        btn_edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit leads, through the permission result, to the same chooser as a tap on the
                // image.
                requestStoragePermission();
            }
        });
        btn_edit_group_name = (ImageButton) findViewById(R.id.btn_edit_group_name);
        // The edit button and a tap on the name open the same rename screen with the same three
        // extras.
        btn_edit_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this,MbrEditUCGNameActivity.class);
                intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                startActivity(intent);
            }
        });
        tv_usercreated_group_name = (TextView) findViewById(R.id.tv_usercreated_group_name);
        tv_usercreated_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this,MbrEditUCGNameActivity.class);
                intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                startActivity(intent);
            }
        });
        tv_usergroup_created_by = (TextView) findViewById(R.id.tv_usergroup_created_by);
        tv_usercreated_group_date = (TextView) findViewById(R.id.tv_usercreated_group_date);
        lv_group_participants = (ListView) findViewById(R.id.lv_group_participants);

        // Called after every view is found, because displayGroupDetails writes to these fields
        // when the reply arrives.
        getGroupInfo();

        lv_group_participants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                ContactItemVO item = (ContactItemVO) adapter.getItemAtPosition(position);
                // A tap on the user's own row does nothing. IDs are compared without regard to
                // case, the same way displayGroupDetails compares them when it marks the row
                // "You".
                if(item != null && !item.getContactId().equalsIgnoreCase(new PrefManager(getApplicationContext()).getUserId())) {
                    // Default target used when the type is neither "member" nor "trainer"; the
                    // group extras added below then reopen this same group screen.
                    Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this, MbrUserCreatedGroupInfoActivity.class);
                    if(item.getContactItemType().equalsIgnoreCase("member")) {
                        intent = new Intent(MbrUserCreatedGroupInfoActivity.this, MbrProfileActivity.class);
                        intent.putExtra("member_id",item.getContactId());
                    } else if(item.getContactItemType().equalsIgnoreCase("trainer")) {
                        intent = new Intent(MbrUserCreatedGroupInfoActivity.this, TrnrProfileActivity.class);
                        intent.putExtra("trainer_id",item.getContactId());
                    }
                    intent.putExtra("profile_screen_title",item.getName());
                    // The group extras and class_name go to the profile screen, which can use them
                    // to come back to this group.
                    intent.putExtra("class_name", "MbrUserCreatedGroupInfoActivity");
                    intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                    intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                    intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, the Up arrow included, opens the group chat and closes this screen.
        Intent intent = new Intent(MbrUserCreatedGroupInfoActivity.this, MbrChatActivity.class);
        intent.putExtra("chat_screen_title", getIntent().getStringExtra("group_info_screen_title"));
        intent.putExtra("contact_item_type", "user_created_group");
        intent.putExtra("chat_item_id", getIntent().getStringExtra("user_created_group_id"));
        intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
        startActivity(intent);
        finish();
        return true;
    }

    private void requestStoragePermission() {
        // A true result is handled as a case where the reason for the permission must be explained
        // before asking again.
        boolean shouldProvideRationale = PermissionUtil.requestStoragePermission(this);
        if (shouldProvideRationale) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MbrUserCreatedGroupInfoActivity.this);
            alertDialog.setTitle("Storage Permissions");
            alertDialog.setMessage("MeltaDor can use your gallery only if you grant permission.");
            alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing NOT NOW closes the dialog without a request, so the chooser does
                    // not open.
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The system result comes back through onRequestPermissionsResult with
                    // REQUEST_STORAGE.
                    ActivityCompat.requestPermissions(MbrUserCreatedGroupInfoActivity.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                }
            });
            alertDialog.show();
        } else {
            // first time - directly request the permission.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // On a grant, the flow goes on at once to the chooser, so the user does not have to
            // tap edit again.
            if(PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(mLayout, "Storage permissions have been granted.", Snackbar.LENGTH_LONG).show();
                showFileChooser();
            } else {
                Snackbar.make(mLayout, "Storage Permissions were not granted.", Snackbar.LENGTH_LONG).show();
            }
        } else {
            // Results for other request codes are handed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showFileChooser()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Any app that handles ACTION_GET_CONTENT for images can answer. Its result returns to
        // onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels, or the result carries no URI, the current picture stays and nothing
        // is uploaded.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri filePath = data.getData();
            try
            {
                // Decodes the full image and keeps it in the field, because getParams in
                // uploadUCGImageToDb reads it later.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                // Displaying selected image to imageView
                img_usercreated_group.setImageBitmap(bitmap);

                // Must run after bitmap is assigned, since the request reads the field. If the
                // decode throws IOException, no upload is sent and the bitmap field keeps its old
                // value.
                uploadUCGImageToDb();
            }
            catch (IOException e)
            {
            }
        }
    }

    private void getGroupInfo() {
        // POST request; the reply body is passed as a string to displayGroupDetails.
        String JSON_URL = "https://backend.example/MeltadorWebServices/get_user_created_group_info.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST , JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Displaying Group Details
                        displayGroupDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only a toast appears; the views keep the defaults set
                        // in onCreate.
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                PrefManager pref = new PrefManager(getApplicationContext());
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("user_id", pref.getUserId());
                return params;
            }
        };
        // 60000 ms is the first timeout; Volley's default retry count and backoff multiplier apply
        // to later attempts.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // A new queue is created for each call instead of using the shared one behind imgLoader.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void displayGroupDetails(String jsonResponse) {
        JSONObject responseObj;
        try {
            // Expects an object with group_info holding ucg_name, ucg_created_by,
            // ucg_creation_date, ucg_display_pic, is_current_user_admin and a group_participants
            // array. A missing key throws before the text views are set, so only the toast in the
            // catch appears.
            responseObj = new JSONObject(jsonResponse);
            final PrefManager pref = new PrefManager(getApplicationContext());
            JSONObject group_info = responseObj.getJSONObject("group_info");
            String group_name = group_info.getString("ucg_name");
            // Labels are added here, so a creator "Ann" shows as "Created By Ann" and a date shows
            // after "On ".
            String group_created_by = "Created By " + group_info.getString("ucg_created_by");
            String ucg_creation_date = "On " + group_info.getString("ucg_creation_date");
            String ucg_display_pic = group_info.getString("ucg_display_pic");
            JSONArray group_participants_arr = group_info.getJSONArray("group_participants");

            // A new list on each reply; the remove option later changes this list by position.
            participantsList = new ArrayList<ContactItemVO>();

            JSONObject contact;
            ContactItemVO contactItem;
            int size = group_participants_arr.length();
            for(int i =0; i < size; i++) {
                contact = group_participants_arr.getJSONObject(i);
                contactItem = new ContactItemVO();
                contactItem.setContactId(contact.getString("contact_id"));
                contactItem.setName(contact.getString("name"));
                // The current user's own row is shown as "You". onItemClick and the long-press
                // listener skip this row by id.
                if(pref.getUserId().equalsIgnoreCase(contact.getString("contact_id"))) {
                    contactItem.setName("You");
                }
                contactItem.setProfilePic(contact.getString("profile_pic"));
                contactItem.setContactItemType(contact.getString("user_type"));

                // The flag is stored as sent; the long-press menu compares it to "Yes" and "No"
                // without regard to case.
                contactItem.setAdmin(contact.getString("is_admin"));
                participantsList.add(contactItem);
            }

            // Only an admin reply shows the add button and turns on long-press; for other users a
            // long-press does nothing.
            if("YES".equalsIgnoreCase(group_info.getString("is_current_user_admin"))) {
                addPartipantButton.setVisibility(View.VISIBLE);
                lv_group_participants.setLongClickable(true);
                lv_group_participants.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                        ContactItemVO item = (ContactItemVO) adapterView.getItemAtPosition(position);
                        // A long-press on the user's own row shows no menu, but it still returns
                        // true.
                        if(!pref.getUserId().equalsIgnoreCase(item.getContactId())) {
                            PopupMenu popup = new PopupMenu(MbrUserCreatedGroupInfoActivity.this, view);
                            // Stored before the menu opens, because makeAdmin and
                            // removeParticipant read the field, not the item.
                            participant_id = item.getContactId();
                            // An admin row gets only the remove menu, and a non-admin row gets
                            // only the make-admin menu. Any other flag value inflates no menu.
                            if("Yes".equalsIgnoreCase(item.getAdmin())){
                                popup.getMenuInflater().inflate(R.menu.remove_participant, popup.getMenu());
                            } else if("No".equalsIgnoreCase(item.getAdmin())){
                                popup.getMenuInflater().inflate(R.menu.make_admin, popup.getMenu());
                            }
                            // this anonymous class is for menu item click

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.make_admin:
                                            makeAdmin();
                                            return true;
                                        case R.id.remove_participant:
                                            // The row is dropped from the list at once while the
                                            // request is still running; position is the index
                                            // captured at the long-press.
                                            removeParticipant();
                                            participantsList.remove(position);
                                            adapter.notifyDataSetChanged();
                                            return true;
                                        default:
                                            return false;
                                    }
                                }
                            });

                            // this instruction is trying to display the pop up menu.
                            popup.show();
                        }
                        // Returning true consumes the long-press, so the item click listener does
                        // not also fire.
                        return true;
                    }
                });
            }
            tv_usercreated_group_name.setText(group_name);
            tv_usergroup_created_by.setText(group_created_by);
            tv_usercreated_group_date.setText(ucg_creation_date);
            // An empty picture field keeps the default image set in onCreate.
            if(!ucg_display_pic.isEmpty()) {
                image_url = ucg_display_pic;
                imgLoader.get(image_url, ImageLoader.getImageListener(img_usercreated_group,
                        loader, android.R.drawable.ic_dialog_alert));

                // Set the URL of the image that should be loaded into this view, and
                // specify the ImageLoader that will be used to make the request.
                img_usercreated_group.setImageUrl(image_url, imgLoader);
            }
            // Sets the same chooser listener again that onCreate attached.
            img_usercreated_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileChooser();
                }
            });

            // The tag string passed to the adapter names this screen.
            adapter = new MbrContactItemListAdapter(MbrUserCreatedGroupInfoActivity.this, participantsList,
                    "MbrUserCreatedGroupInfoActivity");
            lv_group_participants.setAdapter(adapter);

        } catch (JSONException e) {
            // The same message as a network failure, so a bad reply and a failed request look the
            // same to the user.
            Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Couldn't retrieve the details!Please Try Again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void uploadUCGImageToDb() {
        // No retry policy is set here, so Volley's defaults apply, unlike the 60-second timeout
        // used by the other calls.
        String JSON_URL = "https://backend.example/MeltadorWebServices/upload_ucg_image_to_db.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST , JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply body counts as success; its content is not checked.
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Update Successful.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Failed to Update!Please Try Again.",
                                Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                // With no bitmap, an empty ucg_image is sent. Otherwise the image goes as Base64
                // JPEG text inside the form body.
                params.put("ucg_image",  bitmap==null?"":getStringImage(bitmap));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest body for upload.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64 turns every 3 bytes into 4 characters, so a 300 KB JPEG becomes about 400 KB of
        // text; DEFAULT also inserts line breaks.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    private void makeAdmin() {
        String JSON_URL = "https://backend.example/MeltadorWebServices/add_new_user_created_group_admin.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST , JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Send IQ packet to update XMPP server
                        MbrHomeScreenActivity activity = new MbrHomeScreenActivity();
                        activity.getmService();
                        // The chat server is told only after the backend confirms. This call takes
                        // the participant id first and then the group id.
                        MyService.xmpp.makeGroupAdmin(participant_id, getIntent().getStringExtra("user_created_group_id"));
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Update Successful.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Failed to Update!Please Try Again.",
                                Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values are read when the request is sent, so participant_id is the contact
                // from the latest long-press at that moment.
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("participant_id", participant_id);
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void removeParticipant() {
        String JSON_URL = "https://backend.example/MeltadorWebServices/delete_user_created_group_participant.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST , JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Send IQ packet to update XMPP server
                        MbrHomeScreenActivity activity = new MbrHomeScreenActivity();
                        activity.getmService();
                        // The argument order here is group id first and then participant id, the
                        // opposite of makeGroupAdmin.
                        MyService.xmpp.removeParticipant(getIntent().getStringExtra("user_created_group_id"), participant_id);
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Update Successful.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrUserCreatedGroupInfoActivity.this, "Failed to Update!Please Try Again.",
                                Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The same parameter names as makeAdmin; the endpoint decides which action runs.
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("participant_id", participant_id);
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
