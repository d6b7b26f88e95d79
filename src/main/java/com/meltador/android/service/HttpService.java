package com.meltador.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltador.android.activity.AccountDeactivatedActivity;
import com.meltador.android.activity.AccountDeletedActivity;
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrRedirectionToTrnrActivity;
import com.meltador.android.activity.membermodule.MemberSignUpActivity;
import com.meltador.android.activity.trainermodule.TrainerSignUpActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrPendingVerificationActivity;
import com.meltador.android.activity.trainermodule.TrnrRedirectionToMbrActivity;
import com.meltador.android.activity.trainermodule.TrnrServiceLocationsActivity;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the OTP typed by the user with the server, stores the returned user id, and opens the
 * screen that fits the user type and account status.
 */
public class HttpService extends IntentService {

    private static String TAG = HttpService.class.getSimpleName();

    public HttpService() {
        super(HttpService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PrefManager pref = new PrefManager(getApplicationContext());

        if (intent != null) {

            // Verification runs only while the stored mobile number is unverified. Otherwise the
            // intent is ignored.
            if ((!pref.isMobileNumberVerified())) {

                String Otp = intent.getStringExtra("otp");
                verifyOtp(Otp);

            }
        }
    }


    /**
     * The request is queued and answered asynchronously. The callbacks below run after
     * onHandleIntent has returned, so they must not rely on the service's worker thread.
     */
    private void verifyOtp(final String otp) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api-server.example/MeltadorWebServices/verify_otp.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error", "message" or "profile" key throws JSONException, which
                    // lands in the catch and falls back to MainActivity.
                    boolean error = jObj.getBoolean("error");
                    String message = jObj.getString("message");

                    // Check for error node in json
                    if (!error) {

                        JSONObject user_profile = jObj.getJSONObject("profile");

                        String db_set_user_type = user_profile.getString("user_type");

                        String mobile = user_profile.getString("mobile");
                        String userId = user_profile.getString("user_id");

                        PrefManager pref = new PrefManager(HttpService.this.getApplicationContext());

                        // The user id is saved before any routing, so it is kept even when a
                        // branch below falls back to MainActivity.
                        pref.setUserId(userId);

                        // The account status comes from preferences, not from this response.
                        String account_status = pref.getAccountStatus();

                        Intent intent;

                        // Pick the next screen from the server user type and the stored account status
                        if (db_set_user_type != null) {

                            // equalsIgnoreCase makes the match case-insensitive, so "member" and
                            // "MEMBER" both match. Upper-casing the literal has no effect on the
                            // result.
                            if (db_set_user_type.equalsIgnoreCase("member".toUpperCase())) {

                                if (account_status != null) {

                                    if (account_status.equalsIgnoreCase("active".toUpperCase())) {

                                        intent = new Intent(HttpService.this, MbrHomeScreenActivity.class);
                                        message = "Mobile Number Verified! Member Registered Already!";


                                        // A device whose stored user type is trainer is sent to
                                        // the redirection screen instead of the member home
                                        // screen. The trainer branches mirror this for a stored
                                        // member type.
                                        if ((pref.getUserType() != null) && (pref.getUserType().equalsIgnoreCase("trainer".toUpperCase()))) {

                                            intent = new Intent(HttpService.this, TrnrRedirectionToMbrActivity.class);
                                            message = "Mobile Number Verified! User Registered Already As Member!";

                                        }

                                    } else if (account_status.equalsIgnoreCase("deactive".toUpperCase())) {

                                        intent = new Intent(HttpService.this, AccountDeactivatedActivity.class);
                                        message = "Member Account Deactivated! Contact Support.";

                                    } else if (account_status.equalsIgnoreCase("deleted".toUpperCase())) {

                                        intent = new Intent(HttpService.this, AccountDeletedActivity.class);
                                        message = "Member Account Deleted! Contact Support.";

                                    } else {

                                        // An unrecognised member status opens sign-up and keeps
                                        // the server's message for the toast below.
                                        intent = new Intent(HttpService.this, MemberSignUpActivity.class);
                                    }
                                } else {

                                    // With no stored status, the failure toast is shown here, and
                                    // the server's message is still shown after startActivity.
                                    intent = new Intent(HttpService.this, MainActivity.class);

                                    Toast.makeText(getApplicationContext(),
                                            "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();

                                }
                            } else if (db_set_user_type.equalsIgnoreCase("trainer".toUpperCase())) {

                                if (account_status != null) {

                                    if (account_status.equalsIgnoreCase("active".toUpperCase())) {

                                        intent = new Intent(HttpService.this, TrnrHomeScreenActivity.class);
                                        message = "Mobile Number Verified! Trainer Registered Already!";


                                        if ((pref.getUserType() != null) && (pref.getUserType().equalsIgnoreCase("member".toUpperCase()))) {

                                            intent = new Intent(HttpService.this, MbrRedirectionToTrnrActivity.class);
                                            message = "Mobile Number Verified! User Registered Already As Trainer!";

                                        }
                                    } else if (account_status.equalsIgnoreCase("accepted_submission".toUpperCase())) {

                                        // accepted_submission opens the trainer home screen just
                                        // like active. Only the message differs.
                                        intent = new Intent(HttpService.this, TrnrHomeScreenActivity.class);
                                        message = "Mobile Number Verified! Trainer Registered, APPROVAL PENDING!";


                                        if ((pref.getUserType() != null) && (pref.getUserType().equalsIgnoreCase("member".toUpperCase()))) {

                                            intent = new Intent(HttpService.this, MbrRedirectionToTrnrActivity.class);
                                            message = "Mobile Number Verified! User Registered Already As Trainer!";

                                        }

                                    } else if (account_status.equalsIgnoreCase("signed_in".toUpperCase())) {

                                        // signed_in continues registration at service locations,
                                        // and locations_entered at pending verification.
                                        intent = new Intent(HttpService.this, TrnrServiceLocationsActivity.class);
                                        message = "Mobile Number Verified!Trainer Registration In Progress, Please Complete.";

                                        if ((pref.getUserType() != null) && (pref.getUserType().equalsIgnoreCase("member".toUpperCase()))) {

                                            intent = new Intent(HttpService.this, MbrRedirectionToTrnrActivity.class);
                                            message = "Mobile Number Verified! User Registered Already As Trainer!";

                                        }
                                    }
                                    else if (account_status.equalsIgnoreCase("locations_entered".toUpperCase())) {

                                        intent = new Intent(HttpService.this, TrnrPendingVerificationActivity.class);
                                        message = "Mobile Number Verified!Trainer Registration In Progress, Please Complete.";


                                        if ((pref.getUserType() != null) && (pref.getUserType().equalsIgnoreCase("member".toUpperCase()))) {

                                            intent = new Intent(HttpService.this, MbrRedirectionToTrnrActivity.class);
                                            message = "Mobile Number Verified! User Registered Already As Trainer!";

                                        }

                                    } else if (account_status.equalsIgnoreCase("deactive".toUpperCase())) {

                                        intent = new Intent(HttpService.this, AccountDeactivatedActivity.class);
                                        message = "Trainer Account Deactivated! Contact Support.";

                                    } else if (account_status.equalsIgnoreCase("deleted".toUpperCase())) {

                                        intent = new Intent(HttpService.this, AccountDeletedActivity.class);
                                        message = "Trainer Account Deleted! Contact Support.";

                                    } else {

                                        // An unrecognised trainer status opens trainer sign-up.
                                        intent = new Intent(HttpService.this, TrainerSignUpActivity.class);
                                    }
                                } else {

                                    intent = new Intent(HttpService.this, MainActivity.class);

                                    Toast.makeText(getApplicationContext(),
                                            "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();

                                }
                            } else {

                                intent = new Intent(HttpService.this, MainActivity.class);
                                Toast.makeText(getApplicationContext(),
                                        "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();
                            }
                        } else {

                            intent = new Intent(HttpService.this, MainActivity.class);
                            Toast.makeText(getApplicationContext(),
                                    "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();
                        }

                        // Runs on every branch of a non-error response, including the fallbacks to
                        // MainActivity.
                        pref.saveMobileNumber(db_set_user_type, mobile);


                        // Launching the Members/Trainers activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Shows the message from the server unless a branch above replaced it.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {

                        // Launch Main activity
                        Intent intent = new Intent(HttpService.this, MainActivity.class);
                        // Starting an activity from a service context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(),
                                "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Intent intent = new Intent(HttpService.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(),
                            "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors take the same fallback as a server error or unparseable
                // JSON.
                Intent intent = new Intent(HttpService.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                Toast.makeText(getApplicationContext(),
                        "Operation Failed!Please try again.", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the OTP verification url

                PrefManager pref = new PrefManager(HttpService.this.getApplicationContext());

                // Volley calls getParams when the request is sent, so preference values are read
                // then, not when verifyOtp is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp);
                params.put("user_type", pref.getReturnedUserType());


                // firebase_token and user_id are sent only when both are stored. Otherwise the
                // body holds just otp and user_type.
                if ((pref.getUserId() != null) && (pref.getKeyFirebaseToken() != null)) {

                    params.put("firebase_token", pref.getKeyFirebaseToken());
                    params.put("user_id", pref.getUserId());
                }


                return params;
            }

        };

        // Adding request to request queue
        MeltadorApp.getInstance().addToRequestQueue(strReq);
    }
}
