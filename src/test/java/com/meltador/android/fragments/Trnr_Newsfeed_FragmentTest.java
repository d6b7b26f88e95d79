/*
 * Checks the trainer newsfeed tab against the backend. A new member's request to the seeded
 * trainer is added, and the pending count and the tip for the current hour are read from the
 * backend; the home's texts must match them. The ad service the tab started is run by hand and the
 * main looper is stepped to show the first ad and then the next, and tapping the request line
 * starts the new-requests screen. A second test drives the home through three leave-and-return
 * rounds, compares Volley thread counts between rounds, and then destroys the home before its
 * answers arrive.
 */
package com.meltador.android.fragments;

import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrNewRequestsActivity;
import com.meltador.android.service.BroadcastService;
import com.meltador.android.service.TrainerModuleChatService;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** T6 the trainer's newsfeed tab (Trnr_Newsfeed_Fragment): new requests, health tip and rotating ads. */
@RunWith(RobolectricTestRunner.class)
public class Trnr_Newsfeed_FragmentTest {

    private static String text(TrnrHomeScreenActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void newsfeedCountsRequestsShowsTheTipAndRotatesTheAds() throws Exception {
        // A run-unique username keeps this member from clashing with members created by other
        // runs.
        String member = ChatPhone.newMember(newMobile(), "feed" + System.nanoTime() % 100000000);
        ChatPhone.backend("add_member_trainer_friend_request", "member_id", member, "trainer_id", "trnr1");
        // The count is read from the backend after the add, so it includes any other pending
        // requests.
        int pending = new JSONObject(ChatPhone.backend("get_trainer_pending_friend_requests", "trainer_id", "trnr1"))
                .getJSONArray("new_requests").length();

        final TrnrHomeScreenActivity home = trainerHome("9100000001", false);
        waitUntil("the newsfeed", () -> !"Loading...".equals(text(home, R.id.tv_health_tip)));
        // The text uses "request" for a count of 1 and "requests" otherwise. For example, 3 reads
        // as "You have 3 new MeltaDor requests."
        assertEquals("Hi Vikram! You have " + pending + " new MeltaDor request" + (pending == 1 ? "." : "s."), text(home, R.id.tv_new_meltador_req));
        // The tip depends on the hour of the day, so it is fetched for the current hour.
        JSONObject feed = new JSONObject(ChatPhone.backend("get_trainer_newsfeed", "trainer_id", "trnr1",
                "hour_of_the_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)))).getJSONObject("trainer_newsfeed");
        assertEquals(feed.getString("health_tip"), text(home, R.id.tv_health_tip));

        // the OS runs the ad service the tab started: an ad now, the next one three seconds later
        Intent started = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (BroadcastService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull(started);
        Robolectric.buildService(BroadcastService.class, started).create().startCommand(0, 1);
        // idle runs what the service has posted, so the first ad is shown without a timed wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Green Bowl Salads", text(home, R.id.nameTV));
        assertEquals("Fresh salads delivered in 30 minutes", text(home, R.id.statusTV));
        assertEquals("http://backend.example/ads/greenbowl.html", text(home, R.id.ad_link));
        // Three seconds later the second ad replaces the name and the description.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Stride Sports", text(home, R.id.nameTV));
        assertEquals("Free gait analysis at every store this month.", text(home, R.id.ad_desc));

        // performClick returns true only when a click listener ran. The next started activity is
        // then checked without building that screen.
        assertTrue(home.findViewById(R.id.tv_new_meltador_req).performClick());
        assertEquals(TrnrNewRequestsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackToTheHomeAddsNoRequestThreadsAndLeavingBeforeTheAnswersIsSafe() throws Exception {
        // The number is verified and the chat service bound by hand, and the home is built with
        // the intent the flow would give it, so a controller can drive its lifecycle.
        AppDriver.verifyNumber(false, "9100000001");
        AppDriver.bindService(TrainerModuleChatService.class);
        ActivityController<TrnrHomeScreenActivity> home = Robolectric.buildActivity(TrnrHomeScreenActivity.class,
                AppDriver.nextScreen(TrnrHomeScreenActivity.class)).setup();
        // Holds the Volley thread count recorded at the end of the previous round.
        long threads = 0;
        for (int i = 0; i < 3; i++) {
            // Both the tip and the chat list must have their answers, so each round's requests are
            // finished before the threads are counted.
            waitUntil("both tabs' answers", () -> home.get().findViewById(R.id.tv_health_tip) != null
                    && !"Loading...".equals(text(home.get(), R.id.tv_health_tip))
                    && ((ListView) home.get().findViewById(R.id.lv_chat_list)).getAdapter() != null);
            // The first two rounds only record a count. On the third round the count must equal
            // the one after the second, so each return to the home leaves no extra threads behind.
            if (i == 2) {
                assertEquals(threads, AppDriver.volleyThreads());
            }
            threads = AppDriver.volleyThreads();
            // the user leaves the home and comes back to it: both tabs ask the server again
            home.pause().stop().restart().start().resume();
        }
        // then leaves it for good before the tabs' answers arrive
        home.pause().stop().destroy();
        // A real three-second sleep lets the network replies come back, and idle then runs their
        // callbacks against the destroyed home. The test passes when nothing throws.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
