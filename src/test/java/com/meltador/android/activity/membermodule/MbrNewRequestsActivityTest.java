/*
 * Tests the new-requests screen against the backend reached through ChatPhone. A fresh member gets
 * two requests written straight to the server. The home is then opened, and the requests screen is
 * reached from its card. Accepting one row and rejecting the other hides the opposite button,
 * shows a toast and, once the server has both answers, leaves no pending requests. Last, the same
 * two row views are tapped to open each sender's profile, which shows whether the member became a
 * fitmate.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.optionsMenu;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M6 new fitmate requests: the list, accept one, reject the other. */
@RunWith(RobolectricTestRunner.class)
public class MbrNewRequestsActivityTest {

    @Test
    public void memberAcceptsOneRequestAndRejectsTheOther() throws Exception {
        // a new member with requests from two other new members
        String mobile = newMobile(), n = mobile.substring(4);
        // newMember answers the new member's id, used as the receiver of both requests.
        final String me = ChatPhone.newMember(mobile, "yash" + n);
        // Zoya's request is written before Amit's, and the list shows them in that order.
        for (String sender : new String[] {"zoya", "amit"}) {
            ChatPhone.backend("add_member_member_friend_request", "sender_member_id", ChatPhone.newMember(newMobile(), sender + n),
                    "receiver_member_id", me);
        }
        final MbrHomeScreenActivity home = memberHome(mobile, false);
        // The card's text is empty until the newsfeed has loaded, so the tap waits for it.
        waitUntil("the newsfeed", () -> ((TextView) home.findViewById(R.id.tv_new_meltador_req)).getText().length() > 0);
        click(home, R.id.tv_new_meltador_req);

        MbrNewRequestsActivity requests = nextActivity(MbrNewRequestsActivity.class);
        final ListView list = (ListView) requests.findViewById(R.id.lv_new_requests);
        // Each name shows as the username followed by " Test".
        assertEquals(Arrays.asList("zoya" + n + " Test", "amit" + n + " Test"), names(list));
        waitUntil("the rows", () -> list.getChildCount() == 2);
        View zoya = list.getChildAt(0), amit = list.getChildAt(1);
        assertTrue(zoya.findViewById(R.id.btn_accept).performClick());
        assertEquals("Accepted!", latestToast());
        // Accepting hides that row's reject button; rejecting hides the other row's accept button.
        assertEquals(View.INVISIBLE, zoya.findViewById(R.id.btn_reject).getVisibility());
        assertTrue(amit.findViewById(R.id.btn_reject).performClick());
        assertEquals("Rejected!", latestToast());
        assertEquals(View.INVISIBLE, amit.findViewById(R.id.btn_accept).getVisibility());
        // The answers reach the server asynchronously; an empty JSON array means neither request
        // is still pending.
        waitUntil("both answers to reach the server",
                () -> ChatPhone.backend("get_member_pending_friend_requests", "member_id", me).contains("[]"));

        // the one accepted is now a fitmate: its profile shows fitmates-only details and offers chat
        assertTrue(zoya.findViewById(R.id.contact_item_layout).performClick());
        MbrMeltadorProfileActivity profile = nextActivity(MbrMeltadorProfileActivity.class);
        assertTrue(profileRows(profile).contains("Health Concerns: None"));
        Menu menu = optionsMenu(profile);
        assertNotNull(menu.findItem(R.id.action_chat));
        assertNull(menu.findItem(R.id.action_sendrequest));

        // the one rejected is not
        assertTrue(amit.findViewById(R.id.contact_item_layout).performClick());
        profile = nextActivity(MbrMeltadorProfileActivity.class);
        // The rejected sender's profile lacks the fitmates-only row and still offers a request.
        assertFalse(profileRows(profile).contains("Health Concerns: None"));
        assertNotNull(optionsMenu(profile).findItem(R.id.action_sendrequest));
    }
}
