/*
 * Decides the first screen at launch. Without a connection it hands off to NoInternetActivity.
 * Otherwise, for a new session, verifiedUsersScreen maps the stored verification flags and account
 * status to a screen, and the Member and Trainer buttons are wired only when that gives null.
 * Every move goes through open, which finishes this activity so that Back from the next screen
 * does not return here.
 */
package com.meltador.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrVerifyMobileNumberActivity;
import com.meltador.android.activity.membermodule.MemberSignUpActivity;
import com.meltador.android.activity.trainermodule.TrainerSignUpActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrPendingVerificationActivity;
import com.meltador.android.activity.trainermodule.TrnrServiceLocationsActivity;
import com.meltador.android.activity.trainermodule.TrnrVerifyMobileNumberActivity;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.MeltadorConstants;
import com.meltador.android.util.PrefManager;

/**
 * The launcher. A user whose mobile number is verified goes where HttpService would send them for the
 * stored user type and account status; anyone else chooses Member or Trainer and verifies a number.
 * The verify screens come back here with is_it_new_session=false, which shows the choice again.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
            // Without this return, onCreate would go on to route or wire buttons on an activity
            // that is already finishing.
            return;
        }

        PrefManager pref = new PrefManager(this);
        // The launcher intent carries no such extra, so the default true makes it route. Passing
        // false forces the choice to be shown even for a verified user.
        if (getIntent().getBooleanExtra(MeltadorConstants.IS_IT_NEW_SESSION, true)) {
            Class<?> home = verifiedUsersScreen(pref);
            if (home != null) {
                open(home);
                // open has already finished this activity, so the buttons are not wired.
                return;
            }
        }

        Button btn_member = (Button) findViewById(R.id.btn_member);
        btn_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MbrVerifyMobileNumberActivity.class);
            }
        });

        Button btn_trainer = (Button) findViewById(R.id.btn_trainer);
        btn_trainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(TrnrVerifyMobileNumberActivity.class);
            }
        });
    }

    /**
     * The screen HttpService routes a verified user to, or null when the number is not verified or no
     * account status is stored.
     */
    private Class<?> verifiedUsersScreen(PrefManager pref) {
        String account_status = pref.getAccountStatus();
        // With no stored status the choice is shown, even when a number is verified.
        if (account_status == null) {
            return null;
        }
        // The member flag is tested first, so a device with both flags set routes as a member.
        // Status matching ignores case: a status equal to ACTIVE apart from case opens
        // MbrHomeScreenActivity, and any status not listed here falls through to
        // MemberSignUpActivity.
        if (pref.isMobileNumberVerified("member")) {
            if (account_status.equalsIgnoreCase(MeltadorConstants.ACTIVE)) {
                return MbrHomeScreenActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.DEACTIVE)) {
                return AccountDeactivatedActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.DELETED)) {
                return AccountDeletedActivity.class;
            }
            return MemberSignUpActivity.class;
        }
        if (pref.isMobileNumberVerified("trainer")) {
            // For a trainer, ACTIVE and ACCEPTED_SUBMISSION both reach the home screen. SIGNED_IN
            // goes to service locations and LOCATIONS_ENTERED to pending verification. An unlisted
            // status returns to TrainerSignUpActivity.
            if (account_status.equalsIgnoreCase(MeltadorConstants.ACTIVE)
                    || account_status.equalsIgnoreCase(MeltadorConstants.ACCEPTED_SUBMISSION)) {
                return TrnrHomeScreenActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.SIGNED_IN)) {
                return TrnrServiceLocationsActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.LOCATIONS_ENTERED)) {
                return TrnrPendingVerificationActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.DEACTIVE)) {
                return AccountDeactivatedActivity.class;
            } else if (account_status.equalsIgnoreCase(MeltadorConstants.DELETED)) {
                return AccountDeletedActivity.class;
            }
            return TrainerSignUpActivity.class;
        }
        // Neither user type has a verified number, so the choice is shown.
        return null;
    }

    /**
     * Starts the screen and finishes this one, so Back from it does not reopen the launcher.
     */
    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        startActivity(intent);
        finish();
    }
}
