/*
 * Robolectric tests of the trainer app's chat, with the trainer logged in through trainerHome and
 * members' phones played by ChatPhone clients talking to the same chat server. Every phone is made
 * through phone(), which records it so the @After method closes them all and then stops the app's
 * chat. The tests cover the service logging in and joining group rooms, one-to-one chat with
 * delivery receipts and a notification that opens the chat list, group chat with muting and
 * leaving a group made for the test, the chat service giving up its wake and Wi-Fi locks, and
 * messages sent while the connection logs in again.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.trainerHome;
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
import android.widget.ListView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;
import com.meltador.android.service.MyNotificationService;
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.TrainerModuleXMPP;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * T5 (chat part) and T9: the trainer app (Vikram Singh, trnr1, from MainActivity) chatting over prosody with members'
 * phones (ChatPhone); the group the trainer mutes and leaves is a new one of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class TrnrChatActivityTest {

    /**
     * Every phone a test opens, so teardown can close them even when an assertion failed midway.
     */
    private final List<ChatPhone> phones = new ArrayList<>();

    @After
    public void disconnect() {
        for (ChatPhone phone : phones) {
            phone.close();
        }
        // The app's chat is stopped after the phones, so no test leaves a live connection for the
        // next one.
        AppDriver.stopChat();
    }

    private ChatPhone phone(String id, String username) throws Exception {
        ChatPhone phone = new ChatPhone(id, username);
        phones.add(phone);
        return phone;
    }

    /**
     * ChatScreens.openChat with the activity class fixed to TrnrChatActivity.
     */
    private static ActivityController<TrnrChatActivity> openChat(Activity home, String name) {
        return ChatScreens.openChat(home, name, TrnrChatActivity.class);
    }

    @Test
    public void homeStartsAndBindsTheChatServiceWhichLogsInAndJoinsTheTrainersGroupRooms() throws Exception {
        TrnrHomeScreenActivity home = trainerHome("9100000001", true);
        assertNotNull("the home is bound to TrainerModuleChatService", home.getmService());
        // The connection's user carries a resource after "/", so only the part before it is
        // compared.
        assertEquals("trnr1@chat-server.example", TrainerModuleXMPP.connection.getUser().split("/")[0]);
        // A member joins group room "ucg1" and waits until "trnr1" is an occupant, which shows the
        // service joined the room after logging in.
        ChatPhone.waitForOccupant(phone("mbr1", "asha").join("ucg1"), "trnr1", true);
    }

    @Test
    public void oneToOneChatWithAMemberFromTheChatListThenTheNotificationOpensTheListWithTheUnreadMessage() throws Exception {
        ChatPhone asha = phone("mbr1", "asha");
        TrnrHomeScreenActivity home = trainerHome("9100000001", true);
        // The chat list must hold both a contact and a group the trainer belongs to.
        assertTrue(names(chatList(home)).containsAll(Arrays.asList("Asha Rao", "Morning Runners")));

        final ActivityController<TrnrChatActivity> chat = openChat(home, "Asha Rao");
        type(chat.get(), R.id.et_chat_msg, "Bring your running shoes tomorrow");
        click(chat.get(), R.id.img_send_chat_msg);
        // On the received message the sender name is the id "trnr1" while the sender username is
        // the display name, and the receiver name is the member's id.
        ChatMessageVO got = asha.next();
        assertEquals("Bring your running shoes tomorrow", got.getMessageContent());
        assertEquals("trnr1", got.getSenderName());
        assertEquals("Vikram Singh", got.getSenderUsername());
        assertEquals("mbr1", got.getReceiverName());
        // Row 0 is the message just sent; its status turns to "Delivered" once the receipt comes
        // back.
        waitUntil("the delivery receipt", new Callable<Boolean>() {
            public Boolean call() {
                return "Delivered".equals(shown(chat.get(), 0, R.id.tv_message_status));
            }
        });
        asha.send("trnr1", "Will do!");
        waitUntil("the answer in the open chat", new Callable<Boolean>() {
            public Boolean call() {
                // Two rows: the trainer's own message and the member's answer.
                return messages(chat.get()) == 2;
            }
        });
        assertEquals("Will do!", shown(chat.get(), 1, R.id.tv_message));

        // Leaving the chat through Up and stopping it means the next message finds no open chat
        // and must go through a notification.
        shadowOf(chat.get()).clickMenuItem(android.R.id.home);
        chat.pause().stop();
        nextHome(TrnrHomeScreenActivity.class);
        // The call's result is dropped here, so the wait below only looks for a notification start
        // that follows the next message.
        notificationStarted();
        asha.send("trnr1", "See you at 6");
        // An array gives the anonymous Callable somewhere to store the started intent, since it
        // can only capture final locals.
        final Intent[] started = new Intent[1];
        waitUntil("the notification service to be started", new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = notificationStarted()) != null;
            }
        });
        // The captured intent is run through MyNotificationService by hand, which posts
        // notification 1.
        Robolectric.buildIntentService(MyNotificationService.class, started[0]).create().handleIntent();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        notification.contentIntent.send();
        home = nextHome(TrnrHomeScreenActivity.class);
        // Tapping the notification opens the home on tab 1, the chat list, where Asha's row shows
        // the latest message and an unread count of 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        ListView list = chatList(home);
        assertEquals("See you at 6", text(list, row(list, "Asha Rao"), R.id.tv_latest_msg));
        assertEquals("1", text(list, row(list, "Asha Rao"), R.id.tv_unread_count));
    }

    @Test
    public void groupChatSendsAndReceivesAndTheTrainerMutesThenLeavesAGroup() throws Exception {
        String mobile = newMobile();
        // A new member and a new group with "trnr1" are made on each run, so muting and leaving
        // touch no group other tests rely on.
        String maker = ChatPhone.newMember(mobile, "arun" + mobile.substring(1));
        final String trek = ChatPhone.newGroup(maker, "Weekend Trek", "trnr1");
        ChatPhone arun = phone(maker, "arun");
        // The room is kept so the test can later check whether "trnr1" is still an occupant.
        MultiUserChat trekRoom = arun.join(trek);
        ChatPhone asha = phone("mbr1", "asha");
        // Asha joins "ucg1" so she receives what the trainer sends to that group.
        asha.join("ucg1");
        TrnrHomeScreenActivity home = trainerHome("9100000001", true);

        final ActivityController<TrnrChatActivity> chat = openChat(home, "Morning Runners");
        type(chat.get(), R.id.et_chat_msg, "Stretch before the run");
        click(chat.get(), R.id.img_send_chat_msg);
        ChatMessageVO got = asha.next();
        assertEquals("Stretch before the run", got.getMessageContent());
        assertEquals("ucg1", got.getReceiverName());
        asha.sendToGroup("ucg1", "Thanks coach");
        waitUntil("the answer in the group chat", new Callable<Boolean>() {
            public Boolean call() {
                return messages(chat.get()) == 2;
            }
        });
        assertEquals("Thanks coach", shown(chat.get(), 1, R.id.tv_message));
        assertEquals("asha", shown(chat.get(), 1, R.id.tv_sender_username));
        // The group chat is destroyed before the next chat is opened from the same home.
        chat.pause().stop().destroy();

        final ActivityController<TrnrChatActivity> trekChat = openChat(home, "Weekend Trek");
        // The mute item's title switches between "Mute" and "Unmute" as the chat's state changes.
        assertEquals("Mute", muteTitle(trekChat.get()));
        shadowOf(trekChat.get()).clickMenuItem(R.id.action_mute);
        waitUntil("the menu to offer Unmute", new Callable<Boolean>() {
            public Boolean call() {
                return "Unmute".equals(muteTitle(trekChat.get()));
            }
        });
        shadowOf(trekChat.get()).clickMenuItem(android.R.id.home);
        trekChat.pause().stop();
        home = nextHome(TrnrHomeScreenActivity.class);
        chatList(home);
        // As before, the result is dropped here, so the assertion below concerns only the message
        // sent next.
        notificationStarted();
        arun.sendToGroup(trek, "Trek starts at 5");
        // Waiting until the message is stored shows it reached the app, so the missing
        // notification comes from the mute and not from a lost message.
        waitUntil("the message to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return new DbHelper(RuntimeEnvironment.getApplication()).getGroupChatHistory("trnr1", trek).size() == 1;
            }
        });
        assertNull("a muted chat raises no notification", notificationStarted());

        // Muting does not leave the room: "trnr1" is still an occupant.
        ChatPhone.waitForOccupant(trekRoom, "trnr1", true);
        ActivityController<TrnrChatActivity> again = openChat(home, "Weekend Trek");
        assertEquals("Unmute", muteTitle(again.get()));
        // Leaving the group returns to the home, whose list no longer has the group, and the
        // trainer drops out of the room.
        shadowOf(again.get()).clickMenuItem(R.id.action_leave_group);
        assertFalse(names(chatList(nextHome(TrnrHomeScreenActivity.class))).contains("Weekend Trek"));
        ChatPhone.waitForOccupant(trekRoom, "trnr1", false);
    }

    @Test
    public void theChatServiceLetsGoOfItsWakeAndWifiLocksWhenItIsDestroyed() {
        trainerHome("9100000001", true);
        ServiceController<TrainerModuleChatService> service = Robolectric.buildService(TrainerModuleChatService.class).create();
        // The service's static wake and Wi-Fi locks are held after create and released by destroy.
        assertTrue(TrainerModuleChatService.wl.isHeld() && TrainerModuleChatService.Wifil.isHeld());
        service.destroy();
        assertFalse(TrainerModuleChatService.wl.isHeld());
        assertFalse(TrainerModuleChatService.Wifil.isHeld());
    }

    @Test
    public void messagesSentWhileTheChatServiceLogsInAgainGoOutOnceItIsLoggedIn() throws Exception {
        ChatPhone asha = phone("mbr1", "asha");
        asha.join("ucg1");
        TrnrHomeScreenActivity home = trainerHome("9100000001", true);

        // Each pair is a chat title and the receiver id the member's phone must see, one contact
        // and one group.
        String[][] chats = {{"Asha Rao", "mbr1"}, {"Morning Runners", "ucg1"}};
        for (String[] to : chats) {
            ActivityController<TrnrChatActivity> chat = openChat(home, to[0]);
            // The helper sends the message while the service's connection is made to log in again;
            // the member must then receive it.
            sendWhileLoggingInAgain(chat.get(), TrainerModuleXMPP.connection, () -> TrainerModuleChatService.xmpp.connect("Chat"), "Session moved to 7");
            ChatMessageVO got = asha.next();
            assertEquals("Session moved to 7", got.getMessageContent());
            assertEquals(to[1], got.getReceiverName());
            chat.pause().stop().destroy();
        }
    }
}
