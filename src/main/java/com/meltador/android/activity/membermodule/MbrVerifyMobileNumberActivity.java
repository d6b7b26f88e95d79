/*
 * Collects a member's mobile number, validates it, saves it with the user type in preferences, and
 * then obtains SMS permissions before moving on to the SMS verification screen. onCreate checks
 * connectivity first and sends the user to the no-internet screen when offline. The OK button runs
 * MeltadorUtil.isMobileNumberValid. On success it stores the number and calls
 * requestSMSPermission, which either shows an explanation dialog or asks the system directly. Each
 * outcome starts MbrSMSVerificationActivity with a "permissions" extra of "granted" or "denied"
 * and finishes this activity.
 */
package com.meltador.android.activity.membermodule;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

public class MbrVerifyMobileNumberActivity extends AppCompatActivity {
    private static final String TAG = MbrVerifyMobileNumberActivity.class.getSimpleName();
    private EditText mobileNumber;
    private Button ok_button;
    private PrefManager pref;
    private ConnectionDetector cd;
    /**
     * Captured once in onCreate; connectivity is not checked again before the permission flow.
     */
    private Boolean isInternetPresent;
    /**
     * Root view used only as the Snackbar anchor when permission results arrive.
     */
    private View mLayout;

    /**
     * Request code that onRequestPermissionsResult matches; results with any other code go to the
     * superclass.
     */
    private static final int REQUEST_SMS = 1;
    /**
     * Both read-side SMS permissions are requested in one call, and the result handler treats them
     * as a single decision.
     */
    private static String[] PERMISSIONS_SMS = {Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS};

    private static final int REQUEST_ALL = 2;
    private static String[] PERMISSIONS_ALL = {Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_verify_mobile_number);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        mLayout = findViewById(R.id.main_layout);

        // When offline, the no-internet screen is started and this activity is finished, so back
        // does not return here.
        if (!isInternetPresent){
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        pref = new PrefManager(this);

        mobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        ok_button = (Button) findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The validation rules live in MeltadorUtil.isMobileNumberValid; the text is
                // stored exactly as typed, with no trimming.
                if(MeltadorUtil.isMobileNumberValid(mobileNumber.getText().toString())){
                    pref.setMobileNumber(mobileNumber.getText().toString());
                    // Stores the user type as the upper-case constant "MEMBER".
                    pref.setUserType("member".toUpperCase());
                    // The permission flow starts only after both values are saved, and every
                    // outcome of that flow leaves for the SMS verification screen.
                    requestSMSPermission();
                } else {
                    // An invalid number stores nothing and keeps the user on this screen.
                    Toast.makeText(getApplicationContext(), "Invalid Mobile Number!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, returns to the main screen and finishes this
        // one; the item itself is not inspected.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Chooses between explaining the SMS permissions first or asking the system directly. A true
     * result from PermissionUtil.requestSMSPermissions is treated as the cue to show the
     * explanation dialog.
     */
    private void requestSMSPermission(){

        boolean showRationale = PermissionUtil.requestSMSPermissions(this);

        if (showRationale) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("SMS Permissions");
            alertDialog.setMessage("To easily verify your number, MeltaDor can automatically detect your verification code if you allow MeltaDor to view SMS messages.");
            // Declining skips the system prompt entirely and forwards the "denied" flag, so
            // verification still continues.
            alertDialog.setNegativeButton("NOT NOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(MbrVerifyMobileNumberActivity.this, MbrSMSVerificationActivity.class);
                            intent.putExtra("permissions", "denied");
                            startActivity(intent);
                            finish();
                        }
                    });
            alertDialog.setPositiveButton("CONTINUE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The system dialog's result comes back through
                            // onRequestPermissionsResult under REQUEST_SMS.
                            ActivityCompat.requestPermissions(MbrVerifyMobileNumberActivity.this, PERMISSIONS_SMS, REQUEST_SMS);
                        }
                    });
            alertDialog.show();

        } else {
            // SMS permissions have not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_SMS, REQUEST_SMS);
        }
    }

    /**
     * Both branches open the verification screen and finish this one. Only the "permissions" extra
     * differs, "granted" or "denied", so a refusal never blocks verification.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_SMS) {
            // Received permission result for sms permission.
            // Check if all required permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // SMS permissions have been granted.
                Snackbar.make(mLayout, "Permissions have been granted.", Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(MbrVerifyMobileNumberActivity.this, MbrSMSVerificationActivity.class);
                intent.putExtra("permissions", "granted");
                startActivity(intent);
                finish();
            } else {
                Snackbar.make(mLayout, "Permissions were not granted.", Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(MbrVerifyMobileNumberActivity.this, MbrSMSVerificationActivity.class);
                intent.putExtra("permissions", "denied");
                startActivity(intent);
                finish();
            }

        } else {
            // Results for other request codes fall through to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
