/*
 * Runs the member app against a live chat server, while other people are played by ChatPhone
 * connections that send, join rooms and collect what reaches them. Each test first creates its
 * people, either as new backend members and groups or with fixed ids, then opens the member's home
 * with the chat service running. It drives the chat tab and chat screens through ChatScreens. It
 * waits on the app's chat data store, on a phone's queue of received messages, or on the list of
 * started services. Phones made through phone() are kept so that disconnect can close them all and
 * stop the app's chat after each test.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.waitUntil;
import static com.meltador.android.ChatScreens.chatList;
import static com.meltador.android.ChatScreens.messages;
import static com.meltador.android.ChatScreens.muteTitle;
import static com.meltador.android.ChatScreens.names;
import static com.meltador.android.ChatScreens.nextHome;
import static com.meltador.android.ChatScreens.notificationStarted;
import static com.meltador.android.ChatScreens.row;
import static com.meltador.android.ChatScreens.sendWhileLoggingInAgain;
import static com.meltador.android.ChatScreens.shown;
import static com.meltador.android.ChatScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;
import com.meltador.android.service.MyNotificationService;
import com.meltador.android.service.MyService;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.MyXMPP;
import com.meltador.android.valueObjects.ChatMessageVO;
import com.meltador.android.widgets.EmojiView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * M4 (chat part), M8, M9, M10, M11 and J5: the member app (mostly asha, mbr1, from MainActivity) chatting over prosody
 * with other people's phones (ChatPhone). Groups that a test leaves or mutes are new ones of that test.
 */
@RunWith(RobolectricTestRunner.class)
public class MbrChatActivityTest {

    /**
     * Every phone of the current test; JUnit makes a new test instance per test method, so the
     * list starts empty each time.
     */
    private final List<ChatPhone> phones = new ArrayList<>();

    @After
    public void disconnect() {
        // The phones are closed first, then the app's own chat connection is stopped.
        for (ChatPhone phone : phones) {
            phone.close();
        }
        AppDriver.stopChat();
    }

    /**
     * Creating phones through this helper and not directly is what gets them closed after the
     * test.
     */
    private ChatPhone phone(String id, String username) throws Exception {
        ChatPhone phone = new ChatPhone(id, username);
        phones.add(phone);
        return phone;
    }

    private static ActivityController<MbrChatActivity> openChat(Activity home, String name) {
        return ChatScreens.openChat(home, name, MbrChatActivity.class);
    }

    /**
     * Compares the data store's total unread count across all chats, so a test using it expects
     * only its own messages to be unread.
     */
    private static boolean stored(final int unread) {
        return new DbHelper(RuntimeEnvironment.getApplication()).GetTotalUnreadMessagesCount() == unread;
    }

    @Test
    public void homeStartsAndBindsTheChatServiceWhichRegistersLogsInAndJoinsTheMembersGroupRooms() throws Exception {
        String mobile = newMobile();
        // A fresh member, and a group that another fresh member creates with the first as a
        // participant, so the app has a room it has never joined before.
        String member = ChatPhone.newMember(mobile, "nila" + mobile.substring(1));
        String group = ChatPhone.newGroup(ChatPhone.newMember(newMobile(), "arun" + mobile.substring(1)), "Lake Walkers", member);
        MbrHomeScreenActivity home = memberHome(mobile, true);
        assertNotNull("the home is bound to MyService", home.getmService());
        // The connection's user is a full address with a resource; splitting at "/" leaves the
        // bare address, which must be the new member's id at the chat domain.
        assertEquals(member + "@chat-server.example", MyXMPP.connection.getUser().split("/")[0]);
        ChatPhone ravi = phone("mbr2", "ravi");
        // A second phone joins each room and waits until the app's connection shows up there under
        // the member's id. This covers the new user-created group and the two fixed rooms.
        for (String room : new String[] {group, "fig1", "lg1"}) {
            ChatPhone.waitForOccupant(ravi.join(room), member, true);
        }
    }

