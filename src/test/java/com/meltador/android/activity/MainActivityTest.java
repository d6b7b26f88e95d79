/*
 * Checks how the launch screen routes. The member and trainer buttons each start their own
 * number-verification screen, and a stored account status sends a verified user to the screen that
 * matches it. With no active network, both the launch screen and the SMS code screen start the
 * no-internet screen. nextScreen reads the class name of the next activity a screen asked to
 * start, so each assertion is about the start request and not about a running screen.
 */
package com.meltador.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltador.android.AppDriver;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrSMSVerificationActivity;
import com.meltador.android.activity.membermodule.MbrVerifyMobileNumberActivity;
import com.meltador.android.activity.trainermodule.TrnrVerifyMobileNumberActivity;
import com.meltador.android.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 start and J2 no connection. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities;
        // if the screen started nothing it returns null, and getComponent then fails with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserChoosesMemberOrTrainerAndReachesTheMatchingNumberScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_member).performClick();
        assertEquals(MbrVerifyMobileNumberActivity.class.getName(), nextScreen(main));

        // A new launch screen is built because the first one's start request has already been
        // taken off the queue.
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_trainer).performClick();
        assertEquals(TrnrVerifyMobileNumberActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void verifiedUserIsRoutedByTheStoredAccountStatus() {
        // Both launches below read the status and number written just before them, through the
        // same application preferences.
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        pref.setAccountStatus("deactive");
        pref.saveMobileNumber("MEMBER", "9876500001");
        assertEquals(AccountDeactivatedActivity.class.getName(), nextScreen(Robolectric.setupActivity(MainActivity.class)));

        pref.setAccountStatus("locations_entered");
        pref.saveMobileNumber("TRAINER", "9876500002");
        assertEquals("com.meltador.android.activity.trainermodule.TrnrPendingVerificationActivity",
                nextScreen(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void withNoConnectionAScreenOpensNoInternetActivity() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric's connectivity shadow reports no connection to
        // the app's checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(NoInternetActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void withNoConnectionTheCodeScreenLeavesAndAsksForNoCode() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new PrefManager(RuntimeEnvironment.getApplication()).setMobileNumber("9876500003");
        // Counts the request-queue threads before the code screen is built, so that the comparison
        // at the end can show the screen sent no request.
        long threads = AppDriver.volleyThreads();
        MbrSMSVerificationActivity code = Robolectric.buildActivity(MbrSMSVerificationActivity.class,
                new Intent().putExtra("permissions", "granted")).setup().get();
        // The no-internet screen is the first start request the code screen makes.
        assertEquals(NoInternetActivity.class.getName(), nextScreen(code));
        // the code request would have started the app's request queue, whose failure opens the number screen again
        assertEquals(threads, AppDriver.volleyThreads());
    }
}
