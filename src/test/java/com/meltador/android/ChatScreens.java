package com.meltador.android;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.nextScreen;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.service.MyNotificationService;
import com.meltador.android.valueObjects.ChatListItemVO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqregister.packet.Registration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user sees and taps on the homes' chat tab and on the chat screens (member and trainer alike). */
public final class ChatScreens {

    private ChatScreens() {
    }

    /** Takes the home the app opened once its tabs are there (the home builds them when its details request answers). */
    public static <T extends Activity> T nextHome(Class<T> home) {
        final T activity = nextActivity(home);
        waitUntil("the home's tabs", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null;
            }
        });
        return activity;
    }

    /** Selects the home's chat tab and answers its list once the contacts and groups arrived. */
    public static ListView chatList(Activity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        final ListView list = (ListView) home.findViewById(R.id.lv_chat_list);
        waitUntil("the chat list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    public static List<String> names(ListView chatList) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
            names.add(((ChatListItemVO) chatList.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    public static int row(ListView chatList, String name) {
        int row = names(chatList).indexOf(name);
        assertTrue(name + " is not in the chat list " + names(chatList), row >= 0);
        return row;
    }

    /** The text of the view with this id in a list row, as the adapter draws the row. */
    public static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the chat list's row with this name and answers the chat screen it opens, shown with its action bar menu. */
    public static <T extends Activity> ActivityController<T> openChat(Activity home, String name, Class<T> chatScreen) {
        ListView list = chatList(home);
        int row = row(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ActivityController<T> chat = Robolectric.buildActivity(chatScreen, nextScreen(chatScreen)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame passes: the action bar gets its menu
        return chat;
    }

    public static int messages(Activity chat) {
        return ((ListView) chat.findViewById(R.id.chat_list_view)).getAdapter().getCount();
    }

    /** The text of the view with this id in a message row of the chat screen. */
    public static String shown(Activity chat, int row, int id) {
        return text((ListView) chat.findViewById(R.id.chat_list_view), row, id);
    }

    /** The Mute item's title as the chat screen's action bar menu shows it. */
    public static String muteTitle(Activity chat) {
        Toolbar bar = (Toolbar) chat.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_mute).getTitle().toString();
    }

    /** The MyNotificationService start the app asked for since the last call, or null; takes every started service off the list. */
    public static Intent notificationStarted() {
        Intent notification = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MyNotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                notification = intent;
            }
        }
        return notification;
    }

    /**
     * The chat connection drops and the service connects again; the user taps Send after the connect and before the
     * login that follows it (held back here until Send waits for it).
     */
    public static void sendWhileLoggingInAgain(Activity chat, XMPPTCPConnection connection, Runnable connectAgain, String text) {
        final Thread main = Thread.currentThread();
        final CountDownLatch loggingIn = new CountDownLatch(1);
        StanzaListener holdLogin = new StanzaListener() {
            public void processPacket(Stanza stanza) {
                if (loggingIn.getCount() == 0) {
                    return;
                }
                loggingIn.countDown();
                for (long end = System.currentTimeMillis() + 10000; main.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end; ) {
                    Thread.yield();
                }
            }
        };
        connection.disconnect();
        connection.addPacketInterceptor(holdLogin, new StanzaTypeFilter(Registration.class));
        connectAgain.run();
        waitUntil("the service to connect again", new Callable<Boolean>() {
            public Boolean call() {
                return loggingIn.getCount() == 0;
            }
        });
        type(chat, R.id.et_chat_msg, text);
        click(chat, R.id.img_send_chat_msg);
        connection.removePacketInterceptor(holdLogin);
    }
}
