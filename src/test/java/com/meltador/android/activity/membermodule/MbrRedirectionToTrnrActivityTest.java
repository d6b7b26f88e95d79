/*
 * Checks the member-side verification of two numbers already known as trainers. Each test verifies
 * a number and reads the redirection screen's message for that trainer's state. It then presses
 * Proceed and expects the next screen. An active trainer is led to the trainer home. A trainer
 * whose registration is unfinished is led to the pending verification screen.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.bindService;
import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.verifyNumber;
import static com.meltador.android.ChatScreens.nextHome;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrPendingVerificationActivity;
import com.meltador.android.service.TrainerModuleChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M2 a number already registered as trainer, verified on the member side; Proceed leads to where the trainer is. */
@RunWith(RobolectricTestRunner.class)
public class MbrRedirectionToTrnrActivityTest {

    /**
     * Reads the message the redirection screen shows, which is what tells the two trainer states
     * apart.
     */
    private static String message(MbrRedirectionToTrnrActivity redirection) {
        return ((TextView) redirection.findViewById(R.id.tv_redirection_msg)).getText().toString();
    }

    @Test
    public void activeTrainersNumberLeadsToTheTrainerHome() {
        // 9100000001 belongs to an active trainer, as the message and the trainer home below
        // confirm.
        verifyNumber(true, "9100000001");
        MbrRedirectionToTrnrActivity redirection = nextActivity(MbrRedirectionToTrnrActivity.class);
        assertEquals("Mobile Number Verified! User Registered Already As Trainer!", message(redirection));
        // TrainerModuleChatService is bound before Proceed, so it is bound when the trainer home
        // opens.
        bindService(TrainerModuleChatService.class);
        click(redirection, R.id.proceed);
        nextHome(TrnrHomeScreenActivity.class);
    }

    @Test
    public void trainerAwaitingVerificationIsToldToCompleteAndLedToThePendingScreen() {
        // 9100000002 belongs to a trainer whose registration is still in progress.
        verifyNumber(true, "9100000002");
        MbrRedirectionToTrnrActivity redirection = nextActivity(MbrRedirectionToTrnrActivity.class);
        // The expected text is compared exactly, including the two spaces after "Verified!".
        assertEquals("Mobile Number Verified!  User Registration as Trainer is already in progress, Please Complete.", message(redirection));
        click(redirection, R.id.proceed);
        nextActivity(TrnrPendingVerificationActivity.class);
    }
}
