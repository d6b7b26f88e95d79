/*
 * Handles the trainer's one-time-password step. When online, onCreate shows the stored mobile
 * number and requests an SMS for it from the server. On success, the returned user id, user type
 * and account status are stored through PrefManager, along with a waiting-for-SMS flag. A typed
 * code is handed to HttpService through the otp extra. Any failure of the SMS request sends the
 * user to TrnrVerifyMobileNumberActivity. The permissions intent extra decides whether two views
 * are hidden and the prompt reworded.
 */
package com.meltador.android.activity.trainermodule;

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

public class TrnrSMSVerificationActivity extends AppCompatActivity
{
    private Button btn_verify_otp;
    private EditText et_enter_otp;
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private MaterialProgressBar progressBar;

    /**
     * Created in onCreate and used again by the request's response handler to store the returned
     * profile.
     */
    private PrefManager pref;
    private static String TAG = TrnrSMSVerificationActivity.class.getSimpleName();

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_trnr_smsverification );

        cd = new ConnectionDetector(getApplicationContext());

        // Checking for internet connection
        isInternetPresent = cd.isConnectingToInternet();


        // Returning right after finish skips the rest of setup, including the SMS request, when
        // offline.
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this,NoInternetActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        progressBar = (MaterialProgressBar) findViewById(R.id.progress_bar);

        pref = new PrefManager(getApplicationContext());

        final TextView mobile_number = (TextView) findViewById(R.id.mobile_number);

        // The stored number is shown with a fixed prefix; requestForSMS sends the same stored
        // number, without the prefix.
        mobile_number.setText("+91 "+ pref.getMobileNumber());
        et_enter_otp = (EditText)findViewById(R.id.et_otp);

        btn_verify_otp = (Button)findViewById(R.id.btn_verify_otp);

        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace is trimmed, so a code made only of spaces counts as empty and shows
                // the toast instead.
                String otp = et_enter_otp.getText().toString().trim();

                if(!otp.isEmpty())
                {
                    // Verification itself happens in HttpService; this screen only passes the code
                    // along and shows no result.
                    Intent grapprIntent = new Intent(getApplicationContext(), HttpService.class);
                    grapprIntent.putExtra("otp",otp);
                    startService(grapprIntent);

                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please enter the OTP",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The launching intent must carry a permissions extra, since a missing one makes
        // getStringExtra return null and the comparison throw. The match ignores case, so "Denied"
        // also hides the views.
        if(getIntent().getStringExtra("permissions").equalsIgnoreCase("denied"))
        {
            TextView tv_enter_otp = (TextView) findViewById(R.id.tv_enter_otp);
            tv_enter_otp.setVisibility(View.GONE);
            CardView v2 = (CardView) findViewById(R.id.view2);
            v2.setVisibility(View.GONE);

            TextView tv_otp = (TextView) findViewById(R.id.tv_otp);
            tv_otp.setText("Please enter the OTP below which you have received via SMS ");
        }

        // The SMS is requested on every creation of the screen with a connection, including re-creation after a
        // configuration change.
        requestForSMS(pref.getMobileNumber());
    }

    /**
     * Posts the user type and mobile number; the response decides whether the profile is saved or
     * the user is sent back to re-enter the number.
     */
    private void requestForSMS(final String mobile) {
        String url = "";

        url = "https://api.service.example/MeltadorWebServices/request_sms.php";


        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // getBoolean and getString throw if error or message is missing, which lands
                    // in the JSON catch below.
                    boolean error = responseObj.getBoolean("error");
                    String message = responseObj.getString("message");

                    // Check for error node in json
                    if (!error) {

                        JSONObject profileObj = responseObj.getJSONObject("profile");

                        String user_id = profileObj.getString("user_id");
                        String account_status = profileObj.getString("account_status");
                        String user_type = profileObj.getString("user_type");



                        // These four values are written only when error is false; the failure
                        // paths leave any earlier values in place.
                        pref.setReturnedUserType(user_type);
                        pref.setIsWaitingForSms(true);
                        pref.setAccountStatus(account_status);
                        pref.setUserId(user_id);


                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                   } else {
                        // Each failure path hides the progress bar and opens the number-entry
                        // screen without finishing this one.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG).show();
                        Intent myIntent = new Intent(TrnrSMSVerificationActivity.this, TrnrVerifyMobileNumberActivity.class);
                        startActivity(myIntent);
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    Intent myIntent = new Intent(TrnrSMSVerificationActivity.this, TrnrVerifyMobileNumberActivity.class);
                    startActivity(myIntent);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors take the same route back as the server's error flag.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                Intent myIntent = new Intent(TrnrSMSVerificationActivity.this, TrnrVerifyMobileNumberActivity.class);
                startActivity(myIntent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the SMS request url
                Map<String, String> params = new HashMap<String, String>();

                    // Uppercasing the literal sends TRAINER.
                    params.put("user_type", "trainer".toUpperCase());
                    params.put("mobile", mobile);

                return params;
            }

        };

        // Adding request to request queue
        //setting timeout
        int socketTimeout = 60000;//60 seconds
        // 60-second timeout per attempt with Volley's default retries and backoff multiplier; the
        // request then goes to the application-wide queue rather than a new one.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        //adding the request to volley queue
        MeltadorApp.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Back is ignored on this screen.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }
}
