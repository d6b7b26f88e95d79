/*
 * Collects a trainer's service locations and current workplaces, checks each location through the
 * Android Geocoder within Hyderabad, and posts the result to a web service with Volley. When the
 * location field loses focus, its text is split on ';' and each piece is geocoded. Each accepted
 * address goes into serviceLocations, the raw pieces stay in temp, and up to five preview lines
 * are filled. Save clears focus so that this check runs, then opens a confirmation dialog. The
 * dialog turns serviceLocations and temp, matched by index, into one "text;lat;lng%" string, or
 * sends a single whole-city entry when the switch is on. addTrainerServiceLocationsToDb sends that
 * string together with the workplaces.
 */
package com.meltador.android.activity.trainermodule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener so that the activity itself handles the "anywhere in the
 * city" switch.
 */
public class TrnrServiceLocationsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private String TAG = TrnrServiceLocationsActivity.class.getSimpleName();
    EditText et_current_workplaces;
    private EditText et_service_locations;
    /**
     * Geocoded addresses from the last check of the location field, rebuilt on every focus loss;
     * entry i matches temp[i].
     */
    private List<Address> serviceLocations;
    private Geocoder geocoder;
    /**
     * Scratch values shared by the focus listener and the confirmation dialog, each overwritten on
     * every lookup.
     */
    List<Address> addresses = null;
    Address address;
    String address_str;
    /**
     * Endpoint that receives the POST built in addTrainerServiceLocationsToDb.
     */
    private static final String JSON_URL = "https://service.example/MeltadorWebServices/add_trainer_service_locations.php";
    /**
     * Ordinal label used in error messages, for example "3rd" for the third piece.
     */
    String addressNumber = "";
    String delimiter = ";";
    /**
     * Raw, untrimmed pieces of the location text; the dialog reads them as the label for each
     * location, so their order must match serviceLocations.
     */
    String[] temp;
    String inputAddress;
    private SwitchCompat switch_anywhere_in_the_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_service_locations);

        // connection detector
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        Boolean isInternetPresent = cd.isConnectingToInternet();

        // finish() only schedules the close, so the views below are still set up when there is no
        // connection.
        if (!isInternetPresent) {
            // internet connection not available...
            Intent intent = new Intent(TrnrServiceLocationsActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        switch_anywhere_in_the_city = (SwitchCompat) findViewById(R.id.switch_anywhere_in_the_city);
        switch_anywhere_in_the_city.setOnCheckedChangeListener(this);
        // The Geocoder uses the default locale, so the locality names it returns follow the device
        // language.
        geocoder = new Geocoder(TrnrServiceLocationsActivity.this, Locale.getDefault());
        et_service_locations = (EditText) findViewById(R.id.et_service_locations);

        final TextView tv_entered_service_locations1 = (TextView) findViewById(R.id.tv_entered_service_location1);
        final TextView tv_entered_service_locations2 = (TextView) findViewById(R.id.tv_entered_service_location2);
        final TextView tv_entered_service_locations3 = (TextView) findViewById(R.id.tv_entered_service_location3);
        final TextView tv_entered_service_locations4 = (TextView) findViewById(R.id.tv_entered_service_location4);
        final TextView tv_entered_service_locations5 = (TextView) findViewById(R.id.tv_entered_service_location5);
        // Validation runs when the field loses focus, not on each keystroke; the Save button
        // clears focus to force it.
        et_service_locations.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the switch has disabled the field, its text is not checked at all.
                if (et_service_locations.isEnabled() && !hasFocus) {
                    // Resets the list and all five preview lines so that a new check never keeps
                    // results from an earlier one.
                    serviceLocations = new ArrayList<Address>();
                    tv_entered_service_locations1.setText("");
                    tv_entered_service_locations2.setText("");
                    tv_entered_service_locations3.setText("");
                    tv_entered_service_locations4.setText("");
                    tv_entered_service_locations5.setText("");

                    String enteredLocations = et_service_locations.getText().toString().trim();
                    // Splitting "Ameerpet;Kukatpally" gives two pieces; String.split drops
                    // trailing empty pieces, so "A;B;" also gives two.
                    temp = enteredLocations.split(delimiter);

                    // Text that is empty or only semicolons, such as ";;;", takes the else branch:
                    // the field is cleared and no error is shown.
                    if (!enteredLocations.isEmpty() && !enteredLocations.matches("[;]+")) {
                        if (!enteredLocations.isEmpty()) {
                            // At most five pieces are allowed, one for each preview TextView.
                            if (temp.length <= 5) {
                                for (int i = 0; i < temp.length; i++) {
                                    // Builds the ordinal from the position: i = 0 gives "1st", and
                                    // i = 3 gives "4th".
                                    switch (i + 1) {
                                        case 1:
                                            addressNumber = (i + 1) + "st";
                                            break;
                                        case 2:
                                            addressNumber = (i + 1) + "nd";
                                            break;
                                        case 3:
                                            addressNumber = (i + 1) + "rd";
                                            break;
                                        case 4:
                                        case 5:
                                            addressNumber = (i + 1) + "th";
                                            break;
                                    }

                                    // Each piece must be non-blank and contain only letters,
                                    // digits, hyphen, comma, dot, space or tab. The first bad
                                    // piece ends the check, and the pieces before it stay in
                                    // serviceLocations.
                                    if (temp[i].trim().isEmpty() ||
                                            !temp[i].matches("[a-zA-Z0-9\\-\\,\\. \t]+")) {
                                        et_service_locations.setError("Invalid " + addressNumber + " Address!");
                                        return;
                                    } else {
                                        // Adds the city so the lookup stays inside it: " Ameerpet
                                        // " becomes "Ameerpet,Hyderabad".
                                        inputAddress = temp[i].trim() + ",Hyderabad";

                                        try {
                                            // Asks for at most one match; a null or empty result
                                            // counts as an invalid address.
                                            addresses = geocoder.getFromLocationName(inputAddress, 1);
                                            if (addresses == null || addresses.size() == 0) {
                                                et_service_locations.setError("Invalid " + addressNumber + "Address!");
                                                return;
                                            } else {
                                                address = addresses.get(0);
                                                // Both locality and sub-locality are required
                                                // because the preview line shows the area and the
                                                // city.
                                                if (address.getLocality() == null || address.getSubLocality() == null) {
                                                    et_service_locations.setError("Invalid " + addressNumber + "Address!");
                                                    return;
                                                } else {
                                                    serviceLocations.add(address);
                                                    // Clears any earlier error after each accepted
                                                    // piece; a later piece that fails sets a new error,
                                                    // which Save then sees.
                                                    et_service_locations.setError(null);

                                                    // Gives, for example, "2. Kukatpally, Hyderabad,
                                                    // India"; when the geocoder returns no country,
                                                    // "India" is used.
                                                    address_str = (i + 1) + ". " + address.getSubLocality() + ", " + address.getLocality()
                                                            + ", " + (address.getCountryName() == null ? "India" : address.getCountryName());

                                                    // tv_or is anchored below the preview line just
                                                    // filled; each addRule call replaces the previous
                                                    // BELOW rule, so it ends up under the last accepted
                                                    // location.
                                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.tv_or).getLayoutParams();

                                                    switch (i + 1) {
                                                        case 1:
                                                            // Only the first preview line carries the heading
                                                            // text.
                                                            tv_entered_service_locations1.setText("Your input corresponds to: \n " + address_str);
                                                            params.addRule(RelativeLayout.BELOW, R.id.tv_entered_service_location1);
                                                            break;
                                                        case 2:
                                                            tv_entered_service_locations2.setText(address_str);
                                                            params.addRule(RelativeLayout.BELOW, R.id.tv_entered_service_location2);
                                                            break;
                                                        case 3:
                                                            tv_entered_service_locations3.setText(address_str);
                                                            params.addRule(RelativeLayout.BELOW, R.id.tv_entered_service_location3);
                                                            break;
                                                        case 4:
                                                            tv_entered_service_locations4.setText(address_str);
                                                            params.addRule(RelativeLayout.BELOW, R.id.tv_entered_service_location4);
                                                            break;
                                                        case 5:
                                                            tv_entered_service_locations5.setText(address_str);
                                                            params.addRule(RelativeLayout.BELOW, R.id.tv_entered_service_location5);
                                                            break;
                                                    }
                                                }
                                            }
                                        } catch (IOException e) {
                                            // geocoder lookup failed; this location can't be checked
                                            et_service_locations.setError("Invalid " + addressNumber + " Address!");
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // With more than five pieces, no lookup is made, so
                                // serviceLocations stays empty and the error blocks Save.
                                et_service_locations.setError("No. of locations exceed 5!");
                                return;
                            }
                        }
                    } else {
                        // Clears both the error and the stray semicolons, so an empty field is
                        // then caught by the Save check.
                        et_service_locations.setError(null);
                        et_service_locations.setText("");
                        return;
                    }
                }

            }
        });

        et_current_workplaces = (EditText) findViewById(R.id.et_current_workplaces);
        et_current_workplaces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only removes the error once text is present; the "please enter" error itself is
                // set by the Save button.
                if (!hasFocus && !et_current_workplaces.getText().toString().isEmpty()) {
                    et_current_workplaces.setError(null);
                }
            }
        });

        Button save_button = (Button) findViewById(R.id.save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focus listeners above, so location errors are up to
                // date before the checks below read them.
                et_service_locations.clearFocus();
                et_current_workplaces.clearFocus();
                // An empty location field is only an error while it is enabled; with the switch
                // on, only the workplaces are required.
                if (et_service_locations.isEnabled() && et_service_locations.getText().toString().isEmpty()) {
                    et_service_locations.setError("Please Enter Service Location(s)");
                } else if (et_current_workplaces.getText().toString().isEmpty()) {
                    et_current_workplaces.setError("Please Enter Current Workplace(s)");
                } else if (et_service_locations.getError() == null && et_current_workplaces.getError() == null) {
                    askForConfirmation();
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the one switch is handled; other buttons fall through and do nothing.
        switch (buttonView.getId()) {
            case R.id.switch_anywhere_in_the_city:

                // Checking greys out and disables the field and removes its error so Save can
                // proceed. Unchecking enables it again, but its text is not rechecked until it
                // next loses focus.
                if (isChecked) {
                    et_service_locations.setTextColor(Color.GRAY);
                    et_service_locations.clearFocus();
                    et_service_locations.setError(null);
                    et_service_locations.setEnabled(false);
                } else {
                    et_service_locations.setTextColor(Color.BLACK);
                    et_service_locations.setEnabled(true);
                }


                break;
        }
    }

    /**
     * Builds the service location payload only after the user taps Ok, from the state the focus
     * listener left behind.
     */
    public void askForConfirmation() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Confirmation");
        alertDialog.setMessage("Are you sure to proceed?");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                address = new Address(Locale.getDefault());
                String serviceLoc = "";
                // In whole-city mode the city itself is geocoded. Any failure, such as an
                // IOException or an empty result that makes get(0) throw, shows the toast and
                // sends nothing.
                if (switch_anywhere_in_the_city.isChecked()) {
                    try {
                        addresses = geocoder.getFromLocationName("Hyderabad,India", 1);
                        address = addresses.get(0);
                        // The payload is one entry shaped "ANYWHERE_IN_THE_CITY;<lat>;<lng>%".
                        serviceLoc = "ANYWHERE_IN_THE_CITY" + ";" +
                                address.getLatitude() + ";" +
                                address.getLongitude() + "%";
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failed to save the location details!Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // Each location becomes its raw typed text, latitude and longitude, ending in
                    // '%'. Two locations give "Ameerpet;lat1;lng1%Kukatpally;lat2;lng2%".
                    for (int i = 0; i < serviceLocations.size(); i++) {
                        address = serviceLocations.get(i);
                        serviceLoc += (temp[i] + ";" +
                                address.getLatitude() + ";" + address.getLongitude() + "%");
                    }
                }
                // Workplaces are sent exactly as typed, without trimming.
                addTrainerServiceLocationsToDb(serviceLoc, et_current_workplaces.getText().toString());
            }
        });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; no request is made and the fields
                        // keep their values.
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * POSTs trainer_id, service_locations and current_workplaces as form parameters. The reply
     * must be a JSON object with "error" and "message", plus "account_status" when the save
     * succeeds.
     */
    private void addTrainerServiceLocationsToDb(final String serviceLoc, final String currentWorkspaces) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);

                            // Parsing json object response
                            // response will be a json object
                            boolean error = responseObj.getBoolean("error");
                            String message = responseObj.getString("message");

                            // On success the account status is saved to preferences, the pending
                            // verification screen opens, this activity finishes, and the server's
                            // message is shown.
                            if (!error) {
                                String account_status = responseObj.getString("account_status");
                                PrefManager pref = new PrefManager(getApplicationContext());
                                pref.setAccountStatus(account_status);

                                Intent intent = new Intent(TrnrServiceLocationsActivity.this, TrnrPendingVerificationActivity.class);
                                startActivity(intent);
                                finish();
                                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // When the server reports an error, its message is not shown; the
                                // user sees the generic failure text instead.
                                Toast toast = Toast.makeText(getApplicationContext(), "Failed to save the location details!Please try again.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Failed to save the location details!Please try again.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called for network failures, timeouts and error statuses once Volley has
                        // used up its retries.
                        Toast toast = Toast.makeText(TrnrServiceLocationsActivity.this, "Failed to save the location details!Please try again.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }) {
            // Volley calls this when it builds the request body, so trainer_id is read from
            // preferences at send time.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();
                //Adding parameters
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                params.put("service_locations", serviceLoc);
                params.put("current_workplaces", currentWorkspaces);
                //returning parameters
                return params;
            }
        };

        // Each attempt may wait 60 seconds; the default retry count and backoff multiplier control
        // how many times it is repeated.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // A new request queue is created for every save.
        RequestQueue requestQueue = Volley.newRequestQueue(TrnrServiceLocationsActivity.this);
        requestQueue.add(stringRequest);
    }
}
