/*
 * Drives member mobile verification. A five-digit number is refused with a toast and no next
 * screen. A fresh number verified through the helper leads to sign-up and is stored in PrefManager
 * as verified. Two seeded numbers lead instead to the deactivated and the deleted account screens.
 */
package com.meltador.android.service;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.verifyNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.meltador.android.R;
import com.meltador.android.activity.AccountDeactivatedActivity;
import com.meltador.android.activity.AccountDeletedActivity;
import com.meltador.android.activity.membermodule.MbrVerifyMobileNumberActivity;
import com.meltador.android.activity.membermodule.MemberSignUpActivity;
import com.meltador.android.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1 verify a member's mobile number, J3 the account screens, through request_sms and HttpService/verify_otp. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void badNumberIsRefusedThenANewNumberIsVerifiedAndGoesToSignUp() {
        // setupActivity takes the verify screen through create, start and resume before anything
        // is typed.
        MbrVerifyMobileNumberActivity verify = Robolectric.setupActivity(MbrVerifyMobileNumberActivity.class);
        // Five digits are too few, so the screen shows a toast and starts nothing.
        type(verify, R.id.et_mobile_number, "98765");
        click(verify, R.id.ok_button);
        assertEquals("Invalid Mobile Number!", latestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());

        String mobile = newMobile();
        // A new mobile has no account yet, so verification ends on the sign-up screen.
        verifyNumber(true, mobile);
        nextActivity(MemberSignUpActivity.class);
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        // Verification is recorded under the member role, and the saved mobile is the one just
        // verified.
        assertEquals(true, pref.isMobileNumberVerified("member"));
        assertEquals(mobile, pref.getUserDetails().get("mobile"));
    }

    @Test
    public void deactivatedMemberLandsOnTheDeactivatedScreen() {
        // This seeded number's account sends verification to the deactivated screen instead of
        // sign-up, and the screen's message is checked in full.
        verifyNumber(true, "9000000004");
        AccountDeactivatedActivity deactivated = nextActivity(AccountDeactivatedActivity.class);
        assertEquals("Your Account has been Deactivated by Admin. Please contact Support",
                ((android.widget.TextView) deactivated.findViewById(R.id.tv_account_msg)).getText().toString());
    }

    @Test
    public void deletedMemberLandsOnTheDeletedScreen() {
        verifyNumber(true, "9000000005");
        nextActivity(AccountDeletedActivity.class);
    }
}
