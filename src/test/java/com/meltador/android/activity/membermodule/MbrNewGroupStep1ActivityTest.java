/*
 * Tests group creation across both steps, from the home's new-group menu item through to the
 * server's record of the group. Bina and Chitra sign up and become fitmates of Anu, the last to
 * sign up. Only Anu's sign-up passes true, and only this test reads MyXMPP.connection, to check
 * that the group's room was joined. Step 2 is built by hand from the intent step 1 started, which
 * lets the test tap Add before the fitmate list is shown. The test then picks two fitmates and
 * checks the chat list and the backend's participant list.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.fitmates;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.nextScreen;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;
import com.meltador.android.util.MyXMPP;

import java.util.Arrays;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** M18 create a group (an empty name refused), with its room on the chat server, then add two fitmates to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrNewGroupStep1ActivityTest {

    @Test
    public void refusesAnEmptyNameThenCreatesTheGroupAndAddsTwoFitmates() throws Exception {
        signUpMember(newMobile(), "Bina", false);
        String bina = userId();
        signUpMember(newMobile(), "Chitra", false);
        String chitra = userId();
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", true);
        fitmates(bina, userId());
        fitmates(chitra, userId());

        assertTrue(shadowOf(home).clickMenuItem(R.id.action_newgroup));
        MbrNewGroupStep1Activity step1 = nextActivity(MbrNewGroupStep1Activity.class);
        // The first create has an empty name, so it only sets an error on the field and the test
        // stays on step 1.
        assertTrue(shadowOf(step1).clickMenuItem(R.id.action_create));
        EditText name = (EditText) step1.findViewById(R.id.et_group_name);
        assertEquals("Please enter group name!", name.getError().toString());
        type(step1, R.id.et_group_name, "Lake Walkers");
        assertTrue(shadowOf(step1).clickMenuItem(R.id.action_create));

        // Add, tapped before the fitmates arrive, does nothing
        ActivityController<MbrNewGroupStep2Activity> opening = Robolectric.buildActivity(MbrNewGroupStep2Activity.class,
                nextScreen(MbrNewGroupStep2Activity.class)).create().start().postCreate(null).resume();
        // clickMenuItem still answers true; that this early Add does nothing shows only in the
        // test carrying on with the same step 2.
        assertTrue(shadowOf(opening.get()).clickMenuItem(R.id.action_add));
        // visible() completes setup so the list can load and lay out its rows.
        MbrNewGroupStep2Activity step2 = opening.visible().get();
        assertEquals("Group Created! Please add participants!", latestToast());
        // The ucg_id extra is the group id, used both for the room's name and for the backend
        // query below.
        String group = step2.getIntent().getStringExtra("ucg_id");
        // the app made the group's room on the chat server and is in it
        assertTrue(MultiUserChatManager.getInstanceFor(MyXMPP.connection).getJoinedRooms().contains(group + "@conference.chat-server.example"));
        final ListView contacts = (ListView) step2.findViewById(R.id.lv_filtered_contacts);
        assertEquals(Arrays.asList("Bina Tester", "Chitra Tester"), names(contacts));
        // The wait is for laid-out rows, because the checkboxes are reached through getChildAt.
        waitUntil("the fitmates' rows", () -> contacts.getChildCount() == 2);
        assertTrue(contacts.getChildAt(0).findViewById(R.id.contact_item_checkbox).performClick());
        assertTrue(contacts.getChildAt(1).findViewById(R.id.contact_item_checkbox).performClick());
        // Add with both fitmates checked saves the participants and leads back to the home.
        assertTrue(shadowOf(step2).clickMenuItem(R.id.action_add));

        // back home, the group is in the chat list; the server has the member as admin and both fitmates
        ChatScreens.row(ChatScreens.chatList(ChatScreens.nextHome(MbrHomeScreenActivity.class)), "Lake Walkers");
        JSONArray participants = new JSONObject(ChatPhone.backend("get_user_created_group_info", "ucg_id", group, "user_id", userId()))
                .getJSONObject("group_info").getJSONArray("group_participants");
        // Three participants: the creator first, then Bina and Chitra in the order their boxes
        // were checked.
        assertEquals(3, participants.length());
        assertEquals(Arrays.asList(userId(), bina, chitra), Arrays.asList(participants.getJSONObject(0).getString("contact_id"),
                participants.getJSONObject(1).getString("contact_id"), participants.getJSONObject(2).getString("contact_id")));
    }
}
