/*
 * Offers three buttons that each open WebViewActivity with a help page address and a screen title.
 * The up button sends the user to the member or trainer home screen, depending on which role
 * PrefManager reports as having a verified mobile number.
 */
package com.meltador.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.util.PrefManager;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        //Displaying the back button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each button builds its own intent, putting the page address under the "URL" key and the
        // display title under "title"; only the two strings differ between the three buttons.
        Button btn_faq = (Button) findViewById(R.id.btn_faq);
        btn_faq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                intent.putExtra("URL", "http://webservices.example/MeltadorWebServices/faq.html");
                intent.putExtra("title", "FAQ");
                startActivity(intent);
            }
        });

        Button btn_tos = (Button) findViewById(R.id.btn_tos);
        btn_tos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                intent.putExtra("URL", "http://webservices.example/MeltadorWebServices/termsofservice.html");
                intent.putExtra("title", "Terms of Service");
                startActivity(intent);
            }
        });

        Button btn_pp = (Button) findViewById(R.id.btn_pp);
        btn_pp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                intent.putExtra("URL", "http://webservices.example/MeltadorWebServices/privacypolicy.html");
                intent.putExtra("title", "Privacy Policy");
                startActivity(intent);
            }
        });
    }

    /**
     * Every options item is handled this way, not just home. The member check runs first, so a
     * device verified for both roles goes to the member home screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Redirecting the user to his/her home screen
        PrefManager pref=new PrefManager(HelpActivity.this);
        if (pref.isMobileNumberVerified("member")){
            Intent intent = new Intent(HelpActivity.this,MbrHomeScreenActivity.class);
            startActivity(intent);
            finish();
        }else if(pref.isMobileNumberVerified("trainer")){
            Intent intent = new Intent(HelpActivity.this,TrnrHomeScreenActivity.class);
            startActivity(intent);
            finish();
        }

        // Returns true even when neither role is verified; in that case no intent is started and
        // this screen stays open.
        return true;
    }
}
