/*
 * Keeps the user on a retry screen until the device has a connection. It then restarts the flow at
 * MainActivity, which runs its own connection check and routing again.
 */
package com.meltador.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meltador.android.R;
import com.meltador.android.util.ConnectionDetector;

/**
 * Opened by every screen whose connection check fails. Retry starts the app again from MainActivity
 * once a connection is there.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        Button btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new detector on each tap reads the connection state at the moment of the tap.
                if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    Intent intent = new Intent(NoInternetActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing drops this screen from the back stack, so Back from MainActivity
                    // does not land here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
