/*
 * Shows a member who already has a trainer record where their trainer registration stands, then
 * sends them to the matching trainer screen. The account status stored in PrefManager drives both
 * the message shown in onCreate and, when Proceed is tapped, which trainer activity starts. This
 * screen then finishes, and the back key is ignored, so Proceed is the only way forward from here.
 */
package com.meltador.android.activity.membermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrPendingVerificationActivity;
import com.meltador.android.activity.trainermodule.TrnrServiceLocationsActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;

/**
 * This activity is used for
 * those members who are already present
 * in trainer database and locates them
 * at their current point in registration
 */
public class MbrRedirectionToTrnrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_redirection);
        ConnectionDetector cd;
        Boolean isInternetPresent;
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // finish() only marks the activity to close; the rest of onCreate still runs and builds
        // the screen.
        if (!isInternetPresent) {
            // Internet Connection is not present
            // Show no internet connection Activity
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        final PrefManager pref = new PrefManager(getApplicationContext());
        final String account_status = pref.getAccountStatus();

        TextView tv_redirection_msg = (TextView) findViewById(R.id.tv_redirection_msg);

        // Comparing ignoring case against the upper-cased word means "active", "Active" and
        // "ACTIVE" all match; every other status, including those the button handles, gets the
        // in-progress message.
        if (account_status.equalsIgnoreCase("active".toUpperCase())) {
            tv_redirection_msg.setText("Mobile Number Verified! User Registered Already As Trainer!");
        } else {
            tv_redirection_msg.setText("Mobile Number Verified!  User Registration as Trainer is already in progress, Please Complete.");
        }

        Button proceed = (Button) findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default target is this same activity, so a status that matches none of the
                // four branches below reopens this screen.
                Intent intent = new Intent(MbrRedirectionToTrnrActivity.this,
                        MbrRedirectionToTrnrActivity.class);

                // Both "active" and "accepted_submission" lead to the trainer home screen,
                // "signed_in" goes on to service locations and "locations_entered" to pending
                // verification, each compared ignoring case.
                if (account_status.equalsIgnoreCase("active".toUpperCase())) {
                    intent = new Intent(MbrRedirectionToTrnrActivity.this,
                            TrnrHomeScreenActivity.class);
                } else if (account_status.equalsIgnoreCase("accepted_submission".toUpperCase())) {
                    intent = new Intent(MbrRedirectionToTrnrActivity.this,
                            TrnrHomeScreenActivity.class);
                } else if (account_status.equalsIgnoreCase("signed_in".toUpperCase())) {
                    intent = new Intent(MbrRedirectionToTrnrActivity.this,
                            TrnrServiceLocationsActivity.class);
                } else if (account_status.equalsIgnoreCase("locations_entered".toUpperCase())) {
                    intent = new Intent(MbrRedirectionToTrnrActivity.this,
                            TrnrPendingVerificationActivity.class);
                }

                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * The empty body swallows the back key, so the member cannot return to the previous member
     * screen from here.
     */
    @Override
    public void onBackPressed() {
    }
}
