/*
 * Registers a new trainer. onCreate checks connectivity, requests the fitness category list and
 * wires up field validation and date pickers. Once the list arrives, populateFitnessCategories
 * fills the multi-select spinner and records each category id in the same order. On save, the form
 * is checked field by field. Only when every check passes are the values posted through
 * addTrainerDetailsToDb. A successful reply stores the new trainer id and account status in
 * preferences and moves on to service locations, while any failure sends the user back to the main
 * screen.
 */
package com.meltador.android.activity.trainermodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.fragments.DatePickerFragment;
import com.meltador.android.fragments.DatePickerFragmentForDOB;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.FitnessCategoryVO;
import com.meltador.android.valueObjects.TrainerVO;
import com.meltador.android.widgets.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the expertise spinner and for both date pickers, which hand their
 * chosen dates back through returnDate and returnTrainingStartDate.
 */
public class TrainerSignUpActivity extends AppCompatActivity implements MultiSelectionSpinner.OnMultipleItemsSelectedListener, DatePickerFragmentForDOB.DateListener, DatePickerFragment.DateListener {

    private static final String TAG = TrainerSignUpActivity.class.getSimpleName();
    private EditText date_of_birth, city, training_since;
    Spinner spinner_gender;
    MultiSelectionSpinner spinner_area_of_expertise;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    /**
     * Category ids in the same order as the spinner's items, so a selected spinner index is also
     * an index into this list; it is filled only by populateFitnessCategories.
     */
    private List<String> fitness_category_ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_sign_up);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // When offline, the no-internet screen is opened and this activity is finished; onResume
        // repeats the same check.
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // The category request is started before the views are wired, and its reply is handled
        // later on the main thread.
        getFitnessInterests();

        final EditText fname = (EditText) findViewById(R.id.first_name);
        fname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs only when the field loses focus. The text is trimmed first, and
                // an empty value clears the error because emptiness is reported on save.
                if (hasFocus == false) {
                    fname.setText(fname.getText().toString().trim());
                    // The regex must match the whole trimmed text: one run of letters, optionally
                    // followed by whitespace and a second run. For example "Ab Cd" passes, while
                    // "Ab Cd Ef" and "Ab-Cd" fail.
                    if (!fname.getText().toString().isEmpty() && !fname.getText().toString().matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        fname.setError("First name can contain alphabets and whitespace only!");
                    } else {
                        fname.setError(null);
                    }
                }

            }
        });

        final EditText lname = (EditText) findViewById(R.id.last_name);
        lname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {
                    lname.setText(lname.getText().toString().trim());
                    if (!lname.getText().toString().isEmpty() && !lname.getText().toString().matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                        lname.setError("Last name can contain alphabets and whitespaces only!");
                    } else {
                        lname.setError(null);
                    }
                }
            }
        });

        date_of_birth = (EditText) findViewById(R.id.date_of_birth);
        date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the date picker, so the date is normally set through
                // returnDate rather than typed.
                if (hasFocus == true)
                    showDatePickerDialog(view, "date_of_birth");
            }
        });

        training_since = (EditText) findViewById(R.id.training_since);
        training_since.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == true)
                    showDatePickerDialog(view, "training_since");
            }
        });

        // City is fixed and disabled, so the city-empty check on save cannot fail for this field.
        city = (EditText) findViewById(R.id.city);
        city.setText("Hyderabad");
        city.setEnabled(false);

        spinner_gender = (Spinner) findViewById(R.id.gender);
        ArrayAdapter<CharSequence> adapter_gender = ArrayAdapter.createFromResource(this, R.array.gender_array, android.R.layout.simple_spinner_item);
        adapter_gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gender.setPrompt("Select Gender");
        spinner_gender.setAdapter(adapter_gender);

        spinner_area_of_expertise = (MultiSelectionSpinner) findViewById(R.id.area_of_expertise);

        final EditText et_min_charges = (EditText) findViewById(R.id.et_min_charges);
        final EditText et_max_charges = (EditText) findViewById(R.id.et_max_charges);

        Button save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String first_name = fname.getText().toString();
                String last_name = lname.getText().toString();
                String dob = date_of_birth.getText().toString();
                // Reads the gender label shown by the spinner, as loaded from the gender_array
                // resource.
                String gender = spinner_gender.getSelectedItem().toString();
                List<String> area_of_expertise_id_list = new ArrayList<>();
                // Maps each selected spinner index to its category id. With ids ["3","7","9"] and
                // indices [0,2], the list becomes ["3","9"].
                for (int i : spinner_area_of_expertise.getSelectedIndices()) area_of_expertise_id_list.add(fitness_category_ids.get(i));
                // List.toString gives the bracketed, comma-separated form, for example "[3, 9]",
                // and this whole string is what gets posted.
                String area_of_expertise_ids = area_of_expertise_id_list.toString();
                String training_from = training_since.getText().toString();

                String city_name = city.getText().toString();
                String min_charges = et_min_charges.getText().toString();
                String max_charges = et_max_charges.getText().toString();

                PrefManager pref = new PrefManager(getApplicationContext());

                // The country is fixed and the mobile number comes from preferences; the object is
                // built before validation but used only if every check passes.
                TrainerVO trainerVO = new TrainerVO(first_name, last_name, dob, gender, area_of_expertise_ids, training_from, min_charges, max_charges, city_name, "India", pref.getMobileNumber());

                // This combined message appears only when all four fields are empty; otherwise the
                // checks below run in order, and only the first failing field gets focus and an
                // error.
                if (first_name.isEmpty() && last_name.isEmpty() && dob.isEmpty() && city_name.isEmpty()) {
                    fname.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please enter valid inputs!", Toast.LENGTH_LONG).show();
                } else if (first_name.isEmpty()) {
                    fname.requestFocus();
                    fname.setError("Please enter first name!");
                } else if (false == first_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                    fname.requestFocus();
                    fname.setError("First name can contain alphabets and whitespace only!");
                } else if (last_name.isEmpty()) {
                    lname.requestFocus();
                    lname.setError("Please enter last name!");
                }else if (false == last_name.matches("[ \t]*[a-zA-Z]+[ \t]*[a-zA-Z]*")) {
                    lname.requestFocus();
                    lname.setError("Last name can contain alphabets only!");
                }
                else if (dob.isEmpty()) {
                    date_of_birth.requestFocus();
                    date_of_birth.setError("Please select Date of birth!");
                }  else if(area_of_expertise_id_list.isEmpty()) {
                    spinner_area_of_expertise.requestFocus();
                }
                else if (training_from.isEmpty()) {
                    training_since.requestFocus();
                    training_since.setError("Please select Training Start Date!");
                }
                else if (city_name.isEmpty()) {
                    city.requestFocus();
                    city.setError("Please enter city!");
                }else if (min_charges.isEmpty()) {
                    et_min_charges.requestFocus();
                    et_min_charges.setError("Please enter minimum fee!");
                }else if (max_charges.isEmpty()) {
                    et_max_charges.requestFocus();
                    et_max_charges.setError("Please enter maximum fee!");
                }
                else{
                    addTrainerDetailsToDb(trainerVO);
                }
            }
        });

    }

    /**
     * Every menu item, including up, goes back to mobile-number verification without finishing
     * this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, TrnrVerifyMobileNumberActivity.class);
        startActivity(intent);
        return true;
    }


    /**
     * Chooses the date-of-birth picker or the general date picker by key, ignoring case. Both are
     * shown under the same fragment tag, and any other key does nothing.
     */
    private void showDatePickerDialog(View v, String datePickerFor) {
        DialogFragment newFragment;
        if (datePickerFor.equalsIgnoreCase("date_of_birth")) {
            newFragment = new DatePickerFragmentForDOB();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        } else if (datePickerFor.equalsIgnoreCase("training_since")) {
            newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    /**
     * Public entry points with a View parameter, the form used for click handlers declared in a
     * layout.
     */
    public void showDatePickerDialogDob(View v) {
        showDatePickerDialog(v, "date_of_birth");
    }

    public void showDatePickerDialogTS(View v) {
        showDatePickerDialog(v, "training_since");
    }

    /**
     * Checks connectivity again on every resume, not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only the string callback is acted on; it shows the chosen labels in a toast.
     */
    @Override
    public void selectedIndices(List<Integer> indices) {
    }

    @Override
    public void selectedStrings(List<String> strings) {
        Toast.makeText(this, strings.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the date-of-birth picker with its formatted date.
     */
    @Override
    public void returnDate(String date) {
        date_of_birth.setText(date);
    }

    /**
     * Called by the training-start picker.
     */
    @Override
    public void returnTrainingStartDate(String date) {
        training_since.setText(date);
    }

    /**
     * Posts the trainer's details while a non-cancelable progress dialog is shown; every reply
     * path dismisses that dialog before acting on the result.
     */
    public void addTrainerDetailsToDb(final TrainerVO trainerVO) {
        final ProgressDialog loading = ProgressDialog.show(this, "Registering your details...", "Please wait...", false, false);
        String URL = "https://backend.example/MeltadorWebServices/add_new_trainer.php";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // The reply must hold an "error" boolean and a "message"; a missing
                            // key throws and leads to the catch branch below.
                            boolean error = jsonObj.getBoolean("error");
                            String message = jsonObj.getString("message");

                            if (false == error) {
                                JSONObject jsonObj1 = jsonObj.getJSONObject("profile");
                                String trainer_id = jsonObj1.getString("trainer_id");
                                // trainer_id is read from the nested "profile" object, but
                                // account_status is read from the top level of the reply.
                                String account_status = jsonObj.getString("account_status");
                                PrefManager pref = new PrefManager(getApplicationContext());
                                // These stored values are what later screens read, for example
                                // trainer_id as the user id sent by the member profile request.
                                pref.setUserId(trainer_id);
                                pref.setAccountStatus(account_status);

                                // Registration continues with service locations, and finish keeps
                                // the sign-up form from being returned to.
                                Intent intent = new Intent(TrainerSignUpActivity.this, TrnrServiceLocationsActivity.class);
                                startActivity(intent);
                                finish();

                                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                            } else {
                                // A server-reported error, a malformed reply and a network failure
                                // all lead back to the main screen with a toast.
                                Intent intent = new Intent(TrainerSignUpActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                                Toast.makeText(getApplicationContext(), "Sorry! We couldn't save your details.Please try again!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent(TrainerSignUpActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                            Toast.makeText(getApplicationContext(), "Sorry! We couldn't register your details.Please try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Intent intent = new Intent(TrainerSignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                        Toast.makeText(getApplicationContext(), "Sorry! We couldn't register your details.Please try again!", Toast.LENGTH_LONG).show();
                    }
                }) {

            // Builds the form fields from the TrainerVO that passed validation.
            @Override
            protected Map<String, String> getParams() {
                // Parameters posted to the URL
                Map<String, String> params = new HashMap<String,
                        String>();
                List<String> area_of_expertise_list = new ArrayList<String>();
                params.put("first_name", trainerVO.getFirst_name());
                params.put("last_name", trainerVO.getLast_name());
                params.put("dob", trainerVO.getDob());
                params.put("gender", trainerVO.getGender());
                params.put("city_name", trainerVO.getCity_name());
                params.put("area_of_expertise_ids", trainerVO.getArea_of_expertise_ids());
                params.put("mobile_number", trainerVO.getMobile_number());
                params.put("country", trainerVO.getCountry());
                params.put("min_charges", trainerVO.getMin_charges());
                params.put("max_charges", trainerVO.getMax_charges());

                params.put("training_since", trainerVO.getTraining_since());
                PrefManager pref = new PrefManager(getApplicationContext());
                // A missing Firebase token is sent as the literal text "null", so the field is
                // always present.
                params.put("firebase_token", (pref.getKeyFirebaseToken()==null)?"null":pref.getKeyFirebaseToken());

                return params;
            }
        };

        // Sets the initial timeout to 60 seconds while keeping Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Starts the verification screen without calling super, so this activity is not finished and
     * stays underneath it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, TrnrVerifyMobileNumberActivity.class);
        startActivity(intent);

    }

    /**
     * Fetches the category list for the expertise spinner; a failure leaves the spinner empty and
     * shows a toast.
     */
    private void getFitnessInterests() {

        String JSON_URL = "https://backend.example/MeltadorWebServices/get_fitness_categories_list.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        populateFitnessCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrainerSignUpActivity.this, "Currently unable to load fitness categories! Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }) {


            // Returning null parameters means Volley sends this POST with no form body.
            @Override
            protected Map<String, String> getParams() {
                return null;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    /**
     * Fills the spinner labels and fitness_category_ids from the same loop, keeping the two lists
     * aligned by index. Any parse error is caught silently, which can leave the lists partly
     * filled.
     */
    private void populateFitnessCategories(String jsonResponse) {

        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            JSONArray fitness_categories = jsonObj.getJSONArray("fitness_categories");
            JSONObject fitness_category;

            List<String> fitness_category_types = new ArrayList<>();

            ArrayList<FitnessCategoryVO> fitness_categoryVOs = new ArrayList<>();

            for (int i = 0, size = fitness_categories.length(); i < size; i++) {
                fitness_category = fitness_categories.getJSONObject(i);

                // The FitnessCategoryVO list is built alongside the two lists but is not used
                // after the loop.
                fitness_categoryVOs.add(new FitnessCategoryVO(fitness_category.getString("fitness_category_id"),fitness_category.getString("fitness_category_type")));
                fitness_category_types.add(fitness_category.getString("fitness_category_type"));
                fitness_category_ids.add(fitness_category.getString("fitness_category_id"));
            }

            // The listener is set only after the items are loaded, so selection callbacks come
            // from a filled list.
            spinner_area_of_expertise.setItems(fitness_category_types);
            spinner_area_of_expertise.setListener(this);


        } catch (Exception e) {
        }
    }

}
