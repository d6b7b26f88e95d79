/*
 * Tells the user, through a fixed message, that the verified number is already registered as a
 * member, and offers a proceed button that opens the member home screen and finishes this
 * activity. Back is disabled, so the button is the only way onward.
 */
package com.meltador.android.activity.trainermodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.util.ConnectionDetector;

public class TrnrRedirectionToMbrActivity extends AppCompatActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView(R.layout.activity_module_redirection);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // With no connection the no-internet screen is opened and this activity is finished.
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this,NoInternetActivity.class);
            startActivity(intent);
            finish();
        }


        TextView tv_msg = (TextView)findViewById(R.id.tv_redirection_msg);
        tv_msg.setText("Mobile Number Verified! User Registered Already As Member!");
        Button btn_proceed = (Button)findViewById(R.id.proceed);

        btn_proceed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishing here keeps this screen off the back stack once the member home screen
                // is open.
                Intent intent = new Intent(TrnrRedirectionToMbrActivity.this, MbrHomeScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });



    }
    /**
     * Back is swallowed, so moving on requires the proceed button.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }
}
