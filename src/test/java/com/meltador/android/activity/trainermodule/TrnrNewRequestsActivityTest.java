/*
 * Tests trainer trnr1's list of member requests against the shared backend. Each test first
 * creates members who send trnr1 a request, because the list is read only when it opens. The test
 * then clicks a row's accept or reject button and checks the toast and which button is hidden. It
 * polls the backend until those requests leave the pending list and compares each member's
 * relationship. A tag taken from the clock is added to each name so that one run's rows can be
 * told apart from rows left by earlier runs.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.valueObjects.ContactItemVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T7 member requests (TrnrNewRequestsActivity): accept and decline on the list, accept from the member's profile. */
@RunWith(RobolectricTestRunner.class)
public class TrnrNewRequestsActivityTest {

    /** A new member (signed up as MemberSignUpActivity does) who sends trnr1 a request (as MbrTrainerProfileActivity does). */
    static String memberAsking(String name) throws Exception {
        // Each call uses a fresh mobile number, so every call makes a separate member; the
        // returned id is what pending and relationship later query by.
        String member = ChatPhone.newMember(newMobile(), name);
        ChatPhone.backend("add_member_trainer_friend_request", "member_id", member, "trainer_id", "trnr1");
        return member;
    }

    /**
     * Reads only the relationship field inside member_profile; the tests expect "FRIENDS" after an
     * accept and "UNKNOWN" after a decline.
     */
    static String relationship(String member) throws Exception {
        return new JSONObject(ChatPhone.backend("get_trainer_member_relation_details", "member_id", member, "trainer_id", "trnr1"))
                .getJSONObject("member_profile").getString("relationship");
    }

    /**
     * The id is searched with its surrounding double quotes, so an id such as 12 does not match
     * inside 123 in the raw response text.
     */
    static boolean pending(String member) throws Exception {
        return ChatPhone.backend("get_trainer_pending_friend_requests", "trainer_id", "trnr1").contains("\"" + member + "\"");
    }

    /** From trnr1's home, the newsfeed's request line opens the list of requests. */
    static TrnrNewRequestsActivity requestsOfTrnr1() {
        final TrnrHomeScreenActivity home = trainerHome("9100000001", false);
        final TextView line = (TextView) home.findViewById(R.id.tv_new_meltador_req);
        // The line is clicked only after its text is non-empty, which is how the test knows the
        // newsfeed has loaded.
        waitUntil("the newsfeed", () -> line.getText().length() > 0);
        assertTrue(line.performClick());
        final TrnrNewRequestsActivity requests = nextActivity(TrnrNewRequestsActivity.class);
        // A non-null adapter is the sign that the requests have arrived; row reads its items from
        // that adapter.
        waitUntil("the requests", () -> ((ListView) requests.findViewById(R.id.lv_new_requests)).getAdapter() != null);
        return requests;
    }

    /** The list's row for that name, scrolled into view. */
    static View row(TrnrNewRequestsActivity requests, String name) {
        // Scans the adapter's items by display name and takes the first match; if no item matches,
        // it throws an AssertionError naming the missing request.
        ListView list = (ListView) requests.findViewById(R.id.lv_new_requests);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ContactItemVO) list.getItemAtPosition(i)).getName())) {
                // setSelection alone does not lay out the list; idling the main looper runs the
                // pending layout so that the row is among the list's children.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // Children are indexed from the first visible row, so item 11 with first visible
                // position 5 is child 6.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no request from " + name);
    }

    @Test
    public void trainerAcceptsOneDeclinesOneAndAcceptsAThirdFromTheProfile() throws Exception {
        // The tag is the clock in nanoseconds modulo 100000000, so it has at most eight digits.
        String tag = String.valueOf(System.nanoTime() % 100000000);
        String anil = memberAsking("anil" + tag), bina = memberAsking("bina" + tag), chitra = memberAsking("chitra" + tag);
        TrnrNewRequestsActivity requests = requestsOfTrnr1();

        // Rows show the member's name followed by " Test", so that suffix is part of the lookup.
        View row = row(requests, "anil" + tag + " Test");
        assertTrue(row.findViewById(R.id.btn_accept).performClick());
        assertEquals("Accepted!", latestToast());
        // After an accept only the accept button stays visible; the reject button is hidden but
        // keeps its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_reject).getVisibility());
        row = row(requests, "bina" + tag + " Test");
        assertTrue(row.findViewById(R.id.btn_reject).performClick());
        assertEquals("Rejected!", latestToast());
        // A reject hides the accept button the same way.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_accept).getVisibility());
        // The answers are sent in the background, so this polls the backend instead of reading it
        // once.
        waitUntil("the answers to reach the server", () -> !pending(anil) && !pending(bina));
        assertEquals("FRIENDS", relationship(anil));
        // A declined request leaves no friendship, which shows up as "UNKNOWN".
        assertEquals("UNKNOWN", relationship(bina));

        // the third request is opened and accepted from the member's profile
        assertTrue(row(requests, "chitra" + tag + " Test").findViewById(R.id.contact_item_layout).performClick());
        // The profile's title must be chitra's name, which confirms that the row click opened the
        // right member.
        TrnrClientProfileActivity profile = nextActivity(TrnrClientProfileActivity.class);
        assertEquals("chitra" + tag + " Test", profile.getTitle().toString());
        // Accepting here goes through the profile's options menu, not through a row button.
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_accept));
        // After the accept, the app goes to the trainer home screen.
        nextActivity(TrnrHomeScreenActivity.class);
        assertEquals("FRIENDS", relationship(chitra));
        assertTrue(!pending(chitra));
    }

    @Test
    public void aRowScrolledIntoViewAnswersItsOwnRequest() throws Exception {
        // Twelve requests make the list long enough that its two ends are not on screen together.
        String tag = String.valueOf(System.nanoTime() % 100000000);
        String[] asking = new String[12];
        for (int i = 0; i < asking.length; i++) {
            // Names are row0x<tag> through row11x<tag>, and each index matches its slot in asking.
            asking[i] = memberAsking("row" + i + "x" + tag);
        }
        TrnrNewRequestsActivity requests = requestsOfTrnr1();
        // the list scrolls from one end of these requests to the other: their rows come into view in rows built for others
        assertTrue(row(requests, "row0x" + tag + " Test").findViewById(R.id.btn_accept).performClick());
        assertTrue(row(requests, "row11x" + tag + " Test").findViewById(R.id.btn_reject).performClick());
        // The two answers reach the server in the background, so this polls until neither is
        // pending.
        waitUntil("the answers to reach the server", () -> !pending(asking[0]) && !pending(asking[11]));
        assertEquals("FRIENDS", relationship(asking[0]));
        assertEquals("UNKNOWN", relationship(asking[11]));
        // The ten requests between the two ends must still be pending, which shows that each click
        // answered only the request of its own row.
        for (int i = 1; i < 11; i++) {
            assertTrue(pending(asking[i]));
        }
    }
}
