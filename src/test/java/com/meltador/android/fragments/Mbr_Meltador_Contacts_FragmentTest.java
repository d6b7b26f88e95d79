/*
 * Signs up four new members in turn and makes the first two fitmates of the last one. On the last
 * member's home it opens the fitmates tab and checks the contacts list, then searches for the
 * third member by mobile and by username. It opens a search result and a contact to compare the
 * profile actions each one offers, and finally checks the invite share chooser.
 */
package com.meltador.android.fragments;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.fitmates;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.optionsMenu;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrMeltadorProfileActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M12 the fitmates tab: contacts, search for new members by mobile or username, invite by share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class Mbr_Meltador_Contacts_FragmentTest {

    @Test
    public void fitmatesAreListedNewMembersFoundByMobileAndByUsernameAndFriendsInvited() throws Exception {
        signUpMember(newMobile(), "Bina", false);
        // userId reads the most recently signed-in member, so it is taken right after each
        // sign-up, before the next sign-up replaces it.
        String bina = userId();
        signUpMember(newMobile(), "Chitra", false);
        String chitra = userId();
        String devMobile = newMobile();
        signUpMember(devMobile, "Dev", false);
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", false);
        // The friendships are made through the backend, not the UI, with the home's member as the
        // second party.
        fitmates(bina, userId());
        fitmates(chitra, userId());

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        ListView contacts = (ListView) home.findViewById(R.id.lv_meltador_contacts);
        // Only the two fitmates are listed, in this order. The third member is not a contact.
        assertEquals(Arrays.asList("Bina Tester", "Chitra Tester"), names(contacts));

        click(home, R.id.btn_findNewMeltador);
        assertEquals(View.VISIBLE, home.findViewById(R.id.meltador_search_layout).getVisibility());
        final ListView results = (ListView) home.findViewById(R.id.lv_meltador_search_results);
        type(home, R.id.et_mobile_or_username, devMobile);
        click(home, R.id.imgbtn_search_meltador);
        assertEquals(Arrays.asList("Dev Tester"), names(results));
        // The adapter from the mobile search is kept so the wait below can tell when the username
        // search has replaced it.
        final Object byMobile = results.getAdapter();
        // The typed username is dev followed by the mobile from its fifth character on.
        type(home, R.id.et_mobile_or_username, "dev" + devMobile.substring(4));
        click(home, R.id.imgbtn_search_meltador);
        // Both searches return the same name, so without this wait the assertion could pass on the
        // old mobile results.
        waitUntil("the search by username", () -> results.getAdapter() != byMobile);
        assertEquals(Arrays.asList("Dev Tester"), names(results));

        // a result opens that member's profile offering a request, a fitmate opens one offering chat
        results.performItemClick(null, 0, 0);
        MbrMeltadorProfileActivity profile = nextActivity(MbrMeltadorProfileActivity.class);
        assertEquals("Dev Tester", profile.getTitle().toString());
        // A non-contact's profile offers a send-request item.
        assertNotNull(optionsMenu(profile).findItem(R.id.action_sendrequest));
        click(home, R.id.btn_findNewMeltador);
        // Position 1 is the second contact in the order checked above.
        contacts.performItemClick(null, 1, 1);
        profile = nextActivity(MbrMeltadorProfileActivity.class);
        assertEquals("Chitra Tester", profile.getTitle().toString());
        // A fitmate's profile offers unfriend instead.
        assertNotNull(optionsMenu(profile).findItem(R.id.action_unfriend));

        click(home, R.id.fab);
        // The fab starts a chooser that wraps a plain send intent. Its title and text are checked,
        // not the apps it offers.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite friends using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("download MeltaDor NOW"));
    }

}
