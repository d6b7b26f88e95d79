/*
 * Checks the member newsfeed tab. A new member is given two incoming requests and two accepted
 * requests of its own through the backend. Its home is then opened, and the request texts, their
 * cards and the health tip are checked. The ads service the tab started is found among the started
 * services and run by hand, and the main looper is advanced three seconds at a time to watch the
 * two ads alternate. A second test closes a home before its refreshed details return and passes as
 * long as nothing fails during the wait that follows.
 */
package com.meltador.android.fragments;

import static com.meltador.android.AppDriver.fitmates;
import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.service.BroadcastService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** M5 the member's newsfeed tab: request counts, health tip, ads rotated by BroadcastService. */
@RunWith(RobolectricTestRunner.class)
public class Mbr_Newsfeed_FragmentTest {

    private static String text(MbrHomeScreenActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void newsfeedCountsTheRequestsShowsATipAndRotatesTheAds() throws Exception {
        // a new member with two requests waiting and two of its own requests accepted, each by another new member
        String mobile = newMobile(), n = mobile.substring(4);
        String me = ChatPhone.newMember(mobile, "tara" + n);
        for (String sender : new String[] {"uma", "vani"}) {
            // Each sender is a new member, so this fresh member has exactly two incoming requests.
            ChatPhone.backend("add_member_member_friend_request", "sender_member_id", ChatPhone.newMember(newMobile(), sender + n),
                    "receiver_member_id", me);
        }
        for (String receiver : new String[] {"wasim", "xavier"}) {
            fitmates(me, ChatPhone.newMember(newMobile(), receiver + n));
        }

        final MbrHomeScreenActivity home = memberHome(mobile, false);
        // Loading... is the tip's placeholder until the feed answers. Waiting past it means the
        // counts below are already filled in.
        waitUntil("the newsfeed", () -> !text(home, R.id.tv_health_tip).equals("Loading..."));
        assertEquals("Hi tara" + n + "! You have 2 new MeltaDor requests.", text(home, R.id.tv_new_meltador_req));
        assertEquals("Hi tara" + n + "! 2 of your MeltaDor requests have been accepted.", text(home, R.id.tv_acc_requests));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_new_requests).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_acc_requests).getVisibility());
        assertTrue(text(home, R.id.tv_health_tip).length() > 0);

        // the OS runs the ads service the tab started; it sends one ad every three seconds
        Intent ads = null;
        // The loop keeps the last matching intent. Robolectric records a started service but does
        // not run it.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            ads = BroadcastService.class.getName().equals(started.getComponent().getClassName()) ? started : ads;
        }
        assertNotNull("the ads service was not started", ads);
        // Building the service from that intent and calling startCommand plays the operating
        // system's part, with flags 0 and start id 1.
        Robolectric.buildService(BroadcastService.class, ads).create().startCommand(0, 1);
        // The first ad is posted to the main looper, so waitUntil gives it the chance to run.
        waitUntil("the first ad", () -> text(home, R.id.nameTV).equals("Green Bowl Salads"));
        assertEquals("Fresh salads delivered in 30 minutes", text(home, R.id.statusTV));
        // idleFor advances the main looper's clock by three seconds and runs the ad posted for
        // that time. With two ads, the third step wraps back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Stride Sports", text(home, R.id.nameTV));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Green Bowl Salads", text(home, R.id.nameTV));
    }

    @Test
    public void repliesThatComeAfterTheHomeClosedAreLeftAlone() {
        // memberHome signs in the seeded member. A separate home is then built through a
        // controller so that its lifecycle can be driven step by step.
        memberHome("9000000001", false);
        final ActivityController<MbrHomeScreenActivity> home = Robolectric.buildActivity(MbrHomeScreenActivity.class).setup();
        waitUntil("the newsfeed", () -> home.get().findViewById(R.id.tv_health_tip) != null);
        // back on the home, the newsfeed and chat tabs ask for their details again; the home closes before these come
        home.pause().stop().restart();
        home.stop().destroy();
        // Two seconds of wall time let those late replies be handled. The test passes if none of
        // them throws.
        final long until = System.currentTimeMillis() + 2000;
        waitUntil("the replies", () -> System.currentTimeMillis() > until);
    }
}
