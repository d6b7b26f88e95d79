/*
 * Runs a member through a trainer's reviews. The member opens them from a searched trainer's
 * profile, adds two, and returns to the search. reviews waits for the list's adapter and copies
 * every item as a string. submit types a review, sends it and waits for the list to reach an exact
 * count. It then checks that the input box was cleared. Pressing submit on an empty box first must
 * add nothing, which the counts and the final tail of the list prove.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.searchTrainers;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M17 read a trainer's reviews and write several; an empty review is not sent; the way back keeps the search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrReviewTrainerActivityTest {

    /**
     * The adapter is null until the reviews load, so reading before the wait would fail; each item
     * is taken to be a String.
     */
    private static List<String> reviews(final ListView list) {
        waitUntil("the reviews", () -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        return shown;
    }

    /**
     * expectedCount is absolute: with 2 earlier reviews, the first call waits for 3 rows and the
     * second for 4.
     */
    private static void submit(MbrReviewTrainerActivity screen, String review, final int expectedCount) {
        final ListView list = (ListView) screen.findViewById(R.id.lv_reviews);
        type(screen, R.id.et_review_trainer, review);
        click(screen, R.id.btn_submit_review);
        waitUntil("the review to be listed", () -> list.getAdapter().getCount() == expectedCount);
        // After a send that was listed, the input box must be empty again.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_review_trainer)).getText().toString());
    }

    @Test
    public void readsTheReviewsAddsTwoSkipsAnEmptyOneAndComesBackToTheSameSearch() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        ((ListView) searchTrainers(home, "Gym Workout", "").findViewById(R.id.lv_trainer_search_results)).performItemClick(null, 0, 0);
        shadowOf(nextActivity(MbrTrainerProfileActivity.class)).clickMenuItem(R.id.action_reviews);
        MbrReviewTrainerActivity screen = nextActivity(MbrReviewTrainerActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_reviews);
        List<String> before = reviews(list);
        // Only the first two reviews are pinned, so the list may hold more earlier reviews.
        assertEquals(Arrays.asList("Tough sessions, but he watches your form.", "Helped me lift safely after a knee injury."), before.subList(0, 2));

        // The box is still empty here, so nothing may be added; otherwise the tail compared below
        // would hold an empty review.
        click(screen, R.id.btn_submit_review);
        submit(screen, "Great warm-up routines.", before.size() + 1);
        submit(screen, "Flexible timings on weekends.", before.size() + 2);
        List<String> after = reviews(list);
        // The tail after the earlier reviews must be exactly the two new ones, in sending order;
        // with 2 earlier reviews that is subList(2, 4).
        assertEquals(Arrays.asList("Great warm-up routines.", "Flexible timings on weekends."), after.subList(before.size(), after.size()));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(nextActivity(MbrTrainerProfileActivity.class)).clickMenuItem(android.R.id.home);
        ListView again = (ListView) nextActivity(MbrTrnrSearchResultsActivity.class).findViewById(R.id.lv_trainer_search_results);
        // Up from the reviews and then from the profile reruns the same search, which still finds
        // only Arjun Mehta.
        assertEquals(Collections.singletonList("Arjun Mehta"), names(again));
    }
}
