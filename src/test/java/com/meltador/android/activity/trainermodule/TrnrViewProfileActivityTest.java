/*
 * Drives the trainer's own profile under Robolectric. It opens the view screen from the home menu,
 * reads its list into label-to-value rows, and checks those rows and the rating bar against the
 * backend. It then opens the edit screen, saves an empty workplaces value and sees the error, and
 * saves new workplaces, a higher maximum fee and a hidden mobile. Finally it checks the refreshed
 * view screen. A second test compares the local period text with MeltadorUtil.getYearsDifference
 * for every day of the last six years.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.util.MeltadorUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T11 the trainer's own profile: view it (TrnrViewProfileActivity), then edit it (TrnrEditProfileActivity). */
@RunWith(RobolectricTestRunner.class)
public class TrnrViewProfileActivityTest {

    /** The label → value rows a profile screen's list shows, once its details have come. */
    static Map<String, String> rows(Activity screen) {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_profile_items);
        // The adapter is attached only once the profile details arrive. Waiting on it keeps the
        // loop below from reading a missing or empty list.
        waitUntil("the profile", () -> list.getAdapter() != null);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound off-screen through the adapter instead of being read from the
            // RecyclerView's children, so rows that were never laid out are still read. View type
            // 0 is passed for every row.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            // LinkedHashMap keeps display order, which the key-set assertion depends on. A
            // repeated label would overwrite the earlier value but keep its first position.
            rows.put(((TextView) row.itemView.findViewById(R.id.textView)).getText().toString(),
                    ((TextView) row.itemView.findViewById(R.id.tv_enter_otp)).getText().toString());
        }
        return rows;
    }

    private static String since(String date) {
        // Period.between counts whole years and whole months and drops the leftover days. For
        // example, a start three years, five months and ten days ago gives 3 Year(s) 5 Month(s).
        Period p = Period.between(LocalDate.parse(date), LocalDate.now());
        return p.getYears() + " Year(s) " + p.getMonths() + " Month(s)";
    }

    /**
     * Returns the drawable resource that the privacy icon of adapter position 8 was created from.
     * In the row order asserted in the test, position 8 is Mobile (Name 0 through Fee 9).
     */
    private static int mobilePrivacyIcon(TrnrViewProfileActivity profile) {
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.rv_profile_items);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 8);
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.privacy_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trainerViewsOwnProfileThenEditsWorkplacesFeeAndMobileVisibility() throws Exception {
        TrnrHomeScreenActivity home = trainerHome("9100000001", false);
        // clickMenuItem returns true only when the activity handled the item, so a missing or
        // ignored menu entry fails here.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_viewprofile));
        TrnrViewProfileActivity profile = nextActivity(TrnrViewProfileActivity.class);
        Map<String, String> rows = rows(profile);
        assertEquals("[Name, Age, Gender, Training Experience, Area of Expertise, City & Country, Service Locations, "
                + "Current Workplaces, Mobile, Fee]", rows.keySet().toString());
        assertEquals("Vikram Singh", rows.get("Name"));
        // Age is the whole years since the birth date, computed against today so the expected text
        // keeps up with the calendar.
        assertEquals(Period.between(LocalDate.of(1986, 3, 5), LocalDate.now()).getYears() + " Years", rows.get("Age"));
        assertEquals(since("2012-06-01"), rows.get("Training Experience"));
        assertEquals("Yoga, Running", rows.get("Area of Expertise"));
        assertEquals("Hyderabad, India", rows.get("City & Country"));
        assertEquals("Madhapur, Kondapur", rows.get("Service Locations"));
        assertEquals("Fit Hub, Madhapur", rows.get("Current Workplaces"));
        assertEquals("9100000001", rows.get("Mobile"));
        assertEquals("2000 - 5000 INR/Month", rows.get("Fee"));
        // The public icon matches the mobile-public box that is checked on the edit screen below.
        assertEquals(R.drawable.ic_visible_to_public15by15light, mobilePrivacyIcon(profile));
        // The expected rating is read from the backend at run time rather than fixed in the test.
        // It is compared with a 0.01 tolerance because the bar stores a float.
        String rating = new JSONObject(ChatPhone.backend("get_trainer_profile", "trainer_id", "trnr1")).getJSONObject("trainer_profile")
                .getString("rating");
        assertEquals(Float.parseFloat(rating), ((RatingBar) profile.findViewById(R.id.trnr_rating_bar)).getRating(), 0.01f);

        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_edit));
        TrnrEditProfileActivity edit = nextActivity(TrnrEditProfileActivity.class);
        final EditText workplaces = (EditText) edit.findViewById(R.id.et_current_workplaces);
        // The edit form fills its fields only after its own fetch, so the test waits for a
        // non-empty workplaces field before reading the name and the checkbox.
        waitUntil("the current details", () -> workplaces.getText().length() > 0);
        assertEquals("Vikram", ((EditText) edit.findViewById(R.id.first_name)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_mobile_number_public)).isChecked());
        try {
            // A single space counts as empty. The save shows a field error and no new screen
            // starts, so the test keeps typing on the same form.
            type(edit, R.id.et_current_workplaces, " ");
            click(edit, R.id.save_button);
            assertEquals("Please Enter Current Workplace(s)", workplaces.getError().toString());
            type(edit, R.id.et_current_workplaces, "Fit Hub, Madhapur; Iron Temple, Kondapur");
            // Only the maximum changes. The view builds Fee as minimum - maximum, so a minimum of
            // 2000 and a maximum of 5500 read as 2000 - 5500 INR/Month.
            type(edit, R.id.et_max_charges, "5500");
            CheckBox mobilePublic = (CheckBox) edit.findViewById(R.id.cb_mobile_number_public);
            // performClick toggles the box the way a tap does, which turns the mobile to hidden.
            mobilePublic.performClick();
            assertTrue(!mobilePublic.isChecked());
            click(edit, R.id.save_button);
            // Saving starts a fresh view screen, and the rows and the icon are read from that new
            // instance.
            TrnrViewProfileActivity updated = nextActivity(TrnrViewProfileActivity.class);
            assertEquals("Profile Updated!", latestToast());
            rows = rows(updated);
            assertEquals("Fit Hub, Madhapur; Iron Temple, Kondapur", rows.get("Current Workplaces"));
            assertEquals("2000 - 5500 INR/Month", rows.get("Fee"));
            assertEquals(R.drawable.ic_visible_to_none15by15light, mobilePrivacyIcon(updated));
        } finally {
            // other tests read trnr1's profile: it gets its seeded details back
            ChatPhone.backend("update_trainer_profile", "trainer_id", "trnr1", "current_workplaces", "Fit Hub, Madhapur",
                    "max_charges", "5000", "mobile_number_v", "PUBLIC");
        }
    }

    /** "Training Experience" counts whole years and months up to today, e.g. 2 Year(s) 0 Month(s) for 2015-01-01 on 2017-01-31. */
    @Test
    public void trainingExperienceCountsWholeYearsAndMonths() {
        // Every day from six years ago up to and including today is compared, which covers
        // month-end and leap-day starts. The start date is the assertion message, so a failure
        // names the day.
        for (LocalDate start = LocalDate.now().minusYears(6); !start.isAfter(LocalDate.now()); start = start.plusDays(1)) {
            assertEquals(start.toString(), since(start.toString()), MeltadorUtil.getYearsDifference(start.toString()));
        }
    }
}
