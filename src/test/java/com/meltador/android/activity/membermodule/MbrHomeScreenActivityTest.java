/*
 * Tests the member home screen under Robolectric in two independent ways, each building its own
 * home activity. In the first, the home is started through the test driver, and the test checks
 * three things: the preferences hold the loaded user name and ad details, the pager and tab strip
 * line up as four fragment pages that each have an icon, and each options-menu item starts its own
 * screen. In the second, the shadowed connectivity manager reports no active network before the
 * activity is created, and the test checks that the home redirects and finishes without showing a
 * dialog.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.memberHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meltador.android.R;
import com.meltador.android.activity.AboutActivity;
import com.meltador.android.activity.ContactUsActivity;
import com.meltador.android.activity.HelpActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.fragments.Mbr_Chat_List_Fragment;
import com.meltador.android.fragments.Mbr_Find_Trainer_Fragment;
import com.meltador.android.fragments.Mbr_Meltador_Contacts_Fragment;
import com.meltador.android.fragments.Mbr_Newsfeed_Fragment;
import com.meltador.android.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** M4 member home without its chat service: details loaded, four tabs, the menu's screens. */
@RunWith(RobolectricTestRunner.class)
public class MbrHomeScreenActivityTest {

    @Test
    public void homeLoadsTheDetailsIntoFourTabsAndItsMenuOpensEachScreen() {
        // The preference checks below read values that were left in the application's shared
        // preferences while this home was signed in and started, so a fresh PrefManager over the
        // same application sees them.
        MbrHomeScreenActivity home = memberHome("9000000001", false);
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals("asha", pref.getKeyUserName());
        assertTrue(pref.getAdDetaisJson().contains("Green Bowl Salads"));

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // getItem(i) asks the adapter for the fragment at pager position i, so the class check
        // follows the adapter's order, not which tab happens to be shown.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        Class<?>[] fragments = {Mbr_Newsfeed_Fragment.class, Mbr_Chat_List_Fragment.class, Mbr_Meltador_Contacts_Fragment.class,
            Mbr_Find_Trainer_Fragment.class};
        // Tabs, pages and the fragments array are matched slot by slot, so reordering any of them
        // breaks the check at that index.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(fragments[i], pages.getItem(i).getClass());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        // items[i] pairs with screens[i]; refresh is expected to start the home activity itself
        // again.
        int[] items = {R.id.action_refresh, R.id.action_editprofile, R.id.action_newgroup, R.id.action_help, R.id.action_contactus,
            R.id.action_about};
        Class<?>[] screens = {MbrHomeScreenActivity.class, MbrViewProfileActivity.class, MbrNewGroupStep1Activity.class,
            HelpActivity.class, ContactUsActivity.class, AboutActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity that its own click started.
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem answers true only when the activity handled the item, so an unhandled
            // menu id fails here, before the intent check.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withNoConnectionTheHomeOpensNoInternetActivityAndGoesNoFurther() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info set before setup, the home's connectivity check sees no
        // connection from its very first start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // setupActivity drives the activity through create, start, resume and visible, so every
        // start-up path has run before the assertions.
        MbrHomeScreenActivity home = Robolectric.setupActivity(MbrHomeScreenActivity.class);
        assertEquals(NoInternetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // getLatestDialog returns null only if no dialog was shown at all during setup, loading
        // dialog included.
        assertNull("the closing home shows no loading dialog", ShadowDialog.getLatestDialog());
    }
}
