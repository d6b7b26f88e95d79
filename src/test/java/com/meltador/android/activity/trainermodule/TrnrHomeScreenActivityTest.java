/*
 * Robolectric test of the trainer home opened through trainerHome: it checks the details
 * PrefManager stored, the two tabs with their fragments, and the menu items for profile, reviews
 * and help.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.meltador.android.R;
import com.meltador.android.activity.HelpActivity;
import com.meltador.android.fragments.Trnr_Chat_List_Fragment;
import com.meltador.android.fragments.Trnr_Newsfeed_Fragment;
import com.meltador.android.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T5 the trainer home (TrnrHomeScreenActivity): details, tabs, menu to own profile, reviews and help. */
@RunWith(RobolectricTestRunner.class)
public class TrnrHomeScreenActivityTest {

    @Test
    public void activeTrainerGetsTwoTabsAndAMenuToProfileReviewsAndHelp() throws Exception {
        TrnrHomeScreenActivity home = trainerHome("9100000001", false);
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals("Vikram Singh", pref.getKeyUserName());
        // the details are kept for the chat service (its contacts and groups) and the ads
        assertTrue(new JSONObject(pref.getKeyGroupIds()).has("contacts"));
        assertEquals(2, new JSONObject(pref.getAdDetaisJson()).getJSONArray("ad_items").length());

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Tab 0 is the newsfeed and tab 1 the chat list; selecting tab 1 must move the pager.
        assertTrue(((TrnrHomeScreenActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof Trnr_Newsfeed_Fragment);
        assertTrue(((TrnrHomeScreenActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof Trnr_Chat_List_Fragment);
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        // The home stays the shown activity, so its menu items can be clicked one after another,
        // each starting its own screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_viewprofile));
        nextActivity(TrnrViewProfileActivity.class);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_reviews));
        nextActivity(TrnrViewReviewsActivity.class);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_help));
        HelpActivity help = nextActivity(HelpActivity.class);
        // Up on the help screen leads back to the trainer home.
        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        nextActivity(TrnrHomeScreenActivity.class);
    }
}
