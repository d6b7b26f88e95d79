/*
 * Searches for trainers from a freshly signed-up member's home, with the Geocoding shadow standing
 * in for location lookups. It runs an Any search, an expertise-filtered search and a name search,
 * reading each result list as names. It then opens the single name match, checks its title and
 * some profile rows, and checks that going up shows the same single match again.
 */
package com.meltador.android.fragments;

import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.searchTrainers;
import static com.meltador.android.AppDriver.signUpMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrTrainerProfileActivity;
import com.meltador.android.activity.membermodule.MbrTrnrSearchResultsActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M14 the find-trainers tab and its search results (the seeded active trainers Vikram Singh and Arjun Mehta work near Madhapur). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class Mbr_Find_Trainer_FragmentTest {

    private static ListView results(MbrTrnrSearchResultsActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_trainer_search_results);
    }

    @Test
    public void findsTrainersNearTheMemberByExpertiseOrNameAndOpensOneThenReturnsToTheSameSearch() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        // searchTrainers takes an expertise choice and a name. Any with an empty name lists every
        // nearby trainer, in the order asserted.
        assertEquals(Arrays.asList("Vikram Singh", "Arjun Mehta"), names(results(searchTrainers(home, "Any", ""))));
        assertEquals(Collections.singletonList("Arjun Mehta"), names(results(searchTrainers(home, "Gym Workout", ""))));
        // A lower-case part of the name is enough to match.
        ListView byName = results(searchTrainers(home, "Any", "vikram"));
        assertEquals(Collections.singletonList("Vikram Singh"), names(byName));

        // A null view with position 0 opens the first result as a tap would.
        byName.performItemClick(null, 0, 0);
        MbrTrainerProfileActivity profile = nextActivity(MbrTrainerProfileActivity.class);
        assertEquals("Vikram Singh", profile.getTitle().toString());
        List<String> rows = profileRows(profile);
        // containsAll checks only these rows, in any order. The full row list is the failure
        // message.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Area of Expertise: Yoga, Running", "Service Locations: Madhapur, Kondapur",
                "Mobile: 9100000001", "Fee: 2000 - 5000 INR/Month")));
        assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
        // Going up brings back a results screen that still applies the earlier name filter, not
        // the full list.
        assertEquals(Collections.singletonList("Vikram Singh"), names(results(nextActivity(MbrTrnrSearchResultsActivity.class))));
    }
}
