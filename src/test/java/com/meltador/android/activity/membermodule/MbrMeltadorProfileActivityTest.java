/*
 * Tests another member's profile screen end to end against the backend reached through ChatPhone.
 * Members are signed up with fresh mobiles, and some are linked as fitmates through the driver.
 * The last member signed up then finds, opens and acts on profiles from the home's fitmates tab.
 * search and fitmatesTab are the shared steps: the tab at index 2 holds both the contacts list and
 * the search box, and search waits for a new results adapter before reading names. Each profile
 * action leads back to a home screen, which the next step takes up with nextScreen or nextHome.
 * The last test compares the driver's Volley thread count before and after reopening a profile and
 * sending a request.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.fitmates;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.nextScreen;
import static com.meltador.android.AppDriver.optionsMenu;
import static com.meltador.android.AppDriver.profileRows;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static com.meltador.android.ChatScreens.nextHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M13 another member's profile: send a request, unfriend, block; the profile opened after accepting a request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrMeltadorProfileActivityTest {

    /** Types into the fitmates tab's search and answers the names found. */
    private static List<String> search(MbrHomeScreenActivity home, String mobileOrUsername) {
        // The adapter held before the search lets the wait end only once the search has put in a
        // new one; reading names straight away could return the previous search's results.
        final ListView results = (ListView) home.findViewById(R.id.lv_meltador_search_results);
        final Object before = results.getAdapter();
        type(home, R.id.et_mobile_or_username, mobileOrUsername);
        click(home, R.id.imgbtn_search_meltador);
        waitUntil("the search results", () -> results.getAdapter() != before);
        return names(results);
    }

    /**
     * Index 2 is the third tab, which the home test pairs with Mbr_Meltador_Contacts_Fragment; the
     * home is returned so that calls can be chained.
     */
    private static MbrHomeScreenActivity fitmatesTab(MbrHomeScreenActivity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        return home;
    }

    @Test
    public void requestsAMemberFoundBySearchThenUnfriendsOneFitmateAndBlocksAnother() throws Exception {
        String binaMobile = newMobile();
        signUpMember(binaMobile, "Bina", false);
        // userId() is read right after each signUpMember, as the id of the member just signed up,
        // so each sign-up and its read must stay together in this order.
        String bina = userId();
        String chitraMobile = newMobile();
        signUpMember(chitraMobile, "Chitra", false);
        String chitra = userId();
        String devMobile = newMobile();
        signUpMember(devMobile, "Dev", false);
        String dev = userId();
        // Anu signs up last, so every later userId() call in this test answers Anu's id.
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        // Only Bina and Chitra become Anu's fitmates; Dev is left out, so he can be reached only
        // through search.
        fitmates(bina, userId());
        fitmates(chitra, userId());
        fitmatesTab(home);

        // a member who is not a fitmate: public fields only (health concerns are for fitmates), and a request
        click(home, R.id.btn_findNewMeltador);
        // Dev's mobile finds exactly one member, shown as the first name with " Tester" after it.
        assertEquals(Collections.singletonList("Dev Tester"), search(home, devMobile));
        ((ListView) home.findViewById(R.id.lv_meltador_search_results)).performItemClick(null, 0, 0);
        MbrMeltadorProfileActivity profile = nextActivity(MbrMeltadorProfileActivity.class);
        List<String> rows = profileRows(profile);
        // Profile rows are compared as whole "Label: value" strings, so a change to a label or to
        // the location format breaks this check.
        assertTrue(rows.toString(), rows.contains("Name: Dev Tester") && rows.contains("Location: Madhapur, Hyderabad, India"));
        assertFalse(rows.toString(), rows.toString().contains("Health Concerns"));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_sendrequest));
        // Sending the request leads back to the home; nextScreen takes up that intent so the next
        // nextActivity call sees only the contact tap's profile.
        nextScreen(MbrHomeScreenActivity.class);
        // Checks the server side: Dev's pending requests now name Anu.
        assertTrue(ChatPhone.backend("get_member_pending_friend_requests", "member_id", dev).contains("Anu Tester"));

        ListView contacts = (ListView) home.findViewById(R.id.lv_meltador_contacts);
        // Position 0 is Bina, who is unfriended next; position 1 is Chitra, who is blocked after
        // that.
        assertEquals(Arrays.asList("Bina Tester", "Chitra Tester"), names(contacts));
        contacts.performItemClick(null, 0, 0);
        profile = nextActivity(MbrMeltadorProfileActivity.class);
        // The fitmate's profile shows the health concerns row that the non-fitmate's profile above
        // did not.
        assertTrue(profileRows(profile).toString().contains("Health Concerns"));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_unfriend));
        nextScreen(MbrHomeScreenActivity.class);
        // The same contacts list is tapped again at position 1, which is Chitra, the member the
        // final search expects to stay hidden.
        contacts.performItemClick(null, 1, 1);
        profile = nextActivity(MbrMeltadorProfileActivity.class);
        profileRows(profile); // blocking sends the relationship that the profile's details bring
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_block));

        // back home: no fitmates left; the unfriended member can be found again, the blocked one cannot
        home = fitmatesTab(nextHome(MbrHomeScreenActivity.class));
        assertEquals(Collections.emptyList(), names((ListView) home.findViewById(R.id.lv_meltador_contacts)));
        click(home, R.id.btn_findNewMeltador);
        // The unfriended Bina is found again by mobile, while the blocked Chitra's mobile finds
        // nothing.
        assertEquals(Collections.singletonList("Bina Tester"), search(home, binaMobile));
        assertEquals(Collections.emptyList(), search(home, chitraMobile));
    }

    @Test
    public void theProfileOpenedAfterAcceptingARequestOffersChatNotARequest() throws Exception {
        // Esha signs up first, so the userId() read right after it is hers; Anu's sign-up then
        // changes what userId() answers.
        signUpMember(newMobile(), "Esha", false);
        String esha = userId();
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        // The request from Esha to Anu is written straight to the backend, so the app learns of it
        // only when the home loads again.
        ChatPhone.backend("add_member_member_friend_request", "sender_member_id", esha, "receiver_member_id", userId());

        // Refresh starts a new home, as the home test shows, and nextHome takes that instance,
        // whose new requests card reflects the request.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_refresh));
        home = nextHome(MbrHomeScreenActivity.class);
        final View card = home.findViewById(R.id.cv_new_requests);
        waitUntil("the new requests card", () -> card.getVisibility() == View.VISIBLE);
        click(home, R.id.tv_new_meltador_req);
        MbrNewRequestsActivity requests = nextActivity(MbrNewRequestsActivity.class);
        final ListView list = (ListView) requests.findViewById(R.id.lv_new_requests);
        assertEquals(Collections.singletonList("Esha Tester"), names(list));
        // names() reads the adapter, but getChildAt needs the rows laid out, so the test waits for
        // one child first.
        waitUntil("the request's row", () -> list.getChildCount() == 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_accept).performClick());
        assertEquals("Accepted!", AppDriver.latestToast());
        // Tapping the accepted row opens Esha's profile, now as a fitmate.
        assertTrue(list.getChildAt(0).findViewById(R.id.contact_item_layout).performClick());

        MbrMeltadorProfileActivity profile = nextActivity(MbrMeltadorProfileActivity.class);
        assertEquals("Esha Tester", profile.getTitle().toString());
        // After acceptance, the menu has no send-request item but does have chat and unfriend.
        Menu menu = optionsMenu(profile);
        assertNull(menu.findItem(R.id.action_sendrequest));
        assertNotNull(menu.findItem(R.id.action_chat));
        assertNotNull(menu.findItem(R.id.action_unfriend));
    }

    @Test
    public void openingAProfileAgainAndSendingARequestStartNoMoreRequestThreads() throws Exception {
        // Only Bina is needed: Anu finds her by mobile and opens her profile twice.
        String binaMobile = newMobile();
        signUpMember(binaMobile, "Bina", false);
        MbrHomeScreenActivity home = fitmatesTab(signUpMember(newMobile(), "Anu", false));
        click(home, R.id.btn_findNewMeltador);
        search(home, binaMobile);
        ListView found = (ListView) home.findViewById(R.id.lv_meltador_search_results);
        found.performItemClick(null, 0, 0);
        profileRows(nextActivity(MbrMeltadorProfileActivity.class));
        // The count is taken after the first profile has loaded its rows, so any threads started
        // by that first opening are already included.
        long threads = AppDriver.volleyThreads();
        found.performItemClick(null, 0, 0);
        MbrMeltadorProfileActivity profile = nextActivity(MbrMeltadorProfileActivity.class);
        profileRows(profile);
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_sendrequest));
        nextScreen(MbrHomeScreenActivity.class);
        // An equal count shows that neither the second opening nor sending the request added
        // threads.
        assertEquals(threads, AppDriver.volleyThreads());
    }
}
