/*
 * Runs one member through rating a trainer they found by search. The member signs up, searches
 * with "Any" and opens the second result's profile. The rate helper opens the rating screen from
 * that profile's menu and returns it only once the member's earlier rating has loaded. A first
 * rating of 0 is refused with a toast, and a rating of 4 is saved. Reopening the screen then shows
 * UPDATE with the stored 4. Up twice leads back to results that list the same trainers in the same
 * order.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.searchTrainers;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import com.meltador.android.AppDriver;
import com.meltador.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** M16 rate a trainer found by search: a zero rating is refused, a rating is saved, the way back keeps the search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrRateTrainerActivityTest {

    /**
     * Every caller gets the rating screen only after its previous_rating field is set, so the
     * button text and label visibility are read after the load.
     */
    private static MbrRateTrainerActivity rate(MbrTrainerProfileActivity profile) {
        shadowOf(profile).clickMenuItem(R.id.action_ratetrainer);
        final MbrRateTrainerActivity rate = nextActivity(MbrRateTrainerActivity.class);
        // the screen looks the same before the earlier rating arrives as after a 0 arrived, so this waits for the value itself
        waitUntil("the member's earlier rating", () -> ReflectionHelpers.getField(rate, "previous_rating") != null);
        return rate;
    }

    @Test
    public void refusesAZeroRatingThenSavesOneAndComesBackToTheSameSearch() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        ((ListView) searchTrainers(home, "Any", "").findViewById(R.id.lv_trainer_search_results)).performItemClick(null, 1, 1);
        MbrRateTrainerActivity rate = rate(nextActivity(MbrTrainerProfileActivity.class));
        // With no earlier rating the button reads SUBMIT and the previous-rating label is hidden.
        assertEquals("SUBMIT", ((Button) rate.findViewById(R.id.btn_update_rating)).getText().toString());
        assertEquals(View.GONE, rate.findViewById(R.id.tv_previous_rating_label).getVisibility());
        // The rating bar is left at 0, which is refused with the toast below.
        click(rate, R.id.btn_update_rating);
        assertEquals("Invalid Rating!", latestToast());

        ((RatingBar) rate.findViewById(R.id.rateTrainer)).setRating(4);
        click(rate, R.id.btn_update_rating);
        // A valid rating returns to the trainer's profile, whose title confirms it is the same
        // trainer.
        MbrTrainerProfileActivity profile = nextActivity(MbrTrainerProfileActivity.class);
        assertEquals("Arjun Mehta", profile.getTitle().toString());
        // Reopening the rating screen now finds the stored rating, so the button reads UPDATE, the
        // label shows and the bar is preset to 4.
        rate = rate(profile);
        assertEquals("UPDATE", ((Button) rate.findViewById(R.id.btn_update_rating)).getText().toString());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.tv_previous_rating_label).getVisibility());
        assertEquals(4f, ((RatingBar) rate.findViewById(R.id.rateTrainer)).getRating(), 0f);

        // Up from the rating, then from the profile, reruns the member's search
        shadowOf(rate).clickMenuItem(android.R.id.home);
        shadowOf(nextActivity(MbrTrainerProfileActivity.class)).clickMenuItem(android.R.id.home);
        ListView again = (ListView) nextActivity(MbrTrnrSearchResultsActivity.class).findViewById(R.id.lv_trainer_search_results);
        // The order matters: the rerun search must list the two trainers exactly as the first
        // search did.
        assertEquals(Arrays.asList("Vikram Singh", "Arjun Mehta"), names(again));
    }
}
