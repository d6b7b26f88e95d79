/*
 * Lets the member rename a group they created. The current name arrives in the
 * "group_info_screen_title" extra and is preselected in the edit box. Update sends the new name to
 * the server through updateUcgName. After a successful update, Cancel or the up button, the user
 * goes to MbrUserCreatedGroupInfoActivity, with the group id and notification status copied from
 * the incoming intent. Only the success path passes the new name as the title; the other two pass
 * the old one.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorApp;

import java.util.HashMap;
import java.util.Map;

public class MbrEditUCGNameActivity extends AppCompatActivity {

    private static final String TAG = MbrEditUCGNameActivity.class.getSimpleName();

    private Boolean isInternetPresent;
    private ConnectionDetector cd;

    private Button btn_ucgname_update, btn_ucgname_cancel;
    private EditText et_edit_ucgname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_edit_ucgname);

        //Displaying the back button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Checking Internet Connectivity
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // finish() only schedules closing, so the edit box and buttons are still set up while
        // offline.
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        et_edit_ucgname = (EditText)findViewById(R.id.et_edit_ucgname);
        et_edit_ucgname.setText(getIntent().getStringExtra("group_info_screen_title"));
        // Selecting all the text lets the first keystroke replace the old name.
        et_edit_ucgname.selectAll();

        btn_ucgname_update = (Button)findViewById(R.id.btn_ucgname_update);
        btn_ucgname_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Checking to see if they have made any changes to the name
                if(!et_edit_ucgname.getText().toString().isEmpty()){
                    if(et_edit_ucgname.getText().toString().trim().equals(getIntent().getStringExtra("group_info_screen_title"))){
                        Toast.makeText(getApplicationContext(), "You haven't made any changes to the name!", Toast.LENGTH_LONG).show();
                }else{
                        updateUcgName();
                    }
                }
            }
        });

        btn_ucgname_cancel = (Button)findViewById(R.id.btn_ucgname_cancel);
        btn_ucgname_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redirecting the user back to MbrUserCreatedGroupInfoActivity ....
                // ... screen since he/she doesn't want to edit group title
                Intent intent = new Intent(MbrEditUCGNameActivity.this, MbrUserCreatedGroupInfoActivity.class);
                intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                startActivity(intent);
                // Finishing removes this editor, so going back from the info screen does not
                // return here.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Redirecting the user to the previous activity
        Intent intent = new Intent(this, MbrUserCreatedGroupInfoActivity.class);
        intent.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
        intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
        intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
        // Unlike Cancel and the success path, this does not finish the activity, so it stays
        // beneath the new info screen.
        startActivity(intent);

        return true;
    }

    //Updating the user created group's name on the server
    private void updateUcgName() {
        String JSON_URL = "http://webservices.example/MeltadorWebServices/update_ucg_name.php";

        // Sending the data request to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Redirecting the user to MbrUserCreatedGroupInfoActivity onUpdate with ...
                        // ... the new title
                        Intent intent = new Intent(MbrEditUCGNameActivity.this, MbrUserCreatedGroupInfoActivity.class);
                        // The title is read from the box when the response arrives, not saved when
                        // the request was sent, so text edited in between is what the next screen
                        // shows.
                        intent.putExtra("group_info_screen_title", et_edit_ucgname.getText().toString().trim());
                        intent.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                        intent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the user stays here with the typed name intact and can press
                        // Update again.
                        Toast.makeText(MbrEditUCGNameActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                // The raw text is sent without trimming, while the success path passes trimmed
                // text as the title. For the input "Gym crew ", the server receives the trailing
                // space but the next screen shows "Gym crew".
                params.put("ucg_name", et_edit_ucgname.getText().toString());

                return params;
            }
        };

        // Timeout of 1 minute
        int socketTimeout = 60000;
        // 60000 ms applies to the first attempt; the default retry count and backoff multiplier
        // give a retry 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Adding the request to the queue
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
}
