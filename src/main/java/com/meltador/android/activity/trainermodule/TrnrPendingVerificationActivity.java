package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.util.ConnectionDetector;

/**
 * Shown once a trainer has signed up and entered the service locations: the submission waits for
 * verification before the trainer can use the home screen.
 */
public class TrnrPendingVerificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_msg);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        TextView tv_account_msg = (TextView) findViewById(R.id.tv_account_msg);
        String pending_msg = "Thank you for registering with MeltaDor! Your details have been submitted and are awaiting verification.";
        tv_account_msg.setText(pending_msg);
    }

    @Override
    public void onBackPressed() {
        // Going back is disabled
    }
}
