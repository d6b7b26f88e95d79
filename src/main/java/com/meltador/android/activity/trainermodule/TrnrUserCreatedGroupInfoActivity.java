/*
 * Shows one user-created group: its name, creator, creation date, picture and participant list,
 * loaded by a POST request keyed by the group id from the launching Intent. onCreate wires the
 * views and calls getGroupInfo, which hands the response to displayGroupDetails. That method fills
 * the views and, when the server marks the current user as admin, enables the add-participant
 * button and a long-press menu. The menu stores the pressed participant in participant_id, which
 * makeAdmin and removeParticipant read. A new picture passes through the permission request, the
 * chooser, onActivityResult and uploadUCGImageToDb, with the decoded image held in bitmap between
 * those steps.
 */
package com.meltador.android.activity.trainermodule;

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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.TrnrContactItemListAdapter;
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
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

/**
 * Every extra read here comes from the launching Intent: user_created_group_id identifies the
 * group for all requests, while group_info_screen_title and notification_status are only passed on
 * to the screens this one opens.
 */
public class TrnrUserCreatedGroupInfoActivity extends AppCompatActivity {

    private static final String TAG = TrnrUserCreatedGroupInfoActivity.class.getSimpleName();

    /**
     * Drawable resource id shown in the group picture while an image URL is loading; the system
     * alert icon is shown instead if loading fails.
     */
    private int loader;
    private NetworkImageView img_usercreated_group;
    /**
     * URL currently shown in the group picture; it starts as the default group image and is
     * replaced by the server's picture URL when that value is non-empty.
     */
    private String image_url;
    private ImageLoader imgLoader;
    private TextView tv_usercreated_group_name;
    private TextView tv_usercreated_group_date;
    private TextView tv_usergroup_created_by;
    private ListView lv_group_participants;
    private List<ContactItemVO> participantsList;
    private TrnrContactItemListAdapter adapter;
    private FloatingActionButton addPartipantButton;
    private ImageButton btn_edit_group_name;
    private ImageButton btn_edit_img;
    /**
     * Image decoded from the user's pick in onActivityResult; the upload request reads it later,
     * when Volley builds the request parameters.
     */
    private Bitmap bitmap;
    /**
     * Request code for the image chooser. It has the same value 1 as REQUEST_STORAGE without
     * clashing, because chooser results arrive in onActivityResult and permission results arrive
     * in onRequestPermissionsResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Id of the participant last long-pressed in the admin menu; makeAdmin and removeParticipant
     * read it both for their request parameters and for the chat-service call, so it must be set
     * before either of them runs.
     */
    private String participant_id;

