/*
 * Robolectric test of member sign-up, driven through the AppDriver helpers, with geocoding served
 * by the AppDriver.Geocoding shadow. After the mobile number is verified on the member path,
 * MemberSignUpActivity opens and first shows its Google Play services dialog, which each test
 * closes. The first test fills and validates the form, confirms the typed address in a dialog and
 * lands on MbrHomeScreenActivity, then checks what PrefManager stored. The second test shows that
 * turning on the current-location switch without a location client leaves city and area open for
 * typing.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.bindService;
import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.verifyNumber;
import static com.meltador.android.AppDriver.waitUntil;
import static com.meltador.android.ChatScreens.nextHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.R;
import com.meltador.android.service.MyService;
import com.meltador.android.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** M3 sign up as member, from MainActivity through MemberSignUpActivity's typed-address path to the member home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MemberSignUpActivityTest {

    @Test
    public void newMemberFillsTheFormAndReachesHome() {
        String mobile = newMobile();
        // The username takes the mobile's characters from index 5 on, so each run asks for a name
        // that is not taken yet; for a mobile "9100012345" it would be "neha12345".
        String userName = "neha" + mobile.substring(5);

        // The true flag takes the member path, which is why the next screen expected is
        // MemberSignUpActivity.
        verifyNumber(true, mobile);
        final MemberSignUpActivity signUp = nextActivity(MemberSignUpActivity.class);
        // Google Play services is not on this host: the screen's own check shows its dialog, the user closes it
        Dialog playServices = ShadowDialog.getLatestDialog();
        assertTrue(playServices.isShowing());
        playServices.cancel();

        final Spinner categories = (Spinner) signUp.findViewById(R.id.fitness_training_interest_spinner);
        // The category list arrives later than the screen, so the test polls until the spinner has
        // an adapter before it reads or selects items.
        waitUntil("the fitness categories", () -> categories.getAdapter() != null);
        assertTrue(categories.getCount() > 1);
        // Position 2 must be "Running", because the group check at the end expects the "Running
        // Fitmates" group that this choice leads to.
        assertEquals("Running", categories.getItemAtPosition(2));
        categories.setSelection(2);
        ((Spinner) signUp.findViewById(R.id.gender_spinner)).setSelection(1);
        CompoundButton womenGroups = (CompoundButton) signUp.findViewById(R.id.prefer_women_groups_switch);
        // The switch is only clicked once it is visible, after the gender choice above.
        waitUntil("the women-only groups switch", () -> womenGroups.getVisibility() == View.VISIBLE);
        womenGroups.performClick();
        assertTrue(womenGroups.isChecked());

        click(signUp, R.id.date_of_birth);
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the field must read
        // "1994-06-20".
        picker.updateDate(1994, 5, 20);
        assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        final EditText dob = (EditText) signUp.findViewById(R.id.date_of_birth);
        // The picked date reaches the EditText only after the dialog's callback runs, so the test
        // waits for the formatted text.
        waitUntil("the date of birth", () -> dob.getText().toString().equals("1994-06-20"));

        // a username that is taken is refused when the field is left, a free one is accepted
        final EditText username = (EditText) signUp.findViewById(R.id.username);
        username.requestFocus();
        type(signUp, R.id.username, "asha");
        // Moving focus to another field is what sets off the check on the username, so focus is
        // moved away after each attempt; "asha" is a name that already exists.
        signUp.findViewById(R.id.health_concerns).requestFocus();
        waitUntil("the username check", () -> username.getError() != null);
        assertEquals("Username already taken!", username.getError().toString());
        username.requestFocus();
        type(signUp, R.id.username, userName);
        signUp.findViewById(R.id.health_concerns).requestFocus();
        waitUntil("the username check", () -> username.getError() == null);

        // First name is left empty on purpose, so the first save must be refused with an error set
        // on that field.
        type(signUp, R.id.last_name, "Shah");
        type(signUp, R.id.city, "Hyderabad");
        type(signUp, R.id.area, "Madhapur");
        click(signUp, R.id.save_button);
        assertEquals("Please enter first name!", ((EditText) signUp.findViewById(R.id.first_name)).getError().toString());

        type(signUp, R.id.first_name, "Neha");
        click(signUp, R.id.save_button);
        // With the form complete, saving shows an address confirmation whose message must contain
        // the typed area.
        AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) address.findViewById(android.R.id.message)).getText().toString().contains("Madhapur"));
        // MyService is bound before the address is confirmed, so it is already in place when the
        // confirmation goes on to the server.
        bindService(MyService.class);
        assertTrue(address.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        nextHome(MbrHomeScreenActivity.class);
        assertEquals("Success", latestToast());
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals(userName, pref.getKeyUserName());
        // the server put the new member in the groups of the chosen category and the typed place
        String groups = pref.getKeyGroupIds();
        // The stored group list is passed as the assertion message so a failure shows it; the
        // three names follow from the category, from area plus city, and from the women-only
        // switch.
        assertTrue(groups, groups.contains("Running Fitmates") && groups.contains("Madhapur, Hyderabad Fitmates")
                && groups.contains("Women of Madhapur, Hyderabad"));
    }

    @Test
    public void theCurrentLocationWithoutPlayServicesLeavesTheAddressToType() {
        verifyNumber(true, newMobile());
        MemberSignUpActivity signUp = nextActivity(MemberSignUpActivity.class);
        ShadowDialog.getLatestDialog().cancel(); // Google Play services is not on this host, so the screen has no location client
        CompoundButton useLocation = (CompoundButton) signUp.findViewById(R.id.use_current_location_switch);
        // Clicking the switch makes the screen ask for the two location permissions.
        useLocation.performClick();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Robolectric does not answer a permission request by itself, so the test grants both
        // permissions and hands the result back with the request code of the last request.
        signUp.onRequestPermissionsResult(shadowOf(signUp).getLastRequestedPermission().requestCode, location,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With no location client the switch ends up off, and both address fields stay enabled for
        // typing.
        assertFalse(useLocation.isChecked());
        assertTrue(signUp.findViewById(R.id.city).isEnabled() && signUp.findViewById(R.id.area).isEnabled());
    }
}
