/*
 * Loads the member's current profile from the server into a form and lets the member change names,
 * health concerns and five visibility settings, then posts the whole form back. Each visibility
 * setting is tied to its spinner by index across visibilityKeys and visibilitySpinners, so both
 * arrays must keep the same order and length. displayDetails enables the update button once the
 * form has been filled. A successful update reopens MbrViewProfileActivity and closes this form.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the member's own profile shown by MbrViewProfileActivity: first and last name, health
 * concerns and who can see the name, fitness interests, health concerns, mobile number and picture.
 */
public class MbrEditProfileActivity extends AppCompatActivity {

    /**
     * The two name fields are checked by isValid before sending. Health concerns is sent trimmed,
     * without any check.
     */
    private EditText et_first_name, et_last_name, et_health_concerns;
    // visibility keys of get_member_profile.php / update_member_profile.php and their spinners
    private final String[] visibilityKeys = {"member_name_v", "fitness_interest_v", "health_concerns_v", "mobile_number_v", "profile_pic_v"};
    /**
     * Index i here belongs to visibilityKeys[i], both when loading and when sending.
     */
    private Spinner[] visibilitySpinners;
    /**
     * Entries of the visibility_options array. The index of a server value in this list is used as
     * the spinner position.
     */
    private List<String> visibilityOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        et_first_name = (EditText) findViewById(R.id.et_edit_first_name);
        et_last_name = (EditText) findViewById(R.id.et_edit_last_name);
        et_health_concerns = (EditText) findViewById(R.id.et_edit_health_concerns);
        // This order must match visibilityKeys.
        visibilitySpinners = new Spinner[]{(Spinner) findViewById(R.id.sp_member_name_v), (Spinner) findViewById(R.id.sp_fitness_interest_v),
                (Spinner) findViewById(R.id.sp_health_concerns_v), (Spinner) findViewById(R.id.sp_mobile_number_v), (Spinner) findViewById(R.id.sp_profile_pic_v)};
        visibilityOptions = Arrays.asList(getResources().getStringArray(R.array.visibility_options));

        Button btn_update_profile = (Button) findViewById(R.id.btn_update_profile);
        btn_update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first invalid name, so only that field gets an error and the
                // focus.
                if (isValid(et_first_name, "Please enter first name!", "First name can contain alphabets and whitespace only!")
                        && isValid(et_last_name, "Please enter last name!", "Last name can contain alphabets and whitespaces only!")) {
                    updateMemberProfile();
                }
            }
        });

        getMemberProfileDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up starts a fresh MbrViewProfileActivity and finishes this form, so unsaved edits are
        // dropped.
        Intent intent = new Intent(this, MbrViewProfileActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * The value is trimmed first and must then be one or two runs of letters separated by spaces
     * or tabs. For example, "Anne", "Mary Ann" and "de Vries" pass, while "Mary Ann Lee", "O'Neil"
     * and "Anne2" fail.
     */
    private boolean isValid(EditText name, String emptyMsg, String invalidMsg) {
        String value = name.getText().toString().trim();
        if (value.isEmpty()) {
            name.setError(emptyMsg);
        } else if (!value.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
            name.setError(invalidMsg);
        } else {
            return true;
        }
        // Only a field with an error reaches here, so the focus moves to it.
        name.requestFocus();
        return false;
    }

    // Loads the current values from the script MbrViewProfileActivity shows them from
    private void getMemberProfileDetails() {
        String JSON_URL = "http://webservices.example/MeltadorWebServices/get_member_profile.php";
        // The reply goes to displayDetails. A network error only shows a toast and leaves the form
        // unfilled.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrEditProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The member is identified by the user id stored in PrefManager.
                params.put("member_id", new PrefManager(MbrEditProfileActivity.this.getApplicationContext()).getUserId());
                return params;
            }
        };

        // Each call builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void displayDetails(String jsonString) {
        try {
            // A reply without member_profile, or without any key read below, throws JSONException
            // and ends in the toast. Fields set before the failing key keep their new values.
            JSONObject member_profile = new JSONObject(jsonString).getJSONObject("member_profile");
            et_first_name.setText(member_profile.getString("first_name"));
            et_last_name.setText(member_profile.getString("last_name"));
            // getString on a JSON null gives the text "null", which would otherwise appear in the
            // field.
            if (!"null".equals(member_profile.getString("health_concerns"))) {
                et_health_concerns.setText(member_profile.getString("health_concerns"));
            }
            for (int i = 0; i < visibilityKeys.length; i++) {
                // Upper-casing lets a lower-case server value match its list entry. A value not in
                // the list gives -1, and the spinner keeps its current selection.
                int position = visibilityOptions.indexOf(member_profile.getString(visibilityKeys[i]).toUpperCase());
                if (position >= 0) {
                    visibilitySpinners[i].setSelection(position);
                }
            }
            // only loaded values may be sent back, never the form's defaults
            findViewById(R.id.btn_update_profile).setEnabled(true);
        } catch (JSONException e) {
            Toast.makeText(MbrEditProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }

    private void updateMemberProfile() {
        String JSON_URL = "https://server.example/MeltadorWebServices/update_member_profile.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only error=false counts as success: the server's message is shown
                            // and the profile view reopened.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(MbrEditProfileActivity.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(MbrEditProfileActivity.this, MbrViewProfileActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                        }
                        // Reached when error is true or the reply cannot be parsed.
                        Toast.makeText(MbrEditProfileActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrEditProfileActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", new PrefManager(MbrEditProfileActivity.this.getApplicationContext()).getUserId());
                params.put("first_name", et_first_name.getText().toString().trim());
                params.put("last_name", et_last_name.getText().toString().trim());
                // Sent even when empty.
                params.put("health_concerns", et_health_concerns.getText().toString().trim());
                for (int i = 0; i < visibilityKeys.length; i++) {
                    // The displayed text of the selected option is sent as the value for its key.
                    params.put(visibilityKeys[i], visibilitySpinners[i].getSelectedItem().toString());
                }
                return params;
            }
        };

        // Timeout of 1 minute
        int socketTimeout = 60000;
        // Allows 60 s per attempt, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
