/*
 * Robolectric tests of how a trainer sees members' profiles. The first test has two new members
 * ask "trnr1", accepts both on TrnrNewRequestsActivity, opens each on TrnrClientProfileActivity
 * and checks the shown details and the chat, unfriend and block actions against the relationship
 * the server reports. The second opens a group member from TrnrUserCreatedGroupInfoActivity on
 * MemberProfileActivity and checks that only details the member made public are shown and that Up
 * returns to the same group. Helpers from TrnrNewRequestsActivityTest and
 * TrnrViewProfileActivityTest do the setup and read the profile rows.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.waitUntil;
import static com.meltador.android.activity.trainermodule.TrnrNewRequestsActivityTest.memberAsking;
import static com.meltador.android.activity.trainermodule.TrnrNewRequestsActivityTest.relationship;
import static com.meltador.android.activity.trainermodule.TrnrNewRequestsActivityTest.requestsOfTrnr1;
import static com.meltador.android.activity.trainermodule.TrnrNewRequestsActivityTest.row;
import static com.meltador.android.activity.trainermodule.TrnrViewProfileActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.valueObjects.ContactItemVO;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T8 a client's profile: TrnrClientProfileActivity (chat, unfriend, block) and MemberProfileActivity (from a group). */
@RunWith(RobolectricTestRunner.class)
public class TrnrClientProfileActivityTest {

    /**
     * The expected age is counted in whole years from the first day of 1990 to today, so it stays
     * right as time passes.
     */
    private static final String AGE = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + " Years";

    /** After accepting on the list, the member's row opens the profile, which shows the menu for a client. */
    private static TrnrClientProfileActivity acceptedClient(TrnrNewRequestsActivity requests, String name) {
        assertTrue(row(requests, name).findViewById(R.id.contact_item_layout).performClick());
        final TrnrClientProfileActivity profile = nextActivity(TrnrClientProfileActivity.class);
        rows(profile);
        // the menu the action bar shows once the profile arrived: the client's actions
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is read from the toolbar after the looper is idled, since the client's items
        // are only there once the profile has arrived.
        Menu menu = ((Toolbar) profile.findViewById(R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_chat));
        assertNotNull(menu.findItem(R.id.action_unfriend));
        assertNotNull(menu.findItem(R.id.action_block));
        return profile;
    }

    @Test
    public void trainerChatsWithUnfriendsAndBlocksNewClients() throws Exception {
        // The last eight digits of nanoTime make the names of this run's members unique.
        String tag = String.valueOf(System.nanoTime() % 100000000);
        String dev = memberAsking("dev" + tag), esha = memberAsking("esha" + tag);
        TrnrNewRequestsActivity requests = requestsOfTrnr1();
        assertTrue(row(requests, "dev" + tag + " Test").findViewById(R.id.btn_accept).performClick());
        assertTrue(row(requests, "esha" + tag + " Test").findViewById(R.id.btn_accept).performClick());
        // Accepting is sent to the server in the background, so the test polls until both
        // relationships read "FRIENDS".
        waitUntil("both to be clients", () -> "FRIENDS".equals(relationship(dev)) && "FRIENDS".equals(relationship(esha)));

        TrnrClientProfileActivity profile = acceptedClient(requests, "dev" + tag + " Test");
        Map<String, String> rows = rows(profile);
        assertEquals("dev" + tag + " Test", rows.get("Name"));
        assertEquals(AGE, rows.get("Age"));
        assertEquals("Male", rows.get("Gender"));
        assertEquals("Yoga", rows.get("Fitness Interests"));
        assertTrue(rows.get("Location").startsWith("Madhapur, Hyderabad"));
        // A client's profile must not show the mobile number.
        assertTrue(!rows.containsKey("Mobile"));

        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_chat));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrnrChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the member's id and the displayed name as its title.
        assertEquals(dev, chat.getStringExtra("chat_item_id"));
        assertEquals("dev" + tag + " Test", chat.getStringExtra("chat_screen_title"));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_unfriend));
        nextActivity(TrnrHomeScreenActivity.class);
        // Unfriending returns to the home, and the server then reports the relationship as
        // "UNKNOWN".
        assertEquals("UNKNOWN", relationship(dev));

        profile = acceptedClient(requests, "esha" + tag + " Test");
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_block));
        nextActivity(TrnrHomeScreenActivity.class);
        // Blocking returns to the home too and sets the relationship to "BLOCKED"; Up on the same
        // profile afterwards also leads home.
        assertEquals("BLOCKED", relationship(esha));
        assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
        nextActivity(TrnrHomeScreenActivity.class);
    }

    @Test
    public void aGroupsMemberShowsOnlyPublicDetailsAndUpReturnsToTheGroup() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000000);
        String mobile = newMobile();
        String owner = ChatPhone.newMember(newMobile(), "gowner" + tag), farah = ChatPhone.newMember(mobile, "farah" + tag);
        // Farah's fitness interest is set to "FITMATES" and her mobile to "PUBLIC"; from the
        // trainer's side the first is hidden and the second shown.
        ChatPhone.backend("update_member_profile", "member_id", farah, "fitness_interest_v", "FITMATES", "mobile_number_v", "PUBLIC");
        String group = ChatPhone.newGroup(owner, "Yoga Circle " + tag, "trnr1", farah);

        TrnrUserCreatedGroupInfoActivity info = TrnrUserCreatedGroupInfoActivityTest.groupInfo(trainerHome("9100000001", false), group);
        ListView participants = (ListView) info.findViewById(R.id.lv_group_participants);
        int position = 0;
        // The participant list is searched by contact id for Farah's row, as its order is not
        // fixed; if she is missing the loop runs past the end and fails.
        while (!farah.equals(((ContactItemVO) participants.getItemAtPosition(position)).getContactId())) {
            position++;
        }
        assertTrue(participants.performItemClick(participants.getAdapter().getView(position, null, participants), position, position));
        MemberProfileActivity profile = nextActivity(MemberProfileActivity.class);
        assertEquals("farah" + tag + " Test", profile.getTitle().toString());
        Map<String, String> rows = rows(profile);
        // The row names are compared in order, which also shows that "Fitness Interests" is left
        // out.
        assertEquals("[Name, Age, Gender, Location, Mobile]", rows.keySet().toString());
        assertEquals(AGE, rows.get("Age"));
        assertEquals(mobile, rows.get("Mobile"));

        assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
        TrnrUserCreatedGroupInfoActivity back = nextActivity(TrnrUserCreatedGroupInfoActivity.class);
        // Up must rebuild the same group info screen, with the group id in the intent and the
        // group's name as title.
        assertEquals(group, back.getIntent().getStringExtra("user_created_group_id"));
        assertEquals("Yoga Circle " + tag, back.getTitle().toString());
    }
}