    /**
     * Root view that the permission Snackbars attach to.
     */
    private View mLayout;
    private final int REQUEST_STORAGE = 1;
    private final String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_created_group_info);

        //Enabling back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connectivity is checked once, at creation; without it the no-internet screen is opened
        // and this one is finished.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent==false){
            //no connection
            Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        //getting group name from the intent
        setTitle(getIntent().getStringExtra("group_info_screen_title"));

        mLayout = findViewById(R.id.main_layout);
        loader = R.drawable.group_default;
        img_usercreated_group = (NetworkImageView) findViewById(R.id.img_usercreated_group);
        // Tapping the picture asks for storage permission first; the chooser opens only after the
        // permission result comes back granted.
        img_usercreated_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestStoragePermission();
            }
        });

        //Default Image URL
        image_url = "http://backend.example/WebServices/images/default_images/UCGDefault.png";
        // The image loader comes from the shared request queue; the placeholder shows until the
        // default image arrives, and the alert icon shows if it fails.
        imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getImageLoader();
        imgLoader.get(image_url,
                ImageLoader.getImageListener(img_usercreated_group,
                        loader, android.R.drawable.ic_dialog_alert));
        img_usercreated_group.setImageUrl(image_url, imgLoader);

        // Opens the add-participants step with this group's id under the key ucg_id. The button is
        // made visible only in the admin branch of displayGroupDetails.
        addPartipantButton = (FloatingActionButton) findViewById(R.id.add_participant_fab);
        addPartipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, TrnrNewGroupStep2Activity.class);
                //passing the group id from the intent on to TrnrNewGroupStep2Activity
                intent.putExtra("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                startActivity(intent);
            }
        });

        btn_edit_img = (ImageButton) findViewById(R.id.btn_edit_img);
        // The edit button opens the chooser directly, without going through
        // requestStoragePermission as the picture tap does.
        btn_edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        // The pencil button and the group-name text open the same rename screen with the same
        // three extras.
        btn_edit_group_name = (ImageButton) findViewById(R.id.btn_edit_group_name);
        btn_edit_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, TrnrEditUCGNameActivity.class);
                //passing the group details from the intent on to TrnrEditUCGNameActivity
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
                Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, TrnrEditUCGNameActivity.class);
                //passing the group details from the intent on to TrnrEditUCGNameActivity
                intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                startActivity(intent);

            }
        });

        tv_usergroup_created_by = (TextView) findViewById(R.id.tv_usergroup_created_by);

        tv_usercreated_group_date = (TextView) findViewById(R.id.tv_usercreated_group_date);

        lv_group_participants = (ListView) findViewById(R.id.lv_group_participants);

        // Starts the asynchronous load; the list stays empty and the text views stay unset until
        // the response is parsed.
        getGroupInfo();

        lv_group_participants.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only other participants whose type is member open a profile. The current user's
                // own row and rows of any other type do nothing. Both the user id and the type are
                // compared without regard to case.
                ContactItemVO item = (ContactItemVO) parent.getItemAtPosition(position);

                if (item != null &&
                        !item.getContactId().equalsIgnoreCase(new PrefManager(getApplicationContext()).getUserId()) &&
                        item.getContactItemType().equalsIgnoreCase("member")) {

                    Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, MemberProfileActivity.class);
                    intent.putExtra("member_id", item.getContactId());
                    intent.putExtra("profile_screen_title", item.getName());
                    // class_name and the group extras tell the profile screen that it was opened
                    // from here and let it return to this group.
                    intent.putExtra("class_name", "TrnrUserCreatedGroupInfoActivity");
                    intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                    intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                    intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, is handled the same way: it
     * opens the chat for this group and finishes this screen, so this screen does not stay on the
     * back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent(TrnrUserCreatedGroupInfoActivity.this, TrnrChatActivity.class);
        intent.putExtra("chat_screen_title", getIntent().getStringExtra("group_info_screen_title"));
        intent.putExtra("contact_item_type", "user_created_group");
        intent.putExtra("chat_item_id", getIntent().getStringExtra("user_created_group_id"));
        intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
        startActivity(intent);
        finish();

        return true;
    }

    /**
     * When the helper returns true, an explanation dialog appears first and the system request is
     * made only on CONTINUE; NOT NOW just closes the dialog. When it returns false, the request is
     * made at once. Either way the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {

        boolean shouldProvideRationale = PermissionUtil.requestStoragePermission(TrnrUserCreatedGroupInfoActivity.this);

        if (shouldProvideRationale) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TrnrUserCreatedGroupInfoActivity.this);
            alertDialog.setTitle("Storage Permissions");
            alertDialog.setMessage("MeltaDor can use your gallery only if you grant permission.");
            alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(TrnrUserCreatedGroupInfoActivity.this,
                            PERMISSIONS_STORAGE,
                            REQUEST_STORAGE);
                }
            });
            alertDialog.show();
        }

        else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(TrnrUserCreatedGroupInfoActivity.this, PERMISSIONS_STORAGE,
                    REQUEST_STORAGE);
        }
    }

    /**
     * Handles only the storage request code. If verifyPermissions accepts the results, the chooser
     * opens right away; otherwise only a Snackbar is shown. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_STORAGE) {

            if (PermissionUtil.verifyPermissions(grantResults)) {

                final Snackbar snackbar = Snackbar.make(mLayout, "Storage permissions have been granted.", Snackbar.LENGTH_LONG);
                snackbar.show();

                showFileChooser();
            }
            else {
                final Snackbar snackbar = Snackbar.make(mLayout, "Storage Permissions were not granted.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }

        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens a system chooser for any image type; the pick comes back to onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without a content Uri are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                // The whole image is decoded at full size. The preview is set before the upload
                // starts, so the new picture shows even if the upload later fails. If decoding
                // throws, neither the preview nor the upload happens.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                //Setting the Bitmap to ImageView
                img_usercreated_group.setImageBitmap(bitmap);

                uploadUCGImageToDb();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Sends the group id and the signed-in user id as POST form parameters and passes the raw
     * response text to displayGroupDetails; a network error only shows a toast. It runs from
     * onCreate and again after a participant is removed.
     */
    private void getGroupInfo() {

        /**
         * URL to retrieve the user created group information
         */
        String JSON_URL = "https://backend.example/WebServices/get_user_created_group_info.php";

        /**
         * GET THE DETAILS(NAME,CREATED_BY,CREATED_ON,IMG_URL,PARTICIPANTS_ARRAY) OF CLICKED USER CREATED GROUP
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //response from the webservice
                //calling the method displayGroupDetails to show the details
                displayGroupDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Showing an error toast
                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it sends the request, so the extra and the stored user id are
            // read at that moment, not when the request object is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                //getting user_id from shared preference
                PrefManager pref = new PrefManager(getApplicationContext());
                //passing the params
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("user_id", pref.getUserId());
                return params;
            }
        };

        //Setting the retry policy for the string request
        int socketTimeout = 60000;
        // With a 60000 ms timeout, Volley's default of one retry and a backoff multiplier of 1.0,
        // a slow call waits 60 s, then tries once more with the timeout grown to 120 s before the
        // error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);

    }
    /**
     * This method displays the details of the clicked User Created Group
     *
     * @param jsonResponse
     */
    private void displayGroupDetails(String jsonResponse) {
        // Expects an object whose group_info holds ucg_name, ucg_created_by, ucg_creation_date,
        // ucg_display_pic, is_current_user_admin and a group_participants array. Any missing key
        // or malformed text throws JSONException, which is caught at the end, so every step after
        // the failing read is skipped and the views keep what they already showed.
        try {
            JSONObject responseObj = new JSONObject(jsonResponse);

            //getting user_id from shared preference
            final PrefManager pref = new PrefManager(getApplicationContext());

            //retrieving the objects from the JSON
            JSONObject group_info = responseObj.getJSONObject("group_info");
            String group_name = group_info.getString("ucg_name");
            // Labels are prefixed here, so a creator A and a date D show as "Created By A" and "On
            // D".
            String group_created_by = "Created By "+group_info.getString("ucg_created_by");
            String ucg_creation_date = "On "+group_info.getString("ucg_creation_date");
            String ucg_display_pic = group_info.getString("ucg_display_pic");

            //setting the action for long click on the contact items if current user is admin
            //setting fab as well if current user is admin
            if ("YES".equalsIgnoreCase(group_info.getString("is_current_user_admin"))){

                // Admin rights come from the server's is_current_user_admin flag, compared without
                // regard to case.
                addPartipantButton.setVisibility(View.VISIBLE);

                lv_group_participants.setLongClickable(true);
                lv_group_participants.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                        // The current user's own row gets no menu, but the long press is still
                        // consumed by the return below.
                        ContactItemVO item = (ContactItemVO) parent.getItemAtPosition(position);

                        if (!pref.getUserId().equalsIgnoreCase(item.getContactId())) {

                            //setting the participant id on which context menu appears for later use
                            participant_id = item.getContactId();

                            PopupMenu popup = new PopupMenu(TrnrUserCreatedGroupInfoActivity.this, v);

                            // The menu follows the row's admin flag: a row marked Yes gets the
                            // remove_participant menu, a row marked No gets the make_admin menu,
                            // and any other value inflates nothing, so an empty popup is shown.
                            if ("Yes".equalsIgnoreCase(item.getAdmin())) {
                                popup.getMenuInflater().inflate(R.menu.remove_participant, popup.getMenu());
                            }

                            else if ("No".equalsIgnoreCase(item.getAdmin())) {
                                popup.getMenuInflater().inflate(R.menu.make_admin, popup.getMenu());
                            }


                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Menu ids map to the two request methods; both read
                                    // participant_id, which was set above for this row.
                                    int id = item.getItemId();
                                    switch (id) {
                                        case R.id.make_admin:
                                            makeAdmin();
                                            break;
                                        case R.id.remove_participant:
                                            removeParticipant();
                                            break;
                                        default:
                                            return false;
                                    }
                                    return true;
                                }
                            });

                            popup.show();
                        }

                        // Returning true stops the same press from also counting as a normal item
                        // click.
                        return true;
                    }

                });

            }

            //populating the TextViews
            tv_usercreated_group_name.setText(group_name);
            tv_usergroup_created_by.setText(group_created_by);
            tv_usercreated_group_date.setText(ucg_creation_date);

            //populating the NetworkImageView
            if (!ucg_display_pic.isEmpty() ) {
                image_url = ucg_display_pic;
                // The server picture uses the same placeholder and error icons as the default one.
                imgLoader.get(image_url,
                        ImageLoader.getImageListener(img_usercreated_group,
                                loader, android.R.drawable.ic_dialog_alert));
                img_usercreated_group.setImageUrl(image_url, imgLoader);
            }

            //populating the List
            JSONArray group_participants_arr = group_info.getJSONArray("group_participants");

            // A new list and adapter are built on every load, so a reload after a removal replaces
            // the old rows instead of adding to them.
            participantsList = new ArrayList<>();
            int size = group_participants_arr.length();
            for (int i = 0; i < size; i++) {

                JSONObject contact = group_participants_arr.getJSONObject(i);
                ContactItemVO contactItem = new ContactItemVO();
                contactItem.setContactId(contact.getString("contact_id"));
                contactItem.setName(contact.getString("name"));
                // The signed-in user's row is renamed You, matched by id without regard to case.
                // Its id stays unchanged, and the click and long-press handlers test that id.
                if (pref.getUserId().equalsIgnoreCase(contact.getString("contact_id"))){
                    //if the current participant is the current user/signed in user,then change the display name to You
                    contactItem.setName("You");
                }
                contactItem.setProfilePic(contact.getString("profile_pic"));
                // user_type and is_admin are stored as given; the click handler checks the type
                // for member, and the long-press menu checks the admin flag for Yes or No.
                contactItem.setContactItemType(contact.getString("user_type"));
                contactItem.setAdmin(contact.getString("is_admin"));

                //adding the contact item vo to the list
                participantsList.add(contactItem);
            }

            //instantiating the adapter
            adapter = new TrnrContactItemListAdapter(this, participantsList,"TrnrUserCreatedGroupInfoActivity");

            //setting the adapter to the list view
            lv_group_participants.setAdapter(adapter);

        } catch (JSONException e) {
        }
    }

    /**
     * Posts the group id and the chosen picture as a Base64 string. No retry policy is set here,
     * so Volley's default timeout applies instead of the 60 s used by the other requests. The
     * toast is the only result, and the shown picture is not reloaded from the server.
     */
    private void uploadUCGImageToDb() {

        /**
         * URL to upload the user created group image
         */
        String JSON_URL = "https://backend.example/WebServices/upload_ucg_image_to_db.php";

        /**
         * EXECUTE THE API CALL FOR UPLOADING THE IMAGE TO THE DATABASE
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Showing toast
                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "Group Icon changed successfully!", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Showing toast
                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "Group Icon change unsuccessful!Please try later.", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters, converting the Bitmap to String
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                // bitmap is read when Volley builds the body; if no image was decoded, an empty
                // string is sent.
                params.put("ucg_image", bitmap==null?"":getStringImage(bitmap));


                //returning parameters
                return params;
            }
        };

        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes. Every 3 bytes become 4
     * characters, so a 300000-byte JPEG yields 400000 characters before the line breaks that
     * Base64.DEFAULT adds.
     */
    public String getStringImage(Bitmap bmp) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            return encodedImage;
        }

    /**
     * Sends the group id and participant_id to the server. Only after the server answers does it
     * promote the same participant in the chat service. The list is not reloaded afterwards, so
     * the admin flag shown for that row stays as it was until the screen loads again.
     */
    private void makeAdmin() {

        /**
         * URL to make a participant admin of a group
         */
        String JSON_URL = "https://backend.example/WebServices/add_new_user_created_group_admin.php";

        /**
         * EXECUTE THE API CALL FOR MAKING A PARTICIPIANT ADMIN TO A USER CREATED GROUP
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // make the participant a group admin through XMPP
                TrnrHomeScreenActivity trnrMainActivity = new TrnrHomeScreenActivity();
                trnrMainActivity.getmService();
                // The participant comes first and the group second here, the reverse of the order
                // in the removeParticipant call.
                TrainerModuleChatService.xmpp.makeGroupAdmin(participant_id, getIntent().getStringExtra("user_created_group_id"));

                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "New Admin Added Successfully!", Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "New Admin Addition Unsuccessful! Please Try Again.", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("participant_id", participant_id);

                //returning parameters
                return params;
            }
        };


        //Setting the retry policy for the string request
        int socketTimeout = 60000;
        // Same 60 s timeout with one retry as getGroupInfo.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same pattern as makeAdmin: the server request runs first, then the chat-service
     * call with the stored participant_id, then a full reload through getGroupInfo so the removed
     * row disappears from the list.
     */
    private void removeParticipant() {

        /**
         * URL to remove a participant from a group
         */
        String JSON_URL = "https://backend.example/WebServices/delete_user_created_group_participant.php";

        /**
         * EXECUTE THE API CALL FOR REMOVING A PARTICIPIANT FROM A USER CREATED GROUP
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // remove participant from the group through XMPP
                TrnrHomeScreenActivity trnrMainActivity = new TrnrHomeScreenActivity();
                trnrMainActivity.getmService();
                // This call takes the group id first and the participant second.
                TrainerModuleChatService.xmpp.removeParticipant(getIntent().getStringExtra("user_created_group_id"),participant_id);

                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "Participant Removed Successfully!", Toast.LENGTH_LONG).show();
                getGroupInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(TrnrUserCreatedGroupInfoActivity.this, "Participant Removal Unsuccessful! Please Try Again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                params.put("participant_id", participant_id);

                //returning parameters
                return params;
            }
        };

        //Setting the retry policy for the string request
        int socketTimeout = 60000;
        // Same 60 s timeout with one retry as getGroupInfo and makeAdmin.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        //adding the string request to request queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);

    }


}
