/*
 * Runs a member's group chat through Robolectric and checks who each message opens. Two members
 * sign up and a group is made with the trainer id trnr3. Two ChatPhone clients then join it and
 * post one message each. Once the local unread count shows both messages, the member opens the
 * chat. Tapping a row opens the sender's public profile: a member profile for Bina's row and a
 * trainer profile for Arjun's. Up from either profile leads back to the same chat.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.newPhone;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;
import com.meltador.android.util.DbHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** M21 the public profiles of a group's member (MbrProfileActivity) and trainer (TrnrProfileActivity), from their messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrProfileActivityTest {

    @Test
    public void tappingAGroupMessageShowsItsSendersPublicProfileMemberOrTrainer() throws Exception {
        // userId() reports the most recent sign-up, so Bina's id is taken before Anu signs up, and
        // the userId() passed to newGroup below is Anu's.
        String binaMobile = newMobile();
        signUpMember(binaMobile, "Bina", false);
        String bina = userId();
        String mobile = newMobile();
        signUpMember(mobile, "Anu", false);
        String group = ChatPhone.newGroup(bina, "Weekend Hikers", userId(), "trnr3");
        newPhone();
        MbrHomeScreenActivity home = memberHome(mobile, true);

        // Each client posts under its own id and display name; Bina's name is built from her
        // mobile the same way the profile title is checked later.
        ChatPhone arjun = new ChatPhone("trnr3", "Arjun Mehta");
        ChatPhone binaPhone = new ChatPhone(bina, "bina" + binaMobile.substring(4));
        // The finally closes both clients even when a join, a send or the wait throws.
        try {
            arjun.join(group);
            arjun.sendToGroup(group, "The trail starts at six.");
            binaPhone.join(group);
            binaPhone.sendToGroup(group, "I will bring water.");
            // A fresh DbHelper reads the local store; a total of 2 unread means both posts reached
            // the device before the chat screen is opened.
            waitUntil("both messages", () -> new DbHelper(RuntimeEnvironment.getApplication()).GetTotalUnreadMessagesCount() == 2);
        } finally {
            arjun.close();
            binaPhone.close();
        }

        MbrChatActivity chat = ChatScreens.openChat(home, "Weekend Hikers", MbrChatActivity.class).get();
        ListView messages = (ListView) chat.findViewById(R.id.chat_list_view);
        // Arjun posted first, and the clicks below show row 0 as his and row 1 as Bina's.
        assertEquals(2, messages.getAdapter().getCount());
        // Row 1 is Bina's message, sent by a member, so an MbrProfileActivity is expected.
        messages.performItemClick(null, 1, 1);
        MbrProfileActivity member = nextActivity(MbrProfileActivity.class);
        // The title is the sender's user name: "bina" plus the mobile from its fifth character on,
        // so a number such as 9100012345 gives "bina012345".
        assertEquals("bina" + binaMobile.substring(4), member.getTitle().toString());
        List<String> rows = profileRows(member);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Name: Bina Tester", "Gender: Male", "Fitness Interests: Yoga",
                "Location: Madhapur, Hyderabad, India")));
        assertFalse(rows.toString(), rows.toString().contains("Health Concerns")); // for fitmates only
        // clickMenuItem returns true only when the profile screen handles Up, and the next screen
        // must be the chat again.
        assertTrue(shadowOf(member).clickMenuItem(android.R.id.home));
        chat = nextActivity(MbrChatActivity.class);
        assertEquals("Weekend Hikers", chat.getTitle().toString());

        // After Up the chat is a new activity instance, so its list is looked up again.
        messages = (ListView) chat.findViewById(R.id.chat_list_view);
        // Row 0 is Arjun's message; a trainer as sender opens TrnrProfileActivity instead.
        messages.performItemClick(null, 0, 0);
        TrnrProfileActivity trainer = nextActivity(TrnrProfileActivity.class);
        assertEquals("Arjun Mehta", trainer.getTitle().toString());
        rows = profileRows(trainer);
        // containsAll ignores row order and any further rows, so only these three are pinned.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Area of Expertise: Gym Workout, Aerobics", "Mobile: 9100000003",
                "Fee: 2500 - 4000 INR/Month")));
        assertTrue(shadowOf(trainer).clickMenuItem(android.R.id.home));
        assertEquals("Weekend Hikers", nextActivity(MbrChatActivity.class).getTitle().toString());
    }
}
