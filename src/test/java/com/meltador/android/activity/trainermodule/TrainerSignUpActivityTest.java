/*
 * Robolectric test of trainer sign-up on TrainerSignUpActivity, reached after verifying a new
 * mobile on the trainer path. The test fills the form, picks two fitness categories from the
 * multi-choice list, saves once without the minimum fee to see it refused, then saves again. It
 * then reads the new trainer back from the server through ChatPhone.backend, using the user id
 * that PrefManager kept. The pickDate helper drives every date field the same way.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.verifyNumber;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.util.PrefManager;
import com.meltador.android.widgets.MultiSelectionSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** T2 sign up as trainer (TrainerSignUpActivity → add_new_trainer), after T1 from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrainerSignUpActivityTest {

    /**
     * Opens the date picker of the given field, sets the date and confirms it; the main looper is
     * idled after the click so the dialog exists, and again after confirming so the field gets its
     * text. Months count from zero, as in DatePickerDialog.
     */
    private static void pickDate(TrainerSignUpActivity signUp, int field, int year, int month, int day) {
        click(signUp, field);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newTrainerPicksTwoCategoriesForgetsTheFeeThenRegisters() throws Exception {
        String mobile = newMobile();
        // The false flag takes the trainer path, so the next screen is TrainerSignUpActivity.
        verifyNumber(false, mobile);
        final TrainerSignUpActivity signUp = nextActivity(TrainerSignUpActivity.class);
        final MultiSelectionSpinner expertise = (MultiSelectionSpinner) signUp.findViewById(R.id.area_of_expertise);

        type(signUp, R.id.first_name, "Rohan");
        type(signUp, R.id.last_name, "Kapoor");
        // Month 10 is November, giving "1989-11-04".
        pickDate(signUp, R.id.date_of_birth, 1989, 10, 4);
        assertEquals("1989-11-04", ((EditText) signUp.findViewById(R.id.date_of_birth)).getText().toString());
        ((Spinner) signUp.findViewById(R.id.gender)).setSelection(1);

        // the categories come from the server; the user ticks Yoga and Running in the spinner's list
        waitUntil("the fitness categories", () -> expertise.getCount() > 0);
        click(signUp, R.id.area_of_expertise);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        // Positions 0 and 2 are ticked; the final assertions show position 0 is "Yoga", so the
        // choice is Yoga and Running in list order.
        assertEquals("Running", list.getItemAtPosition(2));
        // The item's view is built from the adapter, and position doubles as id, so the click
        // looks like a tap on that row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows the chosen list in bracket form, while the spinner shows the same names
        // joined by a comma and space.
        assertEquals("[Yoga, Running]", latestToast());
        assertEquals("Yoga, Running", expertise.getSelectedItem());

        // Month 0 is January, which the stored profile must show as "2015-01-01".
        pickDate(signUp, R.id.training_since, 2015, 0, 1);
        // The city is already filled with "Hyderabad" without being typed.
        assertEquals("Hyderabad", ((EditText) signUp.findViewById(R.id.city)).getText().toString());
        type(signUp, R.id.et_max_charges, "6000");
        click(signUp, R.id.save_button);
        // With only the maximum fee given, saving must set an error on the minimum fee and start
        // no activity.
        assertEquals("Please enter minimum fee!", ((EditText) signUp.findViewById(R.id.et_min_charges)).getError().toString());
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(signUp, R.id.et_min_charges, "2500");
        click(signUp, R.id.save_button);
        // A complete form moves on to TrnrServiceLocationsActivity, and the account is marked
        // "signed_in".
        nextActivity(TrnrServiceLocationsActivity.class);
        assertEquals("Success", latestToast());
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals("signed_in", pref.getAccountStatus());

        // The profile is read back from the server by the trainer id kept in PrefManager, so the
        // check covers what was sent, not what the screen shows.
        JSONObject trainer = new JSONObject(ChatPhone.backend("get_trainer_profile", "trainer_id", pref.getUserId()))
                .getJSONObject("trainer_profile");
        assertEquals("Rohan Kapoor", trainer.getString("first_name") + " " + trainer.getString("last_name"));
        assertEquals("Yoga, Running", trainer.getString("area_of_expertise"));
        // Several fields are joined into one string so a single comparison covers them; gender
        // position 1 is stored as "Female", and the fees appear as min-max.
        assertEquals("1989-11-04 Female 2015-01-01 2500-6000 " + mobile, trainer.getString("dob") + " " + trainer.getString("gender") + " "
                + trainer.getString("training_since") + " " + trainer.getString("min_charges") + "-" + trainer.getString("max_charges")
                + " " + trainer.getString("mobile_number"));
    }
}
