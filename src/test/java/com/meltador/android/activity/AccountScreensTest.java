/*
 * Checks that the deleted-account screen, once Robolectric has built and resumed it, shows the
 * fixed text that tells the user to contact support.
 */
package com.meltador.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meltador.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void deletedAccountScreenTellsTheUserToContactSupport() {
        AccountDeletedActivity activity = Robolectric.setupActivity(AccountDeletedActivity.class);
        // The view is read after setupActivity has run the create, start and resume steps, so text
        // set in any of them is in place.
        TextView message = (TextView) activity.findViewById(R.id.tv_account_msg);
        assertEquals("Your Account has been Deleted by Admin. Please contact Support", message.getText().toString());
    }
}
