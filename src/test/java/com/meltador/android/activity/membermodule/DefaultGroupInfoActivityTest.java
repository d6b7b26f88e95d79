/*
 * Signs up a new member and then, for each of the member's two default groups, opens the group's
 * chat, then its info screen. It waits for the details there and goes Up to the chat again. info
 * joins the info's title and description with ": ", so each assertion compares one string. After
 * the first group, the request-thread count is taken, and it must be the same once the second
 * group's info has been shown.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.volleyThreads;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M20 the info of a member's default groups (fitness interest, area), from each group's chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class DefaultGroupInfoActivityTest {

    /** Opens the group's chat from the chat tab, then its info; answers the info's title and description once shown. */
    private static String info(MbrHomeScreenActivity home, String group) {
        MbrChatActivity chat = ChatScreens.openChat(home, group, MbrChatActivity.class).get();
        // clickMenuItem answers whether the activity handled the item, so this fails when the
        // chat's menu has no group-info action.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_group_info));
        DefaultGroupInfoActivity info = nextActivity(DefaultGroupInfoActivity.class);
        assertEquals(group, info.getTitle().toString());
        final TextView title = (TextView) info.findViewById(R.id.tv_group_title);
        // A non-empty title is taken as the sign that the group's details have arrived.
        waitUntil("the group's details", () -> title.getText().length() > 0);
        String shown = title.getText() + ": " + ((TextView) info.findViewById(R.id.tv_description_content)).getText();
        // Up from the info must lead back to the same group's chat, checked by its title on the
        // next line.
        assertTrue(shadowOf(info).clickMenuItem(android.R.id.home));
        assertEquals(group, nextActivity(MbrChatActivity.class).getTitle().toString());
        return shown;
    }

    @Test
    public void showsTheInfoOfTheFitnessInterestGroupAndOfTheAreaGroup() {
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        assertEquals("Yoga Fitmates: Members whose fitness interest is Yoga.", info(home, "Yoga Fitmates"));
        // Counted after the first info screen has loaded, so the second opening must reuse the
        // request threads that already exist.
        long threads = volleyThreads();
        assertEquals("Madhapur, Hyderabad Fitmates: Members who live in and around Madhapur, Hyderabad.",
                info(home, "Madhapur, Hyderabad Fitmates"));
        assertEquals("opening the info again starts no request threads", threads, volleyThreads());
    }
}
