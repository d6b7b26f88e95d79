/*
 * First step of creating a member group. The user types a group name and may pick a gallery image
 * as the icon, after granting storage read permission. The create action posts the user id, the
 * name and the image as Base64 JPEG to the backend. The trimmed response body is treated as the
 * new group's id: it goes with the user id to MyService.xmpp.createGroup and is forwarded as the
 * "ucg_id" extra to MbrNewGroupStep2Activity. Until an image is picked, the icon view shows a
 * default image loaded over the network.
 */
package com.meltador.android.activity.membermodule;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.service.MyService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PermissionUtil;
import com.meltador.android.util.PrefManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MbrNewGroupStep1Activity extends AppCompatActivity {
    private static final String TAG=MbrNewGroupStep1Activity.class.getSimpleName();
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private EditText et_group_name;
    private NetworkImageView image;
    /**
     * Has the same value as REQUEST_STORAGE. They do not clash because one comes back through
     * onActivityResult and the other through onRequestPermissionsResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Null until a gallery image is decoded in onActivityResult. getParams checks it before
     * encoding.
     */
    private Bitmap bitmap;

    private static final int REQUEST_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Serves as the anchor view for the permission snackbars.
     */
    private View mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_step1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // When offline, the no-internet screen is opened and finish() is requested. The rest of
        // onCreate still runs.
        if(isInternetPresent == false){
            Intent intent = new Intent(MbrNewGroupStep1Activity.this,
                    NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        mLayout = findViewById(R.id.main_layout);

        et_group_name=(EditText)findViewById(R.id.et_group_name);
        // On focus loss, a non-empty name is trimmed and its error cleared. On focus gain, only
        // the error of a non-empty field is cleared. An empty field keeps any error, which the
        // create action checks.
        et_group_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    if(!et_group_name.getText().toString().isEmpty()){
                        et_group_name.setError(null);
                        et_group_name.setText(et_group_name.getText().toString().trim());
                    }
                }else{
                    if(!et_group_name.getText().toString().isEmpty()){
                        et_group_name.setError(null);
                    }
                }
            }
        });

        // Placeholder shown while the default icon loads. The system alert icon is shown if
        // loading fails.
        int loader= R.drawable.group_default;
        image=(NetworkImageView)findViewById(R.id.new_group_default_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
        String image_url = "https://backend.example/MeltadorWebServices/images/default_images/UCGDefault.png";
        // The image loader comes from the singleton CustomVolleyRequestQueue. The same URL is then
        // bound to the NetworkImageView.
        ImageLoader imgLoader = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();
        imgLoader.get(image_url, ImageLoader.getImageListener(image,loader, android.R.drawable.ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_group_step1_menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_create: {

                // clearFocus makes the focus listener trim a focused field before validation. For
                // example, "  Runners " becomes "Runners". Whitespace-only text is trimmed to "",
                // then caught as empty just below.
                et_group_name.clearFocus();
                if(et_group_name.getText().toString().isEmpty()){
                    et_group_name.requestFocus();
                    et_group_name.setError("Please enter group name!");
                }

                // The group is created only when no error is showing on the name field.
                if(et_group_name.getError() == null) {
                    createNewGroup();
                }
                returnVal = true;
                break;
            }
            default: {
                // Any other item, including the up arrow, starts the home screen before passing
                // the item to the superclass.
                Intent intent = new Intent(MbrNewGroupStep1Activity.this,MbrHomeScreenActivity.class);
                startActivity(intent);
                returnVal=super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnVal;
    }
    private void requestStoragePermission(){
        // PermissionUtil's return value decides whether to explain first. CONTINUE asks again and
        // NOT NOW just closes the dialog. The file chooser is opened only from
        // onRequestPermissionsResult.
        boolean showRequestPermissionRationale = PermissionUtil.requestStoragePermission(MbrNewGroupStep1Activity.this);
        if (showRequestPermissionRationale) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Storage Permissions");
            alertDialog.setMessage("MeltaDor can use your gallery only if you grant permission.");
            alertDialog.setNegativeButton("NOT NOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.setPositiveButton("CONTINUE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            ActivityCompat.requestPermissions(MbrNewGroupStep1Activity.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                        }
                    });
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // verifyPermissions checks the grant results. On a grant the image chooser opens
            // immediately; on a denial only a snackbar is shown.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(mLayout, "Storage permissions have been granted.", Snackbar.LENGTH_LONG).show();
                showFileChooser();
            } else {
                Snackbar.make(mLayout, "Storage Permissions were not granted.", Snackbar.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Lets the user pick any image type through the system chooser. The result comes back to
        // onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Group Icon"), PICK_IMAGE_REQUEST);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content Uri is used. A cancelled pick leaves the
        // bitmap and the view unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                // Decodes the picked image at full size. An IOException is swallowed, leaving the
                // previous bitmap and image in place.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                image.setImageBitmap(bitmap);
            } catch (IOException e) {
            }
        }
    }
    /**
     * Re-encodes the bitmap as a JPEG at quality 100 and returns it as Base64. With the DEFAULT
     * flag, Android's Base64 breaks the text into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
    private void createNewGroup(){
        // Sent through the application-wide queue from MeltadorApp. The progress dialog cannot be
        // cancelled, so it stays until one of the listeners dismisses it.
        String JSON_URL = "https://backend.example/MeltadorWebServices/add_new_user_created_group.php";

        final ProgressDialog loading = ProgressDialog.show(this,"Creating the group...","Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PrefManager pref = new PrefManager(getApplicationContext());
                        MbrHomeScreenActivity activity =new MbrHomeScreenActivity();
                        activity.getmService();
                        // The trimmed response body is used as the new group's id, both here with
                        // the current user id and as the ucg_id extra for step 2.
                        MyService.xmpp.createGroup(pref.getUserId(),response.trim());
                        Intent intent = new Intent(MbrNewGroupStep1Activity.this,MbrNewGroupStep2Activity.class);
                        intent.putExtra("ucg_id",response.trim());
                        loading.dismiss();
                        Toast.makeText(MbrNewGroupStep1Activity.this,"Group Created!" + " " + "Please add participants!",Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog is dismissed and a toast shown, and the user stays
                        // on this screen and can retry.
                        loading.dismiss();
                        Toast.makeText(MbrNewGroupStep1Activity.this,"Failed to Create Group! Please Try Again.",Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("user_id",new PrefManager(getApplicationContext()).getUserId());
                // The name is sent as it currently stands in the field, which is trimmed only if
                // the focus listener ran.
                params.put("ucg_name",""+et_group_name.getText().toString());
                // Sends an empty string when no image was picked. Otherwise it sends the Base64
                // JPEG, encoded when Volley asks for the request parameters.
                params.put("ucg_image", (bitmap == null ? "" : getStringImage(bitmap)));
                return params;
            }
        };
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
}
