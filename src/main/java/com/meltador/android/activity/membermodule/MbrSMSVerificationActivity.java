/*
 * Runs the member's mobile verification step: on opening it asks the server to text a code to the
 * stored mobile number and lets the member type that code in. requestForSMS posts the number with
 * user type MEMBER. A success reply stores the returned user id, account status and user type in
 * PrefManager and marks the app as waiting for the SMS. Any error flag, malformed reply or network
 * failure sends the member back to MbrVerifyMobileNumberActivity. A typed code is handed to
 * HttpService as the "otp" extra rather than checked here, and the back key is disabled.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.service.HttpService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;
import com.meltador.android.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which takes care of SMS verification for Members
 * once they have requested for verification
 *
 */
public class MbrSMSVerificationActivity extends AppCompatActivity {


    private static String TAG = MbrSMSVerificationActivity.class.getSimpleName();
    private EditText et_enter_otp;
    private Button btn_verify_otp;
    private TextView mobile_number;
    /**
     * Preference wrapper that onCreate sets and the SMS response handler writes to.
     */
    private PrefManager pref;
    private MaterialProgressBar progressBar;
    private ConnectionDetector cd;
    private Boolean isInternetPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_smsverification);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet Connection is not present
            // Show no internet connection Activity
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
            // The return stops onCreate here, so no views are bound and no SMS is requested when
            // offline.
            return;
        }
        progressBar = (MaterialProgressBar) findViewById(R.id.progress_bar);
        pref = new PrefManager(getApplicationContext());

        mobile_number = (TextView) findViewById(R.id.mobile_number);
        // Display only: the "+91 " prefix is added on screen, while requestForSMS sends the number
        // without it.
        mobile_number.setText("+91 " + pref.getMobileNumber().toString());

        et_enter_otp = (EditText) findViewById(R.id.et_otp);
        btn_verify_otp = (Button) findViewById(R.id.btn_verify_otp);
        btn_verify_otp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Trimmed, so a code typed with surrounding spaces is sent without them,
                        // and one made only of spaces counts as empty.
                        String otp = et_enter_otp.getText().toString().trim();

                        // Check if the user has provided OTP
                        if (!otp.isEmpty()) {
                            // Verification itself happens in HttpService, which receives the code
                            // as the "otp" extra; this screen stays open.
                            Intent grapprIntent = new Intent(getApplicationContext(), HttpService.class);
                            grapprIntent.putExtra("otp", otp);
                            startService(grapprIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enter the OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );


        // The launching intent must carry a "permissions" extra, since getStringExtra returns null
        // when it is absent. The value "denied", in any case, hides the tv_enter_otp text and the
        // view2 card and rewrites the tv_otp prompt to ask for the code received via SMS.
        if (getIntent().getStringExtra("permissions").equalsIgnoreCase("denied")) {


            ((TextView) findViewById(R.id.tv_enter_otp)).setVisibility(View.GONE);
            ((CardView) findViewById(R.id.view2)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_otp)).setText("Please enter the OTP below which you have received via SMS ");

        }

        // Runs on every creation of this activity, so each recreation requests another SMS.
        requestForSMS(pref.getMobileNumber());


    }

    /**
     * Requests the server for sending message to device
     */
    private void requestForSMS(final String mobile) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/MeltadorWebServices/request_sms.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Parsing json object response
                // response will be a json object
                try {
                    JSONObject responseObj = new JSONObject(response);

                    // "message" is read before the error flag is checked, so a reply without it
                    // goes to the catch even when error is false.
                    boolean error = responseObj.getBoolean("error");
                    String message = responseObj.getString("message");

                    // Check for error node in json
                    if (!error) {
                        // SMS requested successfully

                        // Now store the returned profile in preferences
                        JSONObject profileObj = responseObj.getJSONObject("profile");
                        // All three profile fields are read before any is stored, so a reply
                        // missing one writes nothing to preferences and takes the catch path.
                        String user_id = profileObj.getString("user_id");
                        String account_status = profileObj.getString("account_status");
                        String user_type = profileObj.getString("user_type");
                        pref.setReturnedUserType(user_type);
                        // Marks that a code is expected; the progress bar is left as it is on this
                        // path.
                        pref.setIsWaitingForSms(true);
                        pref.setAccountStatus(account_status);
                        pref.setUserId(user_id);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {
                        // Error occurred in requesting the SMS. Show the error
                        // message
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();

                        // Failure path: the member returns to the number entry screen, and this
                        // activity finishes so it leaves the back stack.
                        Intent myIntent = new Intent(MbrSMSVerificationActivity.this,
                                MbrVerifyMobileNumberActivity.class);
                        startActivity(myIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Couldn't verify your mobile number!Please Try Again.", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    Intent myIntent = new Intent(MbrSMSVerificationActivity.this,
                            MbrVerifyMobileNumberActivity.class);
                    startActivity(myIntent);
                    finish();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Couldn't verify your mobile number!Please Try Again.", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                Intent myIntent = new Intent(MbrSMSVerificationActivity.this,
                        MbrVerifyMobileNumberActivity.class);
                startActivity(myIntent);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to request SMS url
                Map<String, String> params = new HashMap<String, String>();
                // The user type is sent upper-cased as "MEMBER", together with the number passed
                // in.
                params.put("user_type", "member".toUpperCase());
                params.put("mobile", mobile);

                return params;
            }

        };
        // Each attempt waits 60 seconds. DefaultRetryPolicy adds timeout times the backoff
        // multiplier on each retry, so with Volley's defaults of one retry and multiplier 1 the
        // second attempt waits 120 seconds before the error listener runs.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        MeltadorApp.getInstance().addToRequestQueue(strReq);
    }


    /*Disabling back Button on pressing back button*/
    @Override
    public void onBackPressed() {
    }
}
