/*
 * Renames a group created by a trainer. The text field is filled with the current name from the
 * "group_info_screen_title" extra and selected. Update POSTs the group id and new name, and on
 * success opens the group info screen with the trimmed new name and closes this one. Cancel and
 * any action-bar item both return to the info screen with the original title and id. The request
 * uses the app-wide queue with a 60-second timeout.
 */
package com.meltador.android.activity.trainermodule;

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

public class TrnrEditUCGNameActivity extends AppCompatActivity {
    private static final String TAG = TrnrEditUCGNameActivity.class.getSimpleName();
    private Button btn_ucgname_update, btn_ucgname_cancel;
    private EditText et_edit_ucgname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_edit_ucgname);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Checking whether internet connection is available
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet connection is not present
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        et_edit_ucgname = (EditText) findViewById(R.id.et_edit_ucgname);
        et_edit_ucgname.setText(getIntent().getStringExtra("group_info_screen_title"));
        // Selecting the whole name lets the first keystroke replace it.
        et_edit_ucgname.selectAll();

        btn_ucgname_update = (Button) findViewById(R.id.btn_ucgname_update);
        btn_ucgname_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing. A name equal to the current one
                // after trimming and ignoring case, such as " team " against "Team", shows a toast
                // instead of sending.
                if (!et_edit_ucgname.getText().toString().trim().isEmpty()) {
                    if (et_edit_ucgname.getText().toString().trim().equalsIgnoreCase(getIntent().getStringExtra("group_info_screen_title"))) {
                        Toast.makeText(getApplicationContext(), "You haven't made any changes to the name!", Toast.LENGTH_LONG).show();
                    } else {
                        updateUcgName();
                    }
                }
            }
        });

        btn_ucgname_cancel = (Button) findViewById(R.id.btn_ucgname_cancel);
        btn_ucgname_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes the unchanged title and group id back and finishes this screen.
                Intent groupInfo = new Intent(TrnrEditUCGNameActivity.this, TrnrUserCreatedGroupInfoActivity.class);
                groupInfo.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
                groupInfo.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                startActivity(groupInfo);
                finish();
            }
        });
    }

    /**
     * Every menu item, including Up, opens the group info screen with the original title and id
     * and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent infoScreen = new Intent(this, TrnrUserCreatedGroupInfoActivity.class);
        infoScreen.putExtra("group_info_screen_title", getIntent().getStringExtra("group_info_screen_title"));
        infoScreen.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
        startActivity(infoScreen);
        return true;
    }

    /**
     * On success it shows a toast, opens the info screen with the trimmed new name and finishes.
     * On failure it only shows a toast, so the user can retry.
     */
    private void updateUcgName() {
        String JSON_URL = "http://server.example/MeltadorWebServices/update_ucg_name.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getApplicationContext(), "Group Name Updated!", Toast.LENGTH_LONG).show();
                        Intent infoScreen = new Intent(TrnrEditUCGNameActivity.this, TrnrUserCreatedGroupInfoActivity.class);
                        infoScreen.putExtra("group_info_screen_title", et_edit_ucgname.getText().toString().trim());
                        infoScreen.putExtra("user_created_group_id", getIntent().getStringExtra("user_created_group_id"));
                        startActivity(infoScreen);
                        finish();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrEditUCGNameActivity.this, "Group Name Change Unsuccessful!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ucg_id", getIntent().getStringExtra("user_created_group_id"));
                // Sends the field's text as typed, without trimming.
                params.put("ucg_name", et_edit_ucgname.getText().toString());
                return params;
            }
        };
        // 60000 ms (60 s) initial timeout; retries use Volley's default count and backoff
        // multiplier.
        int MY_SOCKET_TIMEOUT_MS = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Uses the application-wide queue from MeltadorApp rather than creating a new one.
        MeltadorApp.getInstance().addToRequestQueue(stringRequest);
    }
}
