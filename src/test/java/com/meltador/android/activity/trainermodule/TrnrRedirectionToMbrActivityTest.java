/*
 * Verifies the mobile number of member "9000000003" through the trainer flow and checks that the
 * redirection screen reports a number already registered as a member. After MyService is bound,
 * Proceed leads to the member home, and the stored user name must be that member's.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.bindService;
import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.verifyNumber;
import static com.meltador.android.ChatScreens.nextHome;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.service.MyService;
import com.meltador.android.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M2 the other way: a member's number verified on the trainer side; Proceed leads to the member home. */
@RunWith(RobolectricTestRunner.class)
public class TrnrRedirectionToMbrActivityTest {

    @Test
    public void membersNumberLeadsToTheMemberHome() {
        verifyNumber(false, "9000000003");
        // Being sent to the redirection screen, and not to trainer sign-up, is the case this test
        // checks.
        TrnrRedirectionToMbrActivity redirection = nextActivity(TrnrRedirectionToMbrActivity.class);
        assertEquals("Mobile Number Verified! User Registered Already As Member!",
                ((TextView) redirection.findViewById(R.id.tv_redirection_msg)).getText().toString());
        // MyService is bound before Proceed is clicked, so the click that leads to the member home
        // runs with the service already connected.
        bindService(MyService.class);
        click(redirection, R.id.proceed);
        nextHome(MbrHomeScreenActivity.class);
        // The user name saved in preferences shows that the member's account, and not a trainer's,
        // was loaded for this number.
        assertEquals("meena", new PrefManager(RuntimeEnvironment.getApplication()).getKeyUserName());
    }
}