    @Test
    public void chatListShowsRecentChatsWithLastMessageAndUnreadCountAndDeletesAConversation() throws Exception {
        ChatPhone ravi = phone("mbr2", "ravi");
        MbrHomeScreenActivity home = memberHome("9000000001", true);
        // A contact with no messages is not listed yet, so the check below shows the list grows
        // once messages arrive.
        assertFalse("a member is listed once there are messages", names(chatList(home)).contains("Ravi Kumar"));

        ravi.send("mbr1", "Running at 6?");
        ravi.send("mbr1", "Bring water");
        // Waits on the data store and not on the screen, because the list already shown was built
        // before the messages arrived.
        waitUntil("both messages to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(2);
            }
        });
        // Refresh starts a new home, so the list is read from the next home once its tabs exist.
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        ListView list = chatList(nextHome(MbrHomeScreenActivity.class));
        int row = row(list, "Ravi Kumar");
        assertEquals("Bring water", text(list, row, R.id.tv_latest_msg));
        // Both unread messages are counted on the sender's row, while a contact with no new
        // messages shows "0".
        assertEquals("2", text(list, row, R.id.tv_unread_count));
        assertEquals("0", text(list, row(list, "Vikram Singh"), R.id.tv_unread_count));

        // The long-click listener is called directly with a freshly drawn row view, which opens a
        // popup menu read from Robolectric's latest popup window.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Delete Chat", ((MenuItem) popup.getAdapter().getItem(0)).getTitle().toString());
        // Deleting removes the row from the list, and the store's last-messages list must then be
        // empty as a whole, not just for this contact.
        popup.performItemClick(null, 0, 0);
        assertFalse(names(list).contains("Ravi Kumar"));
        assertTrue(new DbHelper(home).getLastMessages().isEmpty());
    }

    @Test
    public void oneToOneChatSendsReceivesShowsDeliveryKeepsHistoryOpensEmojisAndClears() throws Exception {
        ChatPhone ravi = phone("mbr2", "ravi");
        MbrHomeScreenActivity home = memberHome("9000000001", true);
        ravi.send("mbr1", "Morning run tomorrow?");
        waitUntil("the message to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(1);
            }
        });
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        home = nextHome(MbrHomeScreenActivity.class);
        final ActivityController<MbrChatActivity> chat = openChat(home, "Ravi Kumar");
        // Row 0 is the received message, since the conversation holds only that one so far.
        assertEquals("Morning run tomorrow?", shown(chat.get(), 0, R.id.tv_message));

        type(chat.get(), R.id.et_chat_msg, "Yes, 6 am at the lake");
        click(chat.get(), R.id.img_send_chat_msg);
        // next() keeps the main looper running while it waits, which lets the app's send go out.
        ChatMessageVO sent = ravi.next();
        assertEquals("Yes, 6 am at the lake", sent.getMessageContent());
        assertEquals("mbr1", sent.getSenderName());
        assertEquals("asha", sent.getSenderUsername());
        assertEquals("mbr2", sent.getReceiverName());
        // The phone sends delivery receipts on its own, and the sent message in row 1 changes its
        // status text to "Delivered" when the receipt arrives.
        waitUntil("the delivery receipt", new Callable<Boolean>() {
            public Boolean call() {
                return "Delivered".equals(shown(chat.get(), 1, R.id.tv_message_status));
            }
        });
        ravi.send("mbr1", "See you there");
        waitUntil("the reply in the open chat", new Callable<Boolean>() {
            public Boolean call() {
                return messages(chat.get()) == 3;
            }
        });
        assertEquals("See you there", shown(chat.get(), 2, R.id.tv_message));

        // Destroying and reopening the chat shows that the three messages and the delivered status
        // come back from storage.
        chat.pause().stop().destroy();
        MbrChatActivity again = openChat(home, "Ravi Kumar").get();
        assertEquals(3, messages(again));
        assertEquals("Yes, 6 am at the lake", shown(again, 1, R.id.tv_message));
        assertEquals("Delivered", shown(again, 1, R.id.tv_message_status));

        click(again, R.id.btn_emoji);
        boolean panel = false;
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The emoji panel is looked for among every view the window manager holds, not in the
        // chat's own layout.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            panel |= view instanceof EmojiView;
        }
        assertTrue("the emoji panel is shown", panel);

        shadowOf(again).clickMenuItem(R.id.action_clearchat);
        assertEquals(0, messages(again));
        // Clearing empties both the screen and this pair's stored history.
        assertTrue(new DbHelper(again).getChatHistory("mbr1", "mbr2").isEmpty());
    }

    @Test
    public void groupChatInAUserCreatedAndADefaultGroupSendsAndReceivesThenTheMemberLeavesAGroup() throws Exception {
        String mobile = newMobile();
        String maker = ChatPhone.newMember(mobile, "arun" + mobile.substring(1));
        // A fresh group whose room the maker's phone joins; it is kept until the end to watch the
        // app join and leave.
        String walkers = ChatPhone.newGroup(maker, "Evening Walkers", "mbr1");
        MultiUserChat walkersRoom = phone(maker, "arun").join(walkers);
        ChatPhone ravi = phone("mbr2", "ravi");
        ravi.join("ucg1");
        ChatPhone meena = phone("mbr3", "meena");
        meena.join("fig1");
        MbrHomeScreenActivity home = memberHome("9000000001", true);

        // Each entry holds the chat's name in the list, its room name, and the sender username the
        // app must show for the answer.
        String[][] groups = {{"Morning Runners", "ucg1", "ravi"}, {"Yoga Fitmates", "fig1", "meena"}};
        ChatPhone[] others = {ravi, meena};
        for (int i = 0; i < 2; i++) {
            final ActivityController<MbrChatActivity> chat = openChat(home, groups[i][0]);
            type(chat.get(), R.id.et_chat_msg, "Who is in for Sunday?");
            click(chat.get(), R.id.img_send_chat_msg);
            ChatMessageVO got = others[i].next();
            assertEquals("Who is in for Sunday?", got.getMessageContent());
            assertEquals("mbr1", got.getSenderName());
            // For a group, the receiver field of what the app sends is the room name, not a
            // person's id.
            assertEquals(groups[i][1], got.getReceiverName());
            others[i].sendToGroup(groups[i][1], "Count me in");
            waitUntil("the answer in the group chat", new Callable<Boolean>() {
                public Boolean call() {
                    return messages(chat.get()) == 2;
                }
            });
            assertEquals("Who is in for Sunday?", shown(chat.get(), 0, R.id.tv_message));
            assertEquals("Count me in", shown(chat.get(), 1, R.id.tv_message));
            // An answer in a group chat shows the sender's username in its row.
            assertEquals(groups[i][2], shown(chat.get(), 1, R.id.tv_sender_username));
            chat.pause().stop().destroy();
        }

        // The app must be seen in the room before leaving, so that its later absence shows it
        // really left.
        ChatPhone.waitForOccupant(walkersRoom, "mbr1", true);
        shadowOf(openChat(home, "Evening Walkers").get()).clickMenuItem(R.id.action_leave_group);
        // Leaving takes the group off the chat list of the home that opens next, and the room then
        // loses the app's occupant.
        assertFalse(names(chatList(nextHome(MbrHomeScreenActivity.class))).contains("Evening Walkers"));
        ChatPhone.waitForOccupant(walkersRoom, "mbr1", false);
    }

    @Test
    public void muteStopsTheNewMessageNotificationOfAChatAndUnmuteBringsItBack() throws Exception {
        String mobile = newMobile();
        final String member = ChatPhone.newMember(mobile, "nila" + mobile.substring(1));
        String maker = ChatPhone.newMember(newMobile(), "arun" + mobile.substring(1));
        final String group = ChatPhone.newGroup(maker, "Cycling Club", member);
        ChatPhone arun = phone(maker, "arun");
        arun.join(group);
        MbrHomeScreenActivity home = memberHome(mobile, true);

        // offers[i] is the title before the click on pass i, and offers[i + 1] the title after it:
        // pass 0 goes from Mute to Unmute, pass 1 from Unmute to Mute.
        String[] offers = {"Mute", "Unmute", "Mute"};
        for (int i = 0; i < 2; i++) {
            final ActivityController<MbrChatActivity> chat = openChat(home, "Cycling Club");
            assertEquals(offers[i], muteTitle(chat.get()));
            shadowOf(chat.get()).clickMenuItem(R.id.action_mute);
            final String offer = offers[i + 1];
            waitUntil("the menu to offer " + offer, new Callable<Boolean>() {
                public Boolean call() {
                    return offer.equals(muteTitle(chat.get()));
                }
            });
            shadowOf(chat.get()).clickMenuItem(android.R.id.home);
            // Going Up and stopping the chat leaves no chat open, so an arriving message is
            // handled as one for a chat that is not shown.
            chat.pause().stop();
            home = nextHome(MbrHomeScreenActivity.class);
            chatList(home);
            // Drains earlier service starts, so the check at the end of the pass sees only what
            // this message caused.
            notificationStarted();
            arun.sendToGroup(group, "Ride at " + (5 + i));
            // Group history grows across passes: one stored message after pass 0, two after pass
            // 1.
            final int stored = i + 1;
            waitUntil("the message to be stored", new Callable<Boolean>() {
                public Boolean call() {
                    return new DbHelper(RuntimeEnvironment.getApplication()).getGroupChatHistory(member, group).size() == stored;
                }
            });
            // On pass 0 the group is muted, so no notification start is expected; on pass 1 it is
            // unmuted, so one must be there.
            assertEquals("muted: " + (i == 0), i == 1, notificationStarted() != null);
        }
    }

    @Test
    public void aMessageForAChatThatIsNotOpenRaisesTheNotificationWhichOpensTheChatTab() throws Exception {
        ChatPhone ravi = phone("mbr2", "ravi");
        memberHome("9000000001", true);
        notificationStarted();
        ravi.send("mbr1", "Are you coming today?");
        // A one-element array lets the Callable hand out the intent it found, since a local
        // variable used inside it must be final.
        final Intent[] started = new Intent[1];
        waitUntil("the notification service to be started", new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = notificationStarted()) != null;
            }
        });
        waitUntil("the message to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(1);
            }
        });
        // Runs the notification service by hand with the intent the app asked for, because
        // Robolectric only records service starts and does not run them.
        Robolectric.buildIntentService(MyNotificationService.class, started[0]).create().handleIntent();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("You have received new messages", shadowOf(notification).getContentText().toString());
        // The notification with id 1 counts the single unread message.
        assertEquals(1, notification.number);

        // Tapping the notification opens the home on page 1 of its pager, the chat tab that
        // chatList selects.
        notification.contentIntent.send();
        MbrHomeScreenActivity home = nextHome(MbrHomeScreenActivity.class);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        ListView list = chatList(home);
        assertEquals("1", text(list, row(list, "Ravi Kumar"), R.id.tv_unread_count));
    }

    @Test
    public void aChatTheUserComesBackToShowsItsNewMessagesInsteadOfNotifying() throws Exception {
        ChatPhone vikram = phone("trnr1", "Vikram Singh");
        MbrHomeScreenActivity home = memberHome("9000000001", true);
        final ActivityController<MbrChatActivity> chat = openChat(home, "Vikram Singh");
        type(chat.get(), R.id.et_chat_msg, "Can we move tomorrow's session to 7?");
        click(chat.get(), R.id.img_send_chat_msg);
        assertEquals("trnr1", vikram.next().getReceiverName());

        // Stopping and restarting the chat brings the user back to a chat screen that already
        // exists.
        chat.pause().stop();
        chat.restart().resume();
        notificationStarted();
        vikram.send("mbr1", "7 works");
        waitUntil("the answer in the open chat", new Callable<Boolean>() {
            public Boolean call() {
                return messages(chat.get()) == 2;
            }
        });
        assertEquals("7 works", shown(chat.get(), 1, R.id.tv_message));
        // While the chat is shown, the answer appears in it and no notification service is
        // started.
        assertNull(notificationStarted());
    }

    @Test
    public void theChatServiceLetsGoOfItsWakeAndWifiLocksWhenItIsDestroyed() {
        memberHome("9000000001", true);
        // Building the service a second time, after the home has already started it, still leaves
        // both locks held once it is created.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        assertTrue(MyService.wl.isHeld() && MyService.Wifil.isHeld());
        // Destroying the service must release both the wake lock and the Wi-Fi lock.
        service.destroy();
        assertFalse(MyService.wl.isHeld());
        assertFalse(MyService.Wifil.isHeld());
    }

    @Test
    public void messagesSentWhileTheChatServiceLogsInAgainGoOutOnceItIsLoggedIn() throws Exception {
        ChatPhone vikram = phone("trnr1", "Vikram Singh");
        ChatPhone ravi = phone("mbr2", "ravi");
        ravi.join("ucg1");
        MbrHomeScreenActivity home = memberHome("9000000001", true);

        // Covers one one-to-one chat and one group chat; each entry holds the list name and the
        // receiver the phone must see.
        String[][] chats = {{"Vikram Singh", "trnr1"}, {"Morning Runners", "ucg1"}};
        ChatPhone[] others = {vikram, ravi};
        for (int i = 0; i < 2; i++) {
            ActivityController<MbrChatActivity> chat = openChat(home, chats[i][0]);
            // The app's connection is dropped and connected again through the service, and Send is
            // tapped between that connect and the login after it. The other side must still
            // receive the message once the login ends.
            sendWhileLoggingInAgain(chat.get(), MyXMPP.connection, () -> MyService.xmpp.connect("Chat"), "On my way");
            ChatMessageVO got = others[i].next();
            assertEquals("On my way", got.getMessageContent());
            assertEquals(chats[i][1], got.getReceiverName());
            chat.pause().stop().destroy();
        }
    }
}
