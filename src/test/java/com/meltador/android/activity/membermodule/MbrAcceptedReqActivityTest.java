/*
 * Sets up the backend first: a new member, a second member made fitmates with the first, and a new
 * trainer linked to the first by a friend request and a contact. It then logs that member in and
 * opens the accepted-requests list from the newsfeed. The list is opened twice; the thread count
 * taken after the first opening must hold after the second. Each row of the second list then opens
 * the matching profile screen, checked by its title and one of its profile rows.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.fitmates;
import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.volleyThreads;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M7 the member's accepted requests, opening the profile of the member and of the trainer who accepted. */
@RunWith(RobolectricTestRunner.class)
public class MbrAcceptedReqActivityTest {

    @Test
    public void acceptedRequestsOpenTheMembersAndTheTrainersProfiles() throws Exception {
        // a new member whose requests a new member and a new trainer accepted
        String mobile = newMobile(), n = mobile.substring(4);
        String me = ChatPhone.newMember(mobile, "kavya" + n);
        fitmates(me, ChatPhone.newMember(newMobile(), "leela" + n));
        // The trainer id is read from the profile object of the sign-up reply; the expertise ids
        // sent here are what the trainer's profile later shows as its area of expertise.
        String trainer = new JSONObject(ChatPhone.backend("add_new_trainer", "mobile_number", newMobile(), "first_name", "Mohan",
                "last_name", "Das" + n, "gender", "Male", "dob", "1985-01-01", "training_since", "2015-01-01", "city_name", "Hyderabad",
                "country", "India", "area_of_expertise_ids", "[1, 3]", "min_charges", "1000", "max_charges", "2500"))
                .getJSONObject("profile").getString("trainer_id");
        ChatPhone.backend("add_member_trainer_friend_request", "member_id", me, "trainer_id", trainer);
        ChatPhone.backend("add_member_trainer_contact", "member_id", me, "trainer_id", trainer);

        final MbrHomeScreenActivity home = memberHome(mobile, false);
        // The click waits until the accepted-requests view has text, which shows that the newsfeed
        // has loaded.
        waitUntil("the newsfeed", () -> ((TextView) home.findViewById(R.id.tv_acc_requests)).getText().length() > 0);
        click(home, R.id.tv_acc_requests);
        // The first opening only loads the list; its names are read and dropped, and the thread
        // count taken right after is the baseline for the second opening.
        names((ListView) nextActivity(MbrAcceptedReqActivity.class).findViewById(R.id.lv_accepted_requests));
        long threads = volleyThreads();
        click(home, R.id.tv_acc_requests);
        MbrAcceptedReqActivity accepted = nextActivity(MbrAcceptedReqActivity.class);
        final ListView list = (ListView) accepted.findViewById(R.id.lv_accepted_requests);
        // The order matters: the member's row comes first and the trainer's second, and the item
        // clicks below use indices 0 and 1.
        assertEquals(Arrays.asList("leela" + n + " Test", "Mohan Das" + n), names(list));
        assertEquals("opening the list again starts no request threads", threads, volleyThreads());
        // performItemClick is given child views, which exist only once the list has laid out both
        // rows.
        waitUntil("the rows", () -> list.getChildCount() == 2);

        // The member's row opens the member profile screen, whose rows include the health concerns
        // sent at sign-up.
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        MbrMeltadorProfileActivity member = nextActivity(MbrMeltadorProfileActivity.class);
        assertEquals("leela" + n + " Test", member.getTitle().toString());
        assertTrue(profileRows(member).contains("Health Concerns: None"));

        // The trainer's row opens a different screen, the trainer profile, titled with the
        // trainer's full name.
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
        MbrTrainerProfileActivity trainerProfile = nextActivity(MbrTrainerProfileActivity.class);
        assertEquals("Mohan Das" + n, trainerProfile.getTitle().toString());
        assertTrue(profileRows(trainerProfile).contains("Area of Expertise: Yoga, Running"));
    }
}
