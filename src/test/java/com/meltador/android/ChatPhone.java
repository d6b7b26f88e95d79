package com.meltador.android;

import com.google.gson.Gson;
import com.meltador.android.util.MessageStatus;
import com.meltador.android.util.MessageUserType;
import com.meltador.android.valueObjects.ChatMessageVO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;

/**
 * The other person's phone in a chat test: a plain Smack connection to chat-server.example as that person (registered on
 * first use, with the app's fixed password), which sends what the app sends (a ChatMessageVO as JSON, see MyXMPP),
 * answers delivery receipts and keeps what reaches it; and that person's own requests to the backend.
 */
public final class ChatPhone {
    private static final String DOMAIN = "chat-server.example";
    private static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";

    public final String id;
    private final String username;
    private final XMPPTCPConnection connection;
    private final Gson gson = new Gson();
    /** The messages that reached this phone, one-to-one or in a room, except its own group messages coming back. */
    private final BlockingQueue<ChatMessageVO> received = new LinkedBlockingQueue<>();

    public ChatPhone(String id, String username) throws Exception {
        this.id = id;
        this.username = username;
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(DOMAIN).setHost(DOMAIN)
                .setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        try {
            AccountManager.getInstance(connection).createAccount(id, PASSWORD);
        } catch (XMPPException.XMPPErrorException registeredBefore) {
            // an earlier test of this JVM made the account
        }
        connection.login(id, PASSWORD);
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        connection.addAsyncStanzaListener(new StanzaListener() {
            public void processPacket(Stanza stanza) {
                Message message = (Message) stanza;
                if (message.getBody() != null) {
                    ChatMessageVO vo = gson.fromJson(message.getBody(), ChatMessageVO.class);
                    if (!ChatPhone.this.id.equals(vo.getSenderName())) {
                        received.add(vo);
                    }
                }
            }
        }, new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.GROUPCHAT));
    }

    /** Waits (letting the app's main looper run) for the next message that reaches this phone. */
    public ChatMessageVO next() {
        AppDriver.waitUntil("a message on " + id + "'s phone", new Callable<Boolean>() {
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        return received.poll();
    }

    public void send(String to, String text) throws Exception {
        Message message = message(to, text);
        message.setTo(to + "@" + DOMAIN);
        message.setType(Message.Type.chat);
        connection.sendStanza(message);
    }

    /** Joins the group's room (with no history) under this person's id, as the app does. */
    public MultiUserChat join(String group) throws Exception {
        MultiUserChat room = room(group);
        DiscussionHistory history = new DiscussionHistory();
        history.setMaxStanzas(0);
        room.join(id, null, history, connection.getPacketReplyTimeout());
        return room;
    }

    /** Waits (letting the app's main looper run) until this phone sees that person in the room, or no longer sees them. */
    public static void waitForOccupant(final MultiUserChat room, String id, final boolean present) {
        final String occupant = room.getRoom() + "/" + id;
        AppDriver.waitUntil(id + (present ? " in " : " gone from ") + room.getRoom(), new Callable<Boolean>() {
            public Boolean call() {
                return room.getOccupants().contains(occupant) == present;
            }
        });
    }

    private MultiUserChat room(String group) {
        return MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(group + "@conference." + DOMAIN);
    }

    public void sendToGroup(String group, String text) throws Exception {
        room(group).sendMessage(message(group, text));
    }

    private Message message(String to, String text) {
        ChatMessageVO vo = new ChatMessageVO(id, username, to, text, id + "-" + System.nanoTime(), System.currentTimeMillis(),
                MessageUserType.OTHER, MessageStatus.SENT);
        Message message = new Message();
        message.setStanzaId(vo.getMessageId());
        message.setBody(gson.toJson(vo));
        return message;
    }

    public void close() {
        connection.disconnect();
    }

    /** A request this person's app makes to the backend (a form POST); answers the body. */
    public static String backend(String script, String... keysAndValues) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL("http://backend.example/MeltadorWebServices/" + script + ".php").openConnection();
        post.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(post.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Signs a new member up on this number (as MemberSignUpActivity does) and answers the member's id. */
    public static String newMember(String mobile, String userName) throws Exception {
        String reply = backend("add_new_member", "mobile_number", mobile, "user_name", userName, "first_name", userName,
                "last_name", "Test", "dob", "1990-01-01", "gender", "Male", "pwog", "false", "city_name", "Hyderabad", "area_name", "Madhapur",
                "fitness_interest_id", "1", "health_concerns", "None");
        return new JSONObject(reply).getJSONObject("profile").getString("member_id");
    }

    /** The creator makes a user-created group and adds the participants (as MbrNewGroupStep1/2 do); answers its id. */
    public static String newGroup(String creator, String name, String... participants) throws IOException {
        String group = backend("add_new_user_created_group", "user_id", creator, "ucg_name", name, "ucg_image", "").trim();
        backend("add_particpants_to_new_user_created_group", "ucg_id", group, "ucg_member_ids", String.join(",", participants) + ",");
        return group;
    }
}
