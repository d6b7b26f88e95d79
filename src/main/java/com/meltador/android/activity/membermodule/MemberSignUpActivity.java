/*
 * Runs the member sign-up form and sends the completed form to the server as a new member. Names,
 * username, gender, date of birth (from a date-picker fragment) and a fitness category (loaded
 * from the server into a spinner) are collected. Location either comes from typed city and area,
 * geocoded on save, or from the device's last known location via the Play Services location client
 * after a runtime permission grant. The enabled state of the city and area fields records which
 * source was used: displayLocation disables the fields it fills and stores coordinates in
 * PrefManager, and the save handler then reads them back instead of geocoding. On Save the checks
 * run in a fixed order, the first failure wins, and only a fully valid form reaches
 * addMemberDetailsToDb. Success stores the member id and opens the member home screen; any failure
 * returns to MainActivity.
 */
package com.meltador.android.activity.membermodule;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.fragments.DatePickerFragmentForDOB;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PermissionUtil;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.FitnessCategoryVO;
import com.meltador.android.valueObjects.MemberVO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the listener for the gender spinner, the date picker's result, the
 * current-location switch, the Google API client's connection events and location updates, so each
 * callback below is reached through `this`.
 */
public class MemberSignUpActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener,
        DatePickerFragmentForDOB.DateListener,
        CompoundButton.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = MemberSignUpActivity.class.getSimpleName();

    /**
     * Root view used as the anchor for the Snackbars in onRequestPermissionsResult; it is looked
     * up in onCreate after the content view is set.
     */
    private View mLayout;

    // ================= Location related ======================
    private Location mLastLocation;
    /**
     * Used only in displayLocation, to check whether the GPS provider is switched on when no last
     * location is known.
     */
    private LocationManager manager;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Both the detector and the flag are rebuilt in onCreate and again in every onResume, so
     * connectivity is rechecked each time the screen returns to the front.
     */
    private ConnectionDetector cd;
    private Boolean isInternetPresent;

    /**
     * Until populateFitnessCategories sets its adapter, this spinner has no items and reports a
     * selected position below zero, which the save handler maps to category id 0.
     */
    private Spinner fitness_training_interest;
    private List<String> fitness_category_ids = new ArrayList<>(); // the server's ids, in the spinner's order

    private EditText area;
    private EditText city;
    private EditText username;

    /**
     * Filled only through returnDate, from the date-picker fragment; the keyboard is suppressed
     * for this field.
     */
    private EditText date_of_birth;

    /**
     * Turning this on starts the permission and location flow; turning it off makes city and area
     * editable again.
     */
    private SwitchCompat use_current_location_switch;

    // ================ Asking permissions ================
    /**
     * Id to identify a location permission request.
     */
    private final int REQUEST_LOCATION = 1;
    /**
     * Both location permissions are asked for together under REQUEST_LOCATION, and
     * onRequestPermissionsResult matches on that code.
     */
    private final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Set-up order matters here: the content view must exist before any findViewById, the category
     * request starts early so the spinner can be filled before the user reaches Save, and the
     * location client is built only when Play Services is usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_up);

        // ===========================================
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow; a tap on it reaches onOptionsItemSelected, which opens the
        // mobile-number verification screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // ===========================================

        // ==================================================
        // Check if Internet present
        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();
        // finish() only marks the activity to close, so the rest of onCreate still runs and all
        // views and listeners below are still set up.
        if (!isInternetPresent) {
            Intent intent = new Intent(MemberSignUpActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        // ==================================================

        mLayout = findViewById(R.id.main_layout);


        // Volley delivers the response on the main thread, which is busy until onCreate returns,
        // so fitness_training_interest is already assigned by the time populateFitnessCategories
        // runs.
        getFitnessInterests();


        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );

        // When Play Services is missing, mGoogleApiClient stays null; onStart, onStop and
        // displayLocation all check for null before using it.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        // =============================

        // ====================== First Name =========================
        final EditText fname = (EditText) findViewById(R.id.first_name);

        // On losing focus the first name is trimmed and then matched. An empty value is accepted
        // here and only rejected on Save. Example: "Mary Ann" passes as one letter run, one gap
        // and a second letter run, while "Mary Ann Lee" fails because the pattern allows only one
        // gap.
        fname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    fname.setText(fname.getText().toString().trim());
                    if (!fname.getText().toString().isEmpty()
                            && !fname.getText().toString().matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        fname.setError("First name can contain alphabets and whitespace only!");
                    }
                    else {
                        fname.setError(null);
                    }
                }
            }
        });

        // ====================== Last Name =========================
        final EditText lname = (EditText) findViewById(R.id.last_name);
        // Same trim-and-match rule as the first name: at most two letter runs separated by one
        // stretch of spaces or tabs, and an empty value is left for Save to report.
        lname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    lname.setText(lname.getText().toString().trim());
                    if (!lname.getText().toString().isEmpty()
                            && !lname.getText().toString().matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        lname.setError("Last name can contain alphabets and whitespaces only!");
                    }
                    else {
                        lname.setError(null);
                    }
                }
            }
        });

        this.date_of_birth = (EditText) findViewById(R.id.date_of_birth);
        // TYPE_NULL keeps the soft keyboard from opening, so the only way to fill this field is
        // the picker.
        this.date_of_birth.setInputType(InputType.TYPE_NULL);
        this.date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // The picker opens when the field gains focus; it fills the field later through
                // returnDate.
                if (focus) {
                    date_of_birth.setInputType(InputType.TYPE_NULL);
                    showDatePickerDialog(view);
                }
            }
        });


        this.city = (EditText) findViewById(R.id.city);
        this.area = (EditText) findViewById(R.id.area);


        this.username = (EditText) findViewById(R.id.username);
        // Validates the username and checks its availability when the field loses focus
        this.username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Trims the username, then checks its format. Example: "john12doe" matches
                // letters, digits, letters, but "john12doe3" fails because digits may appear in
                // only one run. A blank or well-formed name goes on to the server availability
                // check.
                if (!focus) {
                    username.setText(username.getText().toString().trim());
                    if (!username.getText().toString().isEmpty()
                            && !username.getText().toString().matches("[ \t]*[a-zA-Z]+[0-9]*[a-zA-Z]*[ \t]*")) {
                        username.setError("Username should begin with alphabets and can contain alphabets and numbers only!");
                    }
                    else {
                        checkUsernameAvailability();
                    }
                }
            }
        });


        // ============== Gender Spinner=====================
        final Spinner gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
        // Selecting a gender triggers onItemSelected, which shows the women-groups switch only for
        // "Female".
        gender_spinner.setOnItemSelectedListener(this);

        // The gender choices come from the gender_array resource, so this spinner always has items
        // and getSelectedItem on Save has a value.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        gender_spinner.setPrompt("Select Gender");
        gender_spinner.setAdapter(adapter);
        // ============================

        use_current_location_switch = (SwitchCompat) findViewById(R.id.use_current_location_switch);
        // The activity's onCheckedChanged handles this switch by comparing the view id.
        use_current_location_switch.setOnCheckedChangeListener(this);

        // ============== Fitness Training Interest Spinner =====================
        fitness_training_interest = (Spinner) findViewById(R.id.fitness_training_interest_spinner);

        fitness_training_interest.setPrompt("Select Fitness Training Interest");
        // ======================================================================

        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        Button save = (Button) findViewById(R.id.save_button);
        // Save runs a chain of checks in which the first failing one sets an error or shows a
        // toast and stops. Only when every check passes is the member posted, either straight away
        // or after the address confirmation dialog.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ================================================================= Validating Details ========================================================================
                username.clearFocus();

                // Any username error blocks saving: a bad format, "Username already taken!", or a
                // failed availability request.
                if (username.getError() != null) {
                    username.requestFocus();
                }
                else {
                    String first_name = fname.getText().toString();
                    String last_name = lname.getText().toString();
                    String dob = date_of_birth.getText().toString();
                    String area_name = area.getText().toString();
                    String city_name = city.getText().toString();
                    String user_name = username.getText().toString();

                    // The gender spinner always has an adapter, so the selected item is never
                    // absent here.
                    String gender = gender_spinner.getSelectedItem().toString();

                    String health_concerns = ((EditText) findViewById(R.id.health_concerns)).getText().toString();

                    SwitchCompat pwogSwitch = (SwitchCompat) findViewById(R.id.prefer_women_groups_switch);
                    // The switch is read even when it is hidden for a non-female gender; it keeps
                    // whatever checked state it last had.
                    Boolean pwog = pwogSwitch.isChecked();

                    int position = fitness_training_interest.getSelectedItemPosition();
                    // Spinner positions line up with fitness_category_ids. Example: with ids
                    // ["4","7","9"] and position 2 selected, the id is 9.
                    int fitness_interest_id = (position < 0) ? 0 : Integer.parseInt(fitness_category_ids.get(position)); // 0 while no category is loaded

                    // The mobile number passed into MemberVO comes from PrefManager, not from this
                    // form.
                    PrefManager pref = new PrefManager(getApplicationContext());

                    final MemberVO memberVO = new MemberVO(first_name, last_name, dob, gender, pwog, city_name, area_name, health_concerns, fitness_interest_id, user_name, pref.getMobileNumber());

                    Context context = getApplicationContext();

                    // Only the six text fields are tested here; if all are empty, a single toast
                    // replaces the per-field errors.
                    if (first_name.isEmpty() && last_name.isEmpty() && dob.isEmpty() && area_name.isEmpty()
                            && city_name.isEmpty() && user_name.isEmpty()) {
                        fname.requestFocus();
                        Toast.makeText(context, "Please enter valid inputs!", Toast.LENGTH_LONG).show();
                    }
                    else if (first_name.isEmpty()) {
                        fname.requestFocus();
                        fname.setError("Please enter first name!");
                    }
                    else if (!first_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        fname.requestFocus();
                        fname.setError("First name can contain alphabets and whitespace only!");
                    }
                    else if (last_name.isEmpty()) {
                        lname.requestFocus();
                        lname.setError("Please enter last name!");
                    }
                    else if (!last_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        lname.requestFocus();
                        lname.setError("Last name can contain alphabets only!");
                    }
                    else if (dob.isEmpty()) {
                        date_of_birth.requestFocus();
                        date_of_birth.setError("Please enter Date of birth!");
                    }
                    else if (fitness_interest_id == 0) {
                        Toast.makeText(context, "Currently unable to load fitness categories! Please try again later.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // =================== Field where user is expected to put current location's data =======================
                        Address usersCurrentLocation = new Address(Locale.getDefault());
                        List<Address> addresses = null;

                        // Both fields are disabled only after displayLocation filled them from the
                        // device location. In that case the coordinates it stored in PrefManager
                        // are used and no geocoding happens. If only one field was filled and
                        // disabled, control goes to the typed-address branch instead.
                        if (area.isEnabled() == false && city.isEnabled() == false) {
                            if (user_name.isEmpty()) {
                                username.requestFocus();
                                username.setError("Please enter Username!");
                            }
                            else if (!user_name.matches("[a-zA-Z0-9]+")) {
                                username.requestFocus();
                                username.setError("Username can contain alphabets and numbers only!");
                            }
                            else{
                                // MemberVO's country is not set in this branch, so the request
                                // later sends the "INDIA" default for it.
                                memberVO.setLatitude(pref.getUserLatitude());
                                memberVO.setLogitude(pref.getUserLongitude());

                                addMemberDetailsToDb(memberVO);
                            }
                        }
                        else {
                            if (city_name.isEmpty()) {
                                city.requestFocus();
                                Toast.makeText(context, "Please enter City!", Toast.LENGTH_LONG).show();
                            } else if (area_name.isEmpty()) {
                                area.requestFocus();
                                Toast.makeText(context, "Please enter Area!", Toast.LENGTH_LONG).show();
                            } else if (user_name.isEmpty()) {
                                username.requestFocus();
                                username.setError("Please enter Username!");
                            }
                            else if (!user_name.matches("[ \t]*[a-zA-Z]+[0-9]*[a-zA-Z]*[ \t]*")) {
                                username.requestFocus();
                                username.setError("Username should begin with alphabets and can contain alphabets and numbers only!");
                            }
                            else {
                                // Area and city are joined with a comma as one geocoder query; for
                                // example area "Kothrud" and city "Pune" become "Kothrud,Pune".
                                String inputAddress = area_name + "," + city_name;
                                try {
                                    // At most one result is asked for; an IOException leaves
                                    // addresses null, which leads to the invalid-location alert
                                    // below.
                                    addresses = geocoder.getFromLocationName(inputAddress, 1);
                                } catch (IOException ex) {
                                }

                                // The first match supplies the coordinates and country, with
                                // "INDIA" used when the geocoder gives no country name.
                                // PrefManager is updated before the user confirms, so pressing
                                // Cancel in the dialog still leaves the new location stored.
                                if (addresses != null && addresses.size() != 0) {
                                    usersCurrentLocation = addresses.get(0);

                                    pref.setUserLocation(Double.toString(usersCurrentLocation.getLatitude()), Double.toString(usersCurrentLocation.getLongitude()),
                                            (usersCurrentLocation.getCountryName()==null)?"INDIA":usersCurrentLocation.getCountryName());


                                    memberVO.setLatitude(Double.toString(usersCurrentLocation.getLatitude()));
                                    memberVO.setLogitude(Double.toString(usersCurrentLocation.getLongitude()));
                                    memberVO.setCountry((usersCurrentLocation.getCountryName()==null)?"INDIA":usersCurrentLocation.getCountryName());
                                    // The member is submitted only if the user presses Ok in this
                                    // confirmation dialog.
                                    showAddress(usersCurrentLocation,memberVO);
                                }
                                else {
                                    showInvalidLocationAlert();
                                }
                            }
                        }
                    }
                }
            }
        });


    }


    // ============= Check if username is available =========
    private void checkUsernameAvailability() {
        // Posts the username as the form field user_name. Volley calls getParams when it builds
        // the request body, so the field's text at that moment is what gets sent.
        String JSON_URL = "https://api.signup-service.example/MeltadorWebServices/check_username_availability.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is trimmed and compared case-insensitively with "unavailable";
                        // any other reply, including an empty one, clears the username error.
                        if (response.trim().equalsIgnoreCase("unavailable")) {
                            username.setError("Username already taken!");
                        }
                        else {
                            username.setError(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request also sets an error, so Save stays blocked until a later
                        // check succeeds.
                        username.setError("Service Unavailable! Failed to check. ");
                    }
                }){
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username.getText().toString());
                return params;
            }
        };

        // A new request queue is created for each availability check.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    // ================ Handle spinner ======================
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // If the current gender selected is female
        if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Female")) {
            (findViewById(R.id.prefer_women_groups_switch)).setVisibility(View.VISIBLE);
        } else {
            (findViewById(R.id.prefer_women_groups_switch)).setVisibility(View.GONE);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }
    // =======================================================

    // ================== OnFocusChangeListener for Date picker =====================
    public void showDatePickerDialog(View v) {
        // DatePickerFragmentForDOB reports the chosen date back through the DateListener method
        // returnDate.
        DialogFragment newFragment = new DatePickerFragmentForDOB();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void returnDate(String date) {
        // The date string is stored exactly as the fragment formats it, and that same string is
        // later sent as dob.
        date_of_birth.setText(date);
    }

    // ============== onCheckedChangeListener for location toggle switch ===========
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The listener is keyed by view id, and only the current-location switch is handled.
        switch(compoundButton.getId()){
            case R.id.use_current_location_switch:{
                if (isChecked) {
                            // City and area stay editable until displayLocation actually fills
                            // them; the switch being on does not by itself disable them.
                            requestLocationPermission();
                }
                else {
                    city.setEnabled(true);
                    area.setEnabled(true);

                    city.setTextColor(Color.BLACK);
                    area.setTextColor(Color.BLACK);
                }

                break;
            }
        }
    }

    // ==================== Location Settings -- Permission ===========================
    private void requestLocationPermission(){
        // When PermissionUtil.requestLocationPermission returns true, an explanation dialog comes
        // before the system prompt; otherwise the system prompt is shown at once.
        if (PermissionUtil.requestLocationPermission(this)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MemberSignUpActivity.this);
            alertDialog.setTitle("Location Permissions");
            alertDialog.setMessage("MeltaDor can use your current location only if you grant permission.");
            alertDialog.setNegativeButton("NOT NOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            city.setEnabled(true);
                            area.setEnabled(true);

                            city.setTextColor(Color.BLACK);
                            area.setTextColor(Color.BLACK);

                            // Unchecking the switch also fires onCheckedChanged with false, which
                            // sets the same fields editable and black again.
                            use_current_location_switch.setChecked(false);
                        }
                    });
            alertDialog.setPositiveButton("CONTINUE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Request the permission. The result will be received in onRequestPermissionResult().
                            ActivityCompat.requestPermissions(MemberSignUpActivity.this,
                                    PERMISSIONS_LOCATION,
                                    REQUEST_LOCATION);
                        }
                    });
            alertDialog.show();
        }
        else {
            // Location permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only this screen's location request code is handled here; any other code is passed on to
        // the superclass.
        if (requestCode == REQUEST_LOCATION){
            // On a grant, displayLocation reads the last known location right away; on a denial,
            // the fields are reopened and the switch is turned off.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Location permissions have been granted
                Snackbar.make(mLayout, "Location permissions have been granted.",
                        Snackbar.LENGTH_LONG)
                        .show();
                displayLocation();
            } else {
                Snackbar.make(mLayout, "Location permissions were not granted.", Snackbar.LENGTH_LONG).show();

                city.setEnabled(true);
                area.setEnabled(true);

                city.setTextColor(Color.BLACK);
                area.setTextColor(Color.BLACK);

                // Turning the switch off here fires onCheckedChanged(false) as well.
                use_current_location_switch.setChecked(false);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // =========================================================================


    // ======================= Location related ===================================

    private boolean checkPlayServices() {
        // Returns true only when Play Services reports SUCCESS. A resolvable problem shows the
        // platform's fix-it dialog, and any other problem shows a toast and closes the screen.
        // Because onResume also calls this, a resolvable problem brings the dialog back on each
        // resume.
        boolean flag = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "This device doesn't not support Google Play Services.", Toast.LENGTH_LONG).show();
                finish();
            }
            flag = false;
        }
        return flag;
    }

    // ***************************************
    protected synchronized void buildGoogleApiClient() {
        // The client is connected in onStart and disconnected in onStop, and the activity receives
        // its connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    // ***************************************

    private void displayLocation() {
        // Either fine or coarse permission is enough to read the last location.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED ){
            // The last location is refreshed only while the client is connected; otherwise
            // mLastLocation keeps the value set earlier by onConnected or onLocationChanged,
            // possibly null.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }

            // A null location means no fix is known yet, which leads to the switch being reset and
            // the GPS check below.
            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();

                // Default country when reverse geocoding fails or gives no country name.
                String country = "INDIA";

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    // Reverse geocoding asks for at most one address for the coordinates.
                    List<Address> addresses = geocoder.getFromLocation(
                            latitude, longitude, 1);

                    if (addresses.size() > 0) {
                        Address usersCurrentLocation = addresses.get(0);


                        country = (usersCurrentLocation.getCountryName()==null)?"INDIA":usersCurrentLocation.getCountryName();

                        // A non-empty locality becomes the city and the field is locked and
                        // greyed. The save handler treats a disabled city and area as "use stored
                        // coordinates", so both must be filled here for that path to apply.
                        if (usersCurrentLocation.getLocality() != null && !usersCurrentLocation.getLocality().isEmpty()) {
                            city.setText(usersCurrentLocation.getLocality());
                            city.setEnabled(false);
                            city.setTextColor(Color.GRAY);
                        } else {
                            Toast.makeText(getApplicationContext(), "City is returned empty for current location", Toast.LENGTH_LONG).show();
                        }

                        // The sub-locality fills the area field under the same rule; when it is
                        // empty, the area stays editable and Save falls back to geocoding the
                        // typed text.
                        if (usersCurrentLocation.getSubLocality() != null && !usersCurrentLocation.getSubLocality().isEmpty()) {
                            area.setText(usersCurrentLocation.getSubLocality());
                            area.setEnabled(false);
                            area.setTextColor(Color.GRAY);
                        } else {
                            Toast.makeText(getApplicationContext(), "Area is returned empty for current location", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (IOException ex) {
                }

                // The coordinates and country are stored even if geocoding threw or found nothing;
                // the save handler reads them back when both fields are disabled.
                PrefManager prefManager = new PrefManager(getApplicationContext());
                prefManager.setUserLocation(Double.toString(latitude), Double.toString(longitude),country);

                // Shows the raw coordinates, for example "18.52, 73.85".
                Toast.makeText(getApplicationContext(), latitude + ", " + longitude, Toast.LENGTH_LONG).show();

            } else {
                // The switch was on, so toggle turns it off and onCheckedChanged(false) makes the
                // fields editable again.
                use_current_location_switch.toggle();

                // Check if GPS is available
                if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                    showSettingsAlert();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Couldn't get the location. Please try again later!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // ***************************************
    @Override
    public void onConnected(Bundle bundle) {
        // Caches the last location as soon as the client connects, but only if permission was
        // already granted, so a later displayLocation call may find a value even before its own
        // refresh.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED ){
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    } // **********************************

    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension, the client is asked to connect again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest fix for displayLocation to use.
        mLastLocation = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() { // **********************************
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() { // **********************************
        // Internet and Play Services are checked again on every return to the front, for example
        // after coming back from the system settings screen.
        super.onResume();

        // ==================================================
        // Check if Internet present
        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent intent = new Intent(MemberSignUpActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        // ==================================================

        checkPlayServices();
    }

    @Override
    protected void onStop() { // **********************************
        // Disconnects only a client that exists and is connected, so onStop is a no-op when Play
        // Services was unavailable.
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }


    // ====================== Menu Item callbacks =======================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the Up arrow, opens the mobile-number verification screen and
        // is reported as handled; this activity is not finished.
        Intent intent = new Intent(MemberSignUpActivity.this, MbrVerifyMobileNumberActivity.class);
        startActivity(intent);

        return true;
    }


    // ============================== Settings Alert =============================
    public void showSettingsAlert(){
        // Offers the system location-source settings; by this point the switch has already been
        // turned off, so the user has to turn it on again after enabling GPS.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MemberSignUpActivity.this);

        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    // =================== Invalid Location Alert =====================
    public void showInvalidLocationAlert(){
        // Shown when geocoding the typed area and city failed or returned no match; nothing is
        // submitted.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MemberSignUpActivity.this);

        alertDialog.setTitle("Invalid Address");
        alertDialog.setMessage("Please provide correct address");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    // =========================== Show full address =======================
    public void showAddress(final Address address, final MemberVO memberVO){
        // Builds the confirmation text from the parts that are not null. Example: no sub-locality,
        // locality "Pune", country "India" gives "Address You Entered Corresponds to: \nPune,\n
        // India \n Do you wish to continue?".
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MemberSignUpActivity.this);

        alertDialog.setMessage("Address You Entered Corresponds to: \n" +
                ((address.getSubLocality()==null)?"":address.getSubLocality()+", \n") +
                ((address.getLocality()==null)?"":address.getLocality()+",\n ") +
                ((address.getCountryName()==null)?"":address.getCountryName()) + " \n Do you wish to continue?"
        );

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
                // Ok submits the MemberVO built on Save, with the geocoded coordinates and country
                // already set on it.
                addMemberDetailsToDb(memberVO);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    // =========== Register the member on the server ===========
    public void addMemberDetailsToDb(final MemberVO memberVO){
        // The progress dialog is not cancelable, so the user cannot leave it; both the response
        // and the error listener dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this,"Registering your details...","Please wait...",false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.signup-service.example/MeltadorWebServices/add_new_member.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();

                        try {
                            //converting response to json object
                            JSONObject responseObj = new JSONObject(response);

                            //if no error in response
                            Boolean error = responseObj.getBoolean("error");
                            String message = responseObj.getString("message");

                            // On success the member id and an "active" account status are stored
                            // in PrefManager, then the home screen opens and this screen closes.
                            if (!error) {
                                String member_id = responseObj.getJSONObject("profile").getString("member_id"); // Retrieve member_id

                                PrefManager pref = new PrefManager(getApplicationContext());
                                pref.setUserId(member_id);
                                pref.setAccountStatus("active");

                                Intent intent = new Intent(MemberSignUpActivity.this, MbrHomeScreenActivity.class);
                                startActivity(intent);
                                finish();

                                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();

                            }
                            else {
                                // A server-reported error sends the user back to MainActivity.
                                Intent intent = new Intent(MemberSignUpActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                Toast.makeText(getApplicationContext(), "Sorry! We couldn't save your details.Please try again!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any failure to parse the reply, such as non-JSON text or a missing
                            // key, also goes back to MainActivity.
                            Intent intent = new Intent(MemberSignUpActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(), "Sorry! We couldn't register your details.Please try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or a timeout after Volley's retries ends the same way as
                        // a failed reply.
                        loading.dismiss();
                        Intent intent = new Intent(MemberSignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(), "Sorry! We couldn't register your details.Please try again!", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("first_name", memberVO.getFirst_name());
                params.put("last_name", memberVO.getLast_name());
                params.put("dob", memberVO.getDob());
                params.put("gender", memberVO.getGender());
                // The Boolean is sent as the text "true" or "false".
                params.put("pwog", memberVO.getPwog().toString());
                params.put("city_name", memberVO.getCity_name());
                params.put("area_name", memberVO.getArea_name());
                params.put("health_concerns", memberVO.getHealth_concerns());
                params.put("fitness_interest_id", Integer.toString(memberVO.getFitness_interest_id()));
                params.put("user_name", memberVO.getUser_name());
                params.put("mobile_number", memberVO.getMobile_number());
                params.put("latitude", memberVO.getLatitude());
                params.put("longitude", memberVO.getLogitude());
                // The country is null when the coordinates came from PrefManager, because that
                // branch does not set it, so "INDIA" is sent instead.
                params.put("country", (memberVO.getCountry() == null)?"INDIA":memberVO.getCountry());

                PrefManager pref = new PrefManager(getApplicationContext());
                // A missing token is sent as the literal text "null" rather than being left out.
                params.put("firebase_token", (pref.getKeyFirebaseToken()==null)?"null":pref.getKeyFirebaseToken());

                return params;
            }
        };

        // Each attempt starts with a 60000 ms timeout, with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy); // we've set the policy to our request object

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    // Back goes to the mobile number verification screen
    @Override
    public void onBackPressed() {
        // super is not called, so this activity stays on the back stack under the verification
        // screen it opens.
        Intent intent = new Intent(MemberSignUpActivity.this, MbrVerifyMobileNumberActivity.class);
        startActivity(intent);
    }

    // ============= Load fitness categories into the spinner ===========
    private void getFitnessInterests() {
        // The request has no form fields; getParams returning null makes Volley send an empty
        // body.
        String JSON_URL = "https://api.signup-service.example/MeltadorWebServices/get_fitness_categories_list.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success, the spinner and the id list are filled from the reply.
                        populateFitnessCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the spinner stays empty, so Save later reports that the
                        // categories could not be loaded.
                        Toast.makeText( MemberSignUpActivity.this,"Currently unable to load fitness categories! Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams() {
                return null;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a "fitness_categories" array of objects with "fitness_category_id" and
     * "fitness_category_type". Ids and labels are appended in the same loop, so spinner position i
     * matches fitness_category_ids entry i. Example:
     * [{"fitness_category_id":"3","fitness_category_type":"Yoga"}] shows "Yoga" at position 0, and
     * Save sends 3.
     */
    private void populateFitnessCategories(String jsonResponse) {
        try {
            JSONObject jObj = new JSONObject(jsonResponse);
            JSONArray fitness_categories = jObj.getJSONArray("fitness_categories");

            List<String> fitness_category_types = new ArrayList<>();
            ArrayList<FitnessCategoryVO> fitness_categoryVOs = new ArrayList<>();

            int size = fitness_categories.length();
            for (int i=0; i<size; i++) {
                JSONObject fitness_category = fitness_categories.getJSONObject(i);
                FitnessCategoryVO fitness_categoryVO = new FitnessCategoryVO(fitness_category.getString("fitness_category_id"), fitness_category.getString("fitness_category_type"));
                fitness_categoryVOs.add(fitness_categoryVO);
                // This is the field list the save handler reads by spinner position.
                fitness_category_ids.add(fitness_category.getString("fitness_category_id"));
                fitness_category_types.add(fitness_category.getString("fitness_category_type"));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    fitness_category_types);

            // Specify the layout to use when the list of choices appears
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner
            fitness_training_interest.setAdapter(spinnerAdapter);

        }
        catch (Exception ex) {
        }
    }
}
