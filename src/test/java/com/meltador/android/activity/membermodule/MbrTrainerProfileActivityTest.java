/*
 * Runs a member through every link to trainer trnr3, as seen on his profile. The member finds him
 * by search and sends a friend request. trainerAccepts makes the backend calls that accept it, and
 * fromAcceptedRequests reaches his profile again through the home's accepted-requests card. The
 * profile menu changes with the link, and unfriend sets the relation back to UNKNOWN. A second
 * acceptance is followed by a block, after which a search no longer finds him. A second test
 * counts Volley threads, which must not grow when his profile is opened again and a request is
 * sent.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.nextScreen;
import static com.meltador.android.AppDriver.optionsMenu;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.searchTrainers;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static com.meltador.android.ChatScreens.nextHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M15 a trainer's profile as a member sees it: send a request; once accepted, unfriend; once accepted again, block. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrTrainerProfileActivityTest {

    /** Arjun Mehta (trnr3) accepts the member's request, as his own app would. */
    private static void trainerAccepts(String member) throws Exception {
        // Both calls are needed for the member to show under accepted requests; the friend-request
        // call is made before the contact call.
        ChatPhone.backend("add_member_trainer_friend_request", "member_id", member, "trainer_id", "trnr3");
        // Each call answers only once the backend has handled it, so callers may refresh right
        // after.
        ChatPhone.backend("add_member_trainer_contact", "member_id", member, "trainer_id", "trnr3");
    }

    /** From a refreshed home, the newsfeed's accepted-requests line, then the trainer in that list. */
    private static MbrTrainerProfileActivity fromAcceptedRequests(MbrHomeScreenActivity home) {
        // Refresh is clicked on the home the caller passed in; the refreshed home is reassigned
        // only locally, so each call starts from the caller's home.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_refresh));
        home = nextHome(MbrHomeScreenActivity.class);
        final View card = home.findViewById(R.id.cv_acc_requests);
        // The card is hidden until the accepted requests load, so the click waits for it to show.
        waitUntil("the accepted requests card", () -> card.getVisibility() == View.VISIBLE);
        click(home, R.id.tv_acc_requests);
        ListView accepted = (ListView) nextActivity(MbrAcceptedReqActivity.class).findViewById(R.id.lv_accepted_requests);
        // Exactly one accepted trainer is expected, so row 0 below is Arjun Mehta.
        assertEquals(Collections.singletonList("Arjun Mehta"), names(accepted));
        accepted.performItemClick(null, 0, 0);
        return nextActivity(MbrTrainerProfileActivity.class);
    }

    @Test
    public void requestsATrainerFoundBySearchThenUnfriendsAndBlocksHimOnceAccepted() throws Exception {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        String me = userId();
        ListView found = (ListView) searchTrainers(home, "Gym Workout", "").findViewById(R.id.lv_trainer_search_results);
        found.performItemClick(null, 0, 0);
        MbrTrainerProfileActivity profile = nextActivity(MbrTrainerProfileActivity.class);
        assertEquals("Arjun Mehta", profile.getTitle().toString());
        assertTrue(profileRows(profile).contains("Service Locations: Madhapur, Gachibowli"));
        // With no link yet, the menu offers no unfriend item.
        assertNull(optionsMenu(profile).findItem(R.id.action_unfriend));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_sendrequest));
        nextScreen(MbrHomeScreenActivity.class);
        // The id is matched with its quotes so that it counts only as a whole JSON string and not
        // as part of a longer id.
        assertTrue(ChatPhone.backend("get_trainer_pending_friend_requests", "trainer_id", "trnr3").contains("\"" + me + "\""));

        trainerAccepts(me);
        profile = fromAcceptedRequests(home);
        // Once accepted, the menu offers chat and no longer offers send request.
        Menu menu = optionsMenu(profile);
        assertNotNull(menu.findItem(R.id.action_chat));
        assertNull(menu.findItem(R.id.action_sendrequest));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_unfriend));
        nextScreen(MbrHomeScreenActivity.class);
        // Unfriending clears the relation, which the backend then reports as "UNKNOWN".
        assertTrue(ChatPhone.backend("get_member_trainer_relation_details", "member_id", me, "trainer_id", "trnr3").contains("\"UNKNOWN\""));

        // The request is accepted again so that block can be tried on a linked trainer.
        trainerAccepts(me);
        profile = fromAcceptedRequests(home);
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_block));
        // a blocked trainer is no longer found
        assertEquals(Collections.singletonList("Vikram Singh"),
                names((ListView) searchTrainers(nextHome(MbrHomeScreenActivity.class), "Any", "").findViewById(R.id.lv_trainer_search_results)));
    }

    @Test
    public void openingATrainersProfileAgainAndSendingARequestStartNoMoreRequestThreads() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        ListView found = (ListView) searchTrainers(home, "Gym Workout", "").findViewById(R.id.lv_trainer_search_results);
        found.performItemClick(null, 0, 0);
        // Reading the rows waits for the first profile to load, so the baseline below includes the
        // threads that load started.
        profileRows(nextActivity(MbrTrainerProfileActivity.class));
        long threads = AppDriver.volleyThreads();
        // The same result row is reopened from the search list, giving a second profile instance.
        found.performItemClick(null, 0, 0);
        MbrTrainerProfileActivity profile = nextActivity(MbrTrainerProfileActivity.class);
        profileRows(profile);
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_sendrequest));
        nextScreen(MbrHomeScreenActivity.class);
        // Neither the second profile load nor the request may leave more Volley threads than the
        // baseline.
        assertEquals(threads, AppDriver.volleyThreads());
    }
}
