/*
 * Runs a member through viewing and editing their own profile. After sign-up the home's
 * edit-profile item opens the view screen, whose rows are checked in full and in order. The view's
 * own menu opens the edit screen. An empty first name is refused there with a field error. A valid
 * edit returns to a new view screen, and the backend is then asked whether the mobile visibility
 * was saved. A second test opens the profile twice from home and checks that the Volley thread
 * count does not grow.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M22 the member's own profile: view it, then edit it (an empty first name refused) through update_member_profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrViewProfileActivityTest {

    @Test
    public void showsTheOwnProfileThenSavesTheEditedNameHealthConcernsAndMobileVisibility() throws Exception {
        String mobile = newMobile();
        MbrHomeScreenActivity home = signUpMember(mobile, "Anu", false);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_editprofile));
        MbrViewProfileActivity view = nextActivity(MbrViewProfileActivity.class);
        // assertEquals on the list fixes both the rows and their order; empty health concerns
        // still give a row, ending in a space.
        assertEquals(Arrays.asList("Name: Anu Tester", "Dob: 1990-01-15", "Gender: Male", "Fitness Interests: Yoga", "Health Concerns: ",
                "Location: Madhapur, Hyderabad, India", "Mobile: " + mobile), profileRows(view));
        // The user name is "anu" plus the mobile from its fifth character on, so a number such as
        // 9100012345 gives "anu012345".
        assertEquals("anu" + mobile.substring(4), ((TextView) view.findViewById(R.id.tv_username)).getText().toString());

        assertTrue(shadowOf(view).clickMenuItem(R.id.action_editprofile));
        final MbrEditProfileActivity edit = nextActivity(MbrEditProfileActivity.class);
        // The update button stays disabled until the profile's values are filled in, so the fields
        // are read only after it enables.
        waitUntil("the profile's values", () -> edit.findViewById(R.id.btn_update_profile).isEnabled());
        EditText firstName = (EditText) edit.findViewById(R.id.et_edit_first_name);
        assertEquals("Anu", firstName.getText().toString());
        type(edit, R.id.et_edit_first_name, "");
        click(edit, R.id.btn_update_profile);
        // An empty first name is refused with an error on the field itself, and the edit screen
        // stays open.
        assertEquals("Please enter first name!", firstName.getError().toString());

        type(edit, R.id.et_edit_first_name, "Anita");
        type(edit, R.id.et_edit_health_concerns, "Mild asthma");
        ((Spinner) edit.findViewById(R.id.sp_mobile_number_v)).setSelection(1);
        click(edit, R.id.btn_update_profile);
        // A successful update returns to a new view screen with a "Profile updated" toast.
        view = nextActivity(MbrViewProfileActivity.class);
        assertEquals("Profile updated", latestToast());
        List<String> rows = profileRows(view);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Name: Anita Tester", "Health Concerns: Mild asthma")));
        // The visibility is read back from get_member_profile, so the check covers what was saved
        // and not just the screen.
        assertEquals("FITMATES", new JSONObject(ChatPhone.backend("get_member_profile", "member_id", userId()))
                .getJSONObject("member_profile").getString("mobile_number_v"));
    }

    @Test
    public void openingTheOwnProfileAgainStartsNoMoreRequestThreads() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_editprofile));
        // Reading the rows waits for the first load, so the baseline includes the threads that
        // load started.
        profileRows(nextActivity(MbrViewProfileActivity.class));
        long threads = AppDriver.volleyThreads();
        // The second open goes through the same home instance.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_editprofile));
        profileRows(nextActivity(MbrViewProfileActivity.class));
        // Opening the profile a second time may not leave more Volley threads than the first open
        // did.
        assertEquals(threads, AppDriver.volleyThreads());
    }
}
