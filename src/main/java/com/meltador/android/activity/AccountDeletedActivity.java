/*
 * Shows a fixed account-deleted message in the shared account message layout and blocks the back
 * key, so the user cannot leave this screen by going back.
 */
package com.meltador.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.meltador.android.R;

public class AccountDeletedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_msg);

        TextView tv_account_msg=(TextView)findViewById(R.id.tv_account_msg);
        String delete_msg="Your Account has been Deleted by Admin. Please contact Support";
        tv_account_msg.setText(delete_msg);
    }

    /**
     * The body is empty and never calls super, so pressing back does nothing and the screen stays
     * open.
     */
    @Override
    public void onBackPressed() {
        // Going back is disabled
    }
}
