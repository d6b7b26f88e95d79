/*
 * Fetches the signed-in trainer's profile, shows it in editable fields, checks the input on save
 * and posts the changes back to the server. onCreate checks for a connection and binds the views.
 * It then starts getTrainerProfileDetails, whose reply fills the fields through displayDetails.
 * The save button runs the checks in a fixed order and calls updateTrainerProfile only when all of
 * them pass. Both requests name the trainer by the user id held in PrefManager, and a confirmed
 * update replaces this screen with TrnrViewProfileActivity.
 */
package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to edit the trainer's own profile: name, current workplaces, fee and whether the mobile
 * number is public. The other details shown by TrnrViewProfileActivity come from sign-up.
 */
public class TrnrEditProfileActivity extends AppCompatActivity {
    private static final String TAG = TrnrEditProfileActivity.class.getSimpleName();
    /**
     * These views are shared by three paths: displayDetails fills them, the save listener checks
     * them, and updateTrainerProfile's getParams reads them when the request body is built.
     */
    private EditText fname, lname, et_current_workplaces, et_min_charges, et_max_charges;
    private CheckBox cb_mobile_number_public;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_edit_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // When offline, the no-internet screen is opened and this activity is finished.
        if (!isInternetPresent) {
            Intent intent = new Intent(TrnrEditProfileActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        fname = (EditText) findViewById(R.id.first_name);
        lname = (EditText) findViewById(R.id.last_name);
        et_current_workplaces = (EditText) findViewById(R.id.et_current_workplaces);
        et_min_charges = (EditText) findViewById(R.id.et_min_charges);
        et_max_charges = (EditText) findViewById(R.id.et_max_charges);
        cb_mobile_number_public = (CheckBox) findViewById(R.id.cb_mobile_number_public);

        // The request is asynchronous, so the fields stay empty until the reply arrives. Any text
        // typed before then is overwritten by displayDetails.
        getTrainerProfileDetails();

        Button save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Names are trimmed before the checks and again when sent, so surrounding spaces
                // never reach the server.
                String first_name = fname.getText().toString().trim();
                String last_name = lname.getText().toString().trim();
                // The checks run top to bottom and stop at the first failure. Only that field gets
                // focus and an error, so "" as first name hides every later problem.
                if (first_name.isEmpty()) {
                    fname.requestFocus();
                    fname.setError("Please enter first name!");
                } else if (!first_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                    fname.requestFocus();
                    fname.setError("First name can contain alphabets and whitespace only!");
                } else if (last_name.isEmpty()) {
                    lname.requestFocus();
                    lname.setError("Please enter last name!");
                } else if (!last_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                    lname.requestFocus();
                    lname.setError("Last name can contain alphabets and whitespaces only!");
                } else if (et_current_workplaces.getText().toString().trim().isEmpty()) {
                    et_current_workplaces.requestFocus();
                    et_current_workplaces.setError("Please Enter Current Workplace(s)");
                } else if (et_min_charges.getText().toString().isEmpty()) {
                    et_min_charges.requestFocus();
                    et_min_charges.setError("Please enter minimum fee!");
                } else if (et_max_charges.getText().toString().isEmpty()) {
                    et_max_charges.requestFocus();
                    et_max_charges.setError("Please enter maximum fee!");
                } else {
                    updateTrainerProfile();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, opens the view screen and finishes this one.
        // Edits not yet saved are dropped.
        Intent intent = new Intent(TrnrEditProfileActivity.this, TrnrViewProfileActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Loads the current values from the same script as TrnrViewProfileActivity.
     */
    private void getTrainerProfileDetails() {
        String JSON_URL = "http://backend.example/MeltadorWebServices/get_trainer_profile.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        displayDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(TrnrEditProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so the id is read at send
                // time.
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                return params;
            }
        };

        // Each call builds a fresh request queue for its one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void displayDetails(String jsonResponse) {
        try {
            // The reply must hold a "trainer_profile" object. A missing key throws at that point,
            // so the fields set before it keep their new text: if only "max_charges" is absent,
            // the first four fields are filled before the toast shows.
            JSONObject trainerProfile = new JSONObject(jsonResponse).getJSONObject("trainer_profile");
            fname.setText(trainerProfile.getString("first_name"));
            lname.setText(trainerProfile.getString("last_name"));
            et_current_workplaces.setText(trainerProfile.getString("current_workplaces"));
            et_min_charges.setText(trainerProfile.getString("min_charges"));
            et_max_charges.setText(trainerProfile.getString("max_charges"));
            // The box is checked only for "PUBLIC", in any case; any other value, such as "NONE",
            // leaves it unchecked.
            cb_mobile_number_public.setChecked("PUBLIC".equalsIgnoreCase(trainerProfile.getString("mobile_number_v")));
        } catch (JSONException e) {
            Toast.makeText(TrnrEditProfileActivity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the editable fields; a reply with "error" false returns to the profile screen.
     */
    private void updateTrainerProfile() {
        String JSON_URL = "http://backend.example/MeltadorWebServices/update_trainer_profile.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Success needs "error" to be present and false. A true value falls
                            // through to the failure toast, and so does a missing key or a reply
                            // that is not JSON, through the catch.
                            if (!new JSONObject(response).getBoolean("error")) {
                                Toast.makeText(TrnrEditProfileActivity.this, "Profile Updated!", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(TrnrEditProfileActivity.this, TrnrViewProfileActivity.class);
                                startActivity(intent);
                                finish();
                                // Returning here keeps the failure toast below from also showing
                                // after success.
                                return;
                            }
                        } catch (JSONException e) {
                            // treated as a failed update below
                        }
                        Toast.makeText(TrnrEditProfileActivity.this, "Profile Update Unsuccessful!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(TrnrEditProfileActivity.this, "Profile Update Unsuccessful!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                // The values are read from the views when Volley builds the body, not when save
                // was tapped.
                params.put("first_name", fname.getText().toString().trim());
                params.put("last_name", lname.getText().toString().trim());
                params.put("current_workplaces", et_current_workplaces.getText().toString().trim());
                params.put("min_charges", et_min_charges.getText().toString());
                params.put("max_charges", et_max_charges.getText().toString());
                // The box is written back as "PUBLIC" or "NONE", and displayDetails reads only
                // "PUBLIC" as checked, so a save and reload keeps its state.
                params.put("mobile_number_v", cb_mobile_number_public.isChecked() ? "PUBLIC" : "NONE");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
