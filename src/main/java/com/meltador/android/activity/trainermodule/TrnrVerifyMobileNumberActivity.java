/*
 * Lets a trainer enter a mobile number and, once it passes validation, stores the number and a
 * trainer user type in preferences before asking for permission to receive and read SMS. When the
 * app should explain the request first, a dialog appears; otherwise the system prompt opens
 * straight away. Every route ends by opening TrnrSMSVerificationActivity with a "permissions"
 * extra of "granted" or "denied" and finishing this screen. A connectivity check at startup sends
 * the user to NoInternetActivity instead.
 */
package com.meltador.android.activity.trainermodule;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltador.android.R;
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorUtil;
import com.meltador.android.util.PermissionUtil;
import com.meltador.android.util.PrefManager;

/**
 * An activity where the trainer enters a mobile number to be verified
 */
public class TrnrVerifyMobileNumberActivity extends AppCompatActivity {
    //Permissions classes for sms
    private static final int REQUEST_SMS = 1;
    /**
     * Both SMS permissions are requested together in one call, and REQUEST_SMS tags that call so
     * onRequestPermissionsResult can tell its result apart from any other request.
     */
    private static String[] PERMISSIONS_SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private EditText mobileNumber;
    private Button ok_button;
    private PrefManager pref;
    private ConnectionDetector cd;
    /**
     * Holds a snapshot taken once in onCreate; it is not refreshed if connectivity changes later.
     */
    private Boolean isInternetPresent;
    private static final String TAG = TrnrVerifyMobileNumberActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trnr_verify_mobile_number);

        cd = new ConnectionDetector(getApplicationContext());
        
        isInternetPresent = cd.isConnectingToInternet();

        // finish() only schedules the activity to close, so the rest of onCreate still runs and
        // the views and click listener are set up even when offline.
        if (!isInternetPresent) {
            Intent intent = new Intent(TrnrVerifyMobileNumberActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        pref = new PrefManager(this);

        mobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        ok_button = (Button) findViewById(R.id.ok_button);

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is decided entirely by MeltadorUtil.isMobileNumberValid on the raw text
                // as typed, without any trimming here.
                boolean validMobileNumber = MeltadorUtil.isMobileNumberValid(mobileNumber.getText().toString());
                if (validMobileNumber) {
                        // The number and user type are saved before the permission flow starts, so
                        // they are stored whichever way the user answers the prompt.
                        pref.setMobileNumber(mobileNumber.getText().toString());
                    // Stores the upper-cased form of the literal "trainer".
                    pref.setUserType("trainer".toUpperCase());
                    requestSMSPermissions();
                } else {
                    // On invalid input nothing is saved and the user stays on this screen to try
                    // again.
                    Toast.makeText(getApplicationContext(), "Invalid Mobile Number!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Overriding onOptionsItemSelected so that we are directed to the main screen on any action selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item leads to MainActivity with is_it_new_session set to false, and this
        // screen is finished so Back does not return to it.
        Intent intent = new Intent(TrnrVerifyMobileNumberActivity.this, MainActivity.class);
        intent.putExtra("is_it_new_session", Boolean.FALSE);
        startActivity(intent);
        finish();
        return true;
    }


    /**
     * Checking for SMS permissions -> if we need to explain why we need permissions
     */
    private void requestSMSPermissions() {
        // for automatic sms detection the person needs to confirm the permission prompts
        // Get necessary permissions
        boolean shouldProvideRationale = PermissionUtil.requestSMSPermissions(this);
        // The helper's return value decides the path: true shows the explanation dialog first,
        // false requests the permissions directly.
        if (shouldProvideRationale) {

            android.support.v7.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("SMS Permissions");

            // Setting Dialog Message
            alertDialog.setMessage("To easily verify your number, MeltaDor can automatically detect your verification code if you allow MeltaDor to view SMS messages.");

            // Choosing "NOT NOW" skips the system prompt entirely and continues to verification as
            // if permission had been denied.
            alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(TrnrVerifyMobileNumberActivity.this, TrnrSMSVerificationActivity.class);
                    intent.putExtra("permissions", "denied");
                    startActivity(intent);
                    finish();
                }
            });

            // "CONTINUE" only opens the system prompt; the outcome is handled later in
            // onRequestPermissionsResult.
            alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(TrnrVerifyMobileNumberActivity.this, PERMISSIONS_SMS, REQUEST_SMS);
                }
            });

            // Showing Alert Message
            alertDialog.show();

        } else {
            // SMS permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_SMS, REQUEST_SMS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Both outcomes open the same verification screen and finish this one; only the
        // "permissions" extra differs. Request codes other than REQUEST_SMS go to the superclass.
        if (requestCode == REQUEST_SMS) {
            // Received permission result for SMS permission.

            // Check if all required permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // SMS permission has been granted
                Intent intent = new Intent(TrnrVerifyMobileNumberActivity.this, TrnrSMSVerificationActivity.class);
                intent.putExtra("permissions", "granted");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(TrnrVerifyMobileNumberActivity.this, TrnrSMSVerificationActivity.class);
                intent.putExtra("permissions", "denied");
                startActivity(intent);
                finish();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
