/*
 * Tests the trainer's mobile-number verification. An invalid number is rejected before any
 * permission is asked. A valid number leads to the SMS permission request, which the tests deny,
 * and then to the SMS screen, where the code is typed by hand. The code is taken from the toast
 * that shows it. Verifying starts HttpService, which the test runs, and the app then lands on
 * trainer sign-up with the number stored. Another test signs in trainer trnr2, whose registration
 * awaits verification, and the last one drops the connection as the SMS screen opens and expects
 * no code request.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.nextScreen;
import static com.meltador.android.AppDriver.runStartedService;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.verifyNumber;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.service.HttpService;
import com.meltador.android.util.PrefManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T1 verify a mobile number as trainer: TrnrVerifyMobileNumberActivity, TrnrSMSVerificationActivity, HttpService. */
@RunWith(RobolectricTestRunner.class)
public class TrnrVerifyMobileNumberActivityTest {

    @Test
    public void newTrainerWhoDeniesSmsAccessTypesTheCodeAndReachesSignUp() {
        click(Robolectric.setupActivity(MainActivity.class), R.id.btn_trainer);
        TrnrVerifyMobileNumberActivity verify = nextActivity(TrnrVerifyMobileNumberActivity.class);
        // Nine digits with a space is rejected with a toast, and no permission is requested for
        // it.
        type(verify, R.id.et_mobile_number, "91000 0000");
        click(verify, R.id.ok_button);
        assertEquals("Invalid Mobile Number!", latestToast());
        assertNull(shadowOf(verify).getLastRequestedPermission());

        String mobile = newMobile();
        type(verify, R.id.et_mobile_number, mobile);
        click(verify, R.id.ok_button);
        // the OS asks for the SMS permissions; the user denies them
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(verify).getNextStartedActivity().getAction());
        // The denial is delivered with the request code that was recorded, refusing both SMS
        // permissions.
        verify.onRequestPermissionsResult(shadowOf(verify).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TrnrSMSVerificationActivity sms = nextActivity(TrnrSMSVerificationActivity.class);
        assertEquals("+91 " + mobile, ((TextView) sms.findViewById(R.id.mobile_number)).getText().toString());
        // The enter-OTP label is hidden, and the prompt tells the user to type the code received
        // by SMS.
        assertEquals(View.GONE, sms.findViewById(R.id.tv_enter_otp).getVisibility());
        assertEquals("Please enter the OTP below which you have received via SMS ",
                ((TextView) sms.findViewById(R.id.tv_otp)).getText().toString());
        // The code is requested in the background, so the test polls until the toast showing it
        // appears.
        waitUntil("the code to be sent", () -> latestToast() != null && latestToast().startsWith("Your verification code"));
        // The first run of six digits in the toast is taken as the code.
        Matcher code = Pattern.compile("\\d{6}").matcher(latestToast());
        assertTrue(code.find());

        click(sms, R.id.btn_verify_otp);
        assertEquals("Please enter the OTP", latestToast());
        // An empty code gives a toast and starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        type(sms, R.id.et_otp, code.group());
        click(sms, R.id.btn_verify_otp);
        // Robolectric records started services without running them, so HttpService is run here to
        // finish the verification.
        runStartedService(HttpService.class);
        nextActivity(TrainerSignUpActivity.class);
        assertEquals("Mobile number verified", latestToast());
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        assertTrue(pref.isMobileNumberVerified("trainer"));
        // The verified number is stored as the user's mobile, and the trainer flag is set.
        assertEquals(mobile, pref.getUserDetails().get("mobile"));
    }

    /** T4: a trainer whose service locations are in (trnr2) comes back to the pending verification screen. */
    @Test
    public void trainerAwaitingVerificationIsShownThePendingScreen() {
        // trnr2 has entered its service locations, so verifying its number goes straight to the
        // pending screen.
        verifyNumber(false, "9100000002");
        TrnrPendingVerificationActivity pending = nextActivity(TrnrPendingVerificationActivity.class);
        assertEquals("Mobile Number Verified!Trainer Registration In Progress, Please Complete.", latestToast());
        assertEquals("Thank you for registering with MeltaDor! Your details have been submitted and are awaiting verification.",
                ((TextView) pending.findViewById(R.id.tv_account_msg)).getText().toString());
    }

    @Test
    public void withoutAConnectionTheSmsScreenRequestsNoCode() throws Exception {
        click(Robolectric.setupActivity(MainActivity.class), R.id.btn_trainer);
        TrnrVerifyMobileNumberActivity verify = nextActivity(TrnrVerifyMobileNumberActivity.class);
        type(verify, R.id.et_mobile_number, newMobile());
        click(verify, R.id.ok_button);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(verify).getNextStartedActivity().getAction());
        verify.onRequestPermissionsResult(shadowOf(verify).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Only the intent is taken and no activity is built yet, so the connection can be removed
        // before the SMS screen is created.
        Intent sms = nextScreen(TrnrSMSVerificationActivity.class);
        // the connection drops as the SMS screen opens
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Creating the SMS screen with no active network sends the app to the no-internet screen.
        Robolectric.buildActivity(TrnrSMSVerificationActivity.class, sms).setup();
        nextScreen(NoInternetActivity.class);
        // The sleep gives any work from other threads time to post before the main looper is
        // idled.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // No code toast and no other screen follow, so no code was requested.
        assertNull(latestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
