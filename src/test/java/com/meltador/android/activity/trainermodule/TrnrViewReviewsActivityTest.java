/*
 * Checks that the trainer's reviews screen lists every review the backend holds for the seeded
 * trainer, oldest first. Two reviews with a run-unique tag are added by new members, and the
 * backend count is read. The list's size, its first entry and its last two entries are then
 * compared, and the up button must lead back to the home.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T12 the trainer's own reviews (TrnrViewReviewsActivity), from the home's menu. */
@RunWith(RobolectricTestRunner.class)
public class TrnrViewReviewsActivityTest {

    @Test
    public void trainerReadsAllReviewsOldestFirst() throws Exception {
        // The tag makes the review texts unique to this run, so the last two rows can be matched
        // even when earlier runs left reviews on the same trainer.
        String tag = String.valueOf(System.nanoTime() % 100000000);
        for (String text : new String[] {"Great warm-ups " + tag, "Helped me run my first 10k " + tag}) {
            // Each review comes from a new member with a fresh mobile. The username mixes the text
            // length with the tag, so the two usernames differ.
            String member = ChatPhone.newMember(newMobile(), "rev" + text.length() + "x" + tag);
            ChatPhone.backend("add_member_review_to_trainer", "member_id", member, "trainer_id", "trnr1", "review", text);
        }
        // The count is read after the additions, so it includes them and any reviews that were
        // already stored.
        int reviews = new JSONObject(ChatPhone.backend("get_trainer_reviews", "trainer_id", "trnr1")).getJSONArray("trainer_reviews").length();

        TrnrHomeScreenActivity home = trainerHome("9100000001", false);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_reviews));
        TrnrViewReviewsActivity screen = nextActivity(TrnrViewReviewsActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.lv_reviews);
        waitUntil("the reviews", () -> list.getAdapter() != null);
        assertEquals(reviews, list.getCount());
        // Position 0 holds the seeded oldest review. The new reviews sit at the end in the order
        // they were added.
        assertEquals("Patient trainer, clear plans. My back pain is much better.", review(list, 0));
        assertEquals("Great warm-ups " + tag, review(list, reviews - 2));
        assertEquals("Helped me run my first 10k " + tag, review(list, reviews - 1));

        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        nextActivity(TrnrHomeScreenActivity.class);
    }

    private static String review(ListView list, int position) {
        // getView with no recycled view inflates the row anew, so any position can be read,
        // including positions off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_review)).getText().toString();
    }
}
