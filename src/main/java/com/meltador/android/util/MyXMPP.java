/*
 * Keeps one shared XMPP client for the background service, built on Smack: it sets up a TCP
 * connection on port 5222 that requires TLS, with automatic reconnection, stream management and a
 * five-minute ping. It connects on a background task. When the connection comes up
 * unauthenticated, the connection listener tries to register the account, logs in and joins each
 * group room stored in preferences. Once authenticated, the listener attaches the one-to-one,
 * delivery-receipt, invitation and groupchat listeners. Incoming bodies are Gson-decoded into
 * ChatMessageVO, matched against the stored contact list, saved through DbHelper, and then either
 * appended to the open MbrChatActivity list on the main thread or announced by starting
 * MyNotificationService. The connection, credentials and connection flags are static, so every
 * caller shares them with the single instance from getInstance.
 */
package com.meltador.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrChatActivity;
import com.meltador.android.service.MyNotificationService;
import com.meltador.android.service.MyService;
import com.meltador.android.valueObjects.ChatMessageVO;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyXMPP {
    /**
     * Set true after connect() succeeds and by the listener's connected and reconnectionSuccessful
     * callbacks; cleared by connectionClosed, connectionClosedOnError and reconnectionFailed.
     */
    public static boolean connected = false;
    /**
     * True only while connect()'s background task runs past its isConnected check; reset just
     * before that task returns.
     */
    public static boolean isconnecting = false;
    /**
     * Gates the main-thread posts in connect() and in the connection listener; the posted
     * runnables have empty bodies, so the flag changes no visible behaviour.
     */
    public static boolean isToasted = true;
    /**
     * Static and replaced by each initialiseConnection call; every method here reads it directly,
     * so the constructor must run before any of them is called.
     */
    public static XMPPTCPConnection connection;
    public static boolean instanceCreated = false;
    /**
     * Set once by getInstance and never cleared here, so the first arguments passed win for the
     * life of the process.
     */
    public static MyXMPP instance = null;
    /**
     * loginUser is also the nickname in every room join and the value that tells a group message's
     * own echo apart from others' messages.
     */
    public static String loginUser;
    public static String passwordUser;
    /**
     * Holds only the most recent notification-service intent; each new notification overwrites it.
     */
    public Intent newintent;
    /**
     * True from the authenticated callback until any close, reconnect attempt or reconnection
     * success clears it again.
     */
    public boolean loggedin = false;
    /**
     * The room last joined by joinGroup's loop or by changeGroup.
     */
    public MultiUserChat myGroupchat;
    /**
     * Replaced by a fresh Chat on every sendMessage call.
     */
    public Chat Mychat;
    private static final String TAG = MyXMPP.class.getSimpleName();
    ReconnectionManager reconnectionManager;
    PingManager pingManager;
    Gson gson;
    MMessageListener mMessageListener;
    MDeliveryReceiptListener mDeliveryReceiptListener;
    ChatManagerListenerImpl mChatManagerListener;
    groupChatListener gMessageListener;
    GInvitationListener gInvitationListener;
    private boolean chat_created = false;
    private String serverAddress;
    /**
     * Set at construction and refreshed when the connection drops with an error; joinGroup uses it
     * as the history start for rooms that have no stored last time.
     */
    private long lastActivity;
    private DbHelper msgdb;
    private DbHelper statusUpdateDbHandler;
    private DbHelper lastActivityDbHandler;
    private DbHelper seenStatusUpdateDbHandler = new DbHelper(this.context);
    MyService context;
    /**
     * Restricts gMessageListener to groupchat-type message stanzas.
     */
    private StanzaFilter filter = MessageTypeFilter.GROUPCHAT;
    /**
     * Holds the result of createOrJoin. It starts true and keeps its previous value when
     * createOrJoin throws.
     */
    private boolean group_not_exists = true;
    /**
     * Set from each incoming message's delayed-delivery marker right before that message is
     * processed; it is overwritten by the next message.
     */
    public boolean offline_gmessage = false;
    public boolean offline_message = false;
    private DbHelper messageExistsDbHandler;
    private boolean group_message_exists;
    String text = "";
    String mMessage = "";
    String mReceiver = "";
    // Load the class so that its static initializer runs
    static
    {
        try
        {

            Class.forName("org.jivesoftware.smack.ReconnectionManager");

        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Credentials, server and context are stored before init() because initialiseConnection reads
     * serverAddress and the listeners capture context. init() only builds the connection; nothing
     * connects until connect() is called.
     */
    public MyXMPP(MyService context, String serverAdress, String logiUser, String passwordser) {
        this.lastActivity = System.currentTimeMillis();
        serverAddress = serverAdress;
        loginUser = logiUser;
        passwordUser = passwordser;
        this.context = context;
        this.init();

        this.msgdb = new DbHelper(context);
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore their context, server and credentials.
     */
    public static MyXMPP getInstance(MyService context, String server, String user,
                                     String pass) {
        if (instance == null) {
            instance = new MyXMPP(context, server, user, pass);
            instanceCreated = true;
        }
        return instance;
    }

    /**
     * Builds the message, chat-manager, group, invitation and receipt listeners up front. They are
     * attached to the connection only in the authenticated callback; the connection listener is
     * the one exception and is added during initialiseConnection.
     */
    public void init() {
        // set up the listeners and the connection

        gson = new Gson();
        mMessageListener = new MMessageListener(this.context);
        mChatManagerListener = new ChatManagerListenerImpl();
        gMessageListener = new groupChatListener();
        gInvitationListener = new GInvitationListener();
        mDeliveryReceiptListener = new MDeliveryReceiptListener();
        initialiseConnection();
    }

    /**
     * serverAddress serves as both the XMPP domain and the TCP host. SecurityMode.required makes
     * connect fail unless TLS is negotiated.
     */
    private void initialiseConnection() {

        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration
                .builder();
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setServiceName(serverAddress);
        config.setHost(serverAddress);
        config.setPort(5222);
        // the debugger would write the login exchange, password included, to the log
        config.setDebuggerEnabled(false);
        // These stream-management settings are static defaults read when a connection is
        // constructed, so they must be set before the XMPPTCPConnection below is built.
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
        XMPPTCPConnection.setUseStreamManagementDefault(true);

        connection = new XMPPTCPConnection(config.build());
        // Automatic reconnection is what fires the listener's reconnectingIn,
        // reconnectionSuccessful and reconnectionFailed callbacks.
        reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        reconnectionManager.enableAutomaticReconnection();

        pingManager = PingManager.getInstanceFor(connection);
        PingManager.setDefaultPingInterval(300);//default for new ping managers
        // Smack takes this interval in seconds, so the server is pinged every 300 s, that is five
        // minutes, while the connection is idle.
        pingManager.setPingInterval(300);//interval for ping

        XMPPConnectionListener connectionListener = new XMPPConnectionListener();
        // The only listener attached at build time; the rest are attached when authentication
        // succeeds.
        connection.addConnectionListener(connectionListener);

    }

    /**
     * Runs on its own thread so a main-thread caller is not blocked by the network close. The
     * listener's connectionClosed then resets the connected, chat_created and loggedin flags.
     */
    public void disconnect() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                connection.disconnect();

            }
        }).start();
    }

    /**
     * Connects on an AsyncTask worker and returns false on every path. A successful connect makes
     * Smack call the listener's connected callback, which drives account creation, login and group
     * joins. The caller argument is not read here.
     */
    public void connect(final String caller) {

        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                // An already connected connection returns at once, so repeated calls do not
                // reconnect.
                if (connection.isConnected())
                    return false;
                isconnecting = true;
                if (isToasted)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                        }

                    });
                try {

                    // Blocks on the worker thread until the TCP and TLS stream is set up; on
                    // failure the catches below leave connected at its previous value.
                    connection.connect();
                    connected = true;

                } catch (IOException e) {
                    if (isToasted)
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }

                                });

                    } catch (SmackException e) {
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }

                                });

                    } catch (XMPPException e) {
                        if (isToasted)
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                        }
                                    });
                    }
                isconnecting = false;
                return false;
            }
        };

        connectionThread.execute();

    }

    /**
     * Registers loginUser in-band with the stored password. Errors, such as a server refusing an
     * existing name, are swallowed, so login() still runs next in the connected callback.
     */
    public void createAccount() {
        AccountManager accountManager = AccountManager.getInstance(connection);
        try {
            accountManager.createAccount(loginUser, passwordUser);
        } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException e) {

        }
    }


    /**
     * Every failure is swallowed. Success shows up only through the listener's authenticated
     * callback, which sets loggedin and attaches the message listeners.
     */
    public void login() {

        try {
            connection.login(loginUser, passwordUser, null);
        } catch (XMPPException | SmackException | IOException e) {

        } catch (Exception e) {

        }
    }

    public void joinGroup() {

        PrefManager pref = new PrefManager(context);

        try {

            // Expects a JSON object holding a "contacts" array. A missing key, or a missing field
            // in any entry, throws JSONException and ends the loop, so later rooms are not joined.
            JSONObject responseObj = new JSONObject(pref.getKeyGroupIds());
            JSONArray contact_ids = responseObj.getJSONArray("contacts");
            int size = contact_ids.length();

            for (int i = 0; i < size; i++) {

                JSONObject obj = contact_ids.getJSONObject(i);
                String user_type = obj.getString("user_type").toString();

                if ("user_created_group".equalsIgnoreCase(user_type) || "location_group".equalsIgnoreCase(user_type) ||
                        "fitness_interest_group".equalsIgnoreCase(user_type) || "women_only_location_group".equalsIgnoreCase(user_type)) {

                    String group_name = obj.getString("contact_id").toString();

                    myGroupchat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(group_name + "@conference." + serverAddress);

                    try {
                        // When not authenticated, this entry only triggers login() and is not
                        // joined; later entries in the loop check again.
                        if (connection.isAuthenticated()) {

                            lastActivityDbHandler = new DbHelper(context);
                            // Returns the time of the last stored message for this group; 0 is
                            // taken to mean none is stored.
                            long lastDateTime = lastActivityDbHandler.getLastDateTime(group_name);

                            DiscussionHistory history = new DiscussionHistory();

                            // With extramilis at 0, history starts exactly at the stored time. For
                            // example, a stored 1000 ms asks the room for messages since 1000 ms.
                            if (lastDateTime!=0){
                                long extramilis=0;
                                    Date newdate=new Date(lastDateTime+extramilis);
                                    history.setSince(newdate);
                            }else{
                                // Without a stored time, history starts at lastActivity, which is
                                // either when this object was built or when the connection last
                                // dropped with an error.
                                Date newdate=new Date(lastActivity);
                                history.setSince(newdate);

                            }
                            // Blocks for up to the connection's packet reply timeout waiting for
                            // the room's join response.
                            myGroupchat.join(loginUser, null, history, connection.getPacketReplyTimeout());

                        } else {
                            login();
                        }
                    } catch (SmackException.NotConnectedException e) {

                    } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException e) {

                    }

                }
            }
        } catch (JSONException e) {

        }

    }

    /**
     * For a room the server reports as newly created, submits the configuration form with the
     * persistent-room field set to true so the room is kept after its occupants leave. If
     * createOrJoin throws, the earlier value of group_not_exists decides whether configuration is
     * attempted.
     */
    public void createGroup(String nickName, String groupName) {

        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
        MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
        try {
            group_not_exists = muc.createOrJoin(nickName);
        }catch (XMPPException.XMPPErrorException | SmackException e) {

        }
        if (group_not_exists) {

            try {
                Form form = muc.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                submitForm.setAnswer("muc#roomconfig_persistentroom", true);
                muc.sendConfigurationForm(submitForm);
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {

            }

        }
    }

    /**
     * The invitee's local name gets "@" plus serverAddress appended to form a bare JID, and a
     * fixed reason text is sent with it; a disconnected session is swallowed.
     */
    public void sendGroupInvite(String invitee, String groupName) {

        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
        MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
        try {
            muc.invite(invitee+"@"+serverAddress, "Just for fun");
        } catch (SmackException.NotConnectedException e) {

        }
    }

    /**
     * Grants the owner affiliation to the bare JID participantID@serverAddress in the named room.
     */
    public void makeGroupAdmin(String participantID, String groupName) {

        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
        MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
        try {
            muc.grantOwnership(participantID+"@"+serverAddress);
        } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException e) {

        }
    }

    /**
     * kickParticipant works on the occupant's room nickname, not a JID, so participantId is passed
     * unchanged. In this code every join uses the login name as the nickname.
     */
    public void removeParticipant(String groupName, String participantId) {

        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
        MultiUserChat multiUserChat = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
        try {
            multiUserChat.kickParticipant(participantId, "No reason");
        } catch (Exception e) {

        }

    }

    /**
     * Sends an unavailable presence to the room; any room not currently joined simply has nothing
     * to leave.
     */
    public void leaveGroup(String groupName) {

        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
        MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
        try {
            muc.leave();
        } catch (SmackException.NotConnectedException e) {

        }
    }

    /**
     * Leaves the old room first, then joins the new one with maxChars set to 0, so no history is
     * replayed. When not authenticated no join happens, yet myGroupchat already points at the new
     * room.
     */
    public void changeGroup(String oldGroupId, String newGroupId) {

        leaveGroup(oldGroupId);

        myGroupchat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(newGroupId + "@conference." + serverAddress);
        try {
            if (connection.isAuthenticated()) {

                DiscussionHistory history = new DiscussionHistory();
                history.setMaxChars(0);
                myGroupchat.join(loginUser, null, history, connection.getPacketReplyTimeout());
            }
        } catch (SmackException.NotConnectedException e) {

        } catch (Exception e) {

        }

    }


    /**
     * The whole value object is serialised as the JSON body. The recipient's JID uses the
     * R.string.server resource rather than serverAddress, and mMessageListener is attached so
     * replies on this chat are also processed. When not authenticated, it calls login() and sends
     * anyway; any failure is swallowed.
     */
    public void sendMessage(ChatMessageVO chatMessage) {

        String body = gson.toJson(chatMessage);


        Mychat = ChatManager.getInstanceFor(connection).createChat(chatMessage.getReceiverName() + "@" + context.getString(R.string.server), mMessageListener);
        chat_created = true;
        Message message = new Message();
        message.setBody(body);
        // Using the message id as the stanza id lets the delivery receipt that comes back carry
        // the same id, which MDeliveryReceiptListener matches against the chat list.
        message.setStanzaId(chatMessage.getMessageId());
        message.setType(Message.Type.chat);
        try {
            if (connection.isAuthenticated())
                Mychat.sendMessage(message);
            else {
                login();
                Mychat.sendMessage(message);
            }
        } catch (SmackException.NotConnectedException e) {

        } catch (Exception e) {

        }

    }

    /**
     * The receiver name holds the group id, so the target is that id's conference JID.
     * createMessage yields a groupchat-type message already addressed to the room.
     */
    public void sendGroupMessage(ChatMessageVO chatMessage) {

        String body = gson.toJson(chatMessage);


        String receiver = chatMessage.getReceiverName();
        String chatId = receiver + "@conference." + serverAddress;

        Message myGroupMessage = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(chatId).createMessage();

        myGroupMessage.setBody(body);
        myGroupMessage.setStanzaId(chatMessage.getMessageId());

        try {
            if (connection.isAuthenticated()) {
                MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(chatId).sendMessage(myGroupMessage);
            }
            else {
                login();
                MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(chatId).sendMessage(myGroupMessage);
            }
        } catch (SmackException.NotConnectedException e) {

        } catch (Exception e) {

        }

    }

    /**
     * Fires when a peer acknowledges one of our messages. It marks the stored row DELIVERED and,
     * when the chat screen is open on that peer, updates the matching list item.
     */
    private class MDeliveryReceiptListener implements ReceiptReceivedListener {
        public MDeliveryReceiptListener() {
        }

        @Override
        public void onReceiptReceived(String fromid, String toid, String msgid,
                                      Stanza packet) {
            // Keeps only the local part of each JID; for example, "bob@host/phone" becomes "bob".
            String from = fromid.split("@")[0];
            String to = toid.split("@")[0];
            statusUpdateDbHandler = new DbHelper(context);
            statusUpdateDbHandler.updateDeliveredStatus("SENT", "DELIVERED", to, from, msgid);
            String chatwindowUser2 = MbrChatActivity.user2;

            if (MbrChatActivity.onChatScreen && chatwindowUser2 != null && from.equalsIgnoreCase(chatwindowUser2)) {
                // Scans from the newest message backwards and stops at the first item whose id
                // matches and whose user type is OTHER, so only one item is updated.
                for (int index = MbrChatActivity.chatMessagesList.size() - 1; index >= 0; index--) {
                    String messageid = MbrChatActivity.chatMessagesList.get(index).getMessageId();
                    String userType = MbrChatActivity.chatMessagesList.get(index).getMessageUserType().toString();
                    if (messageid.equalsIgnoreCase(msgid) && userType.equalsIgnoreCase("OTHER")) {
                        MbrChatActivity.chatMessagesList.get(index).setMessageStatus(MessageStatus.DELIVERED);
                        ChatMessageVO message = MbrChatActivity.chatMessagesList.get(index);
                        MbrChatActivity.chatMessagesList.set(index, message);
                        // The adapter refresh is posted to the main looper because receipts arrive
                        // on a Smack thread, and list views must be touched only on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                MbrChatActivity.listAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            }
        }

    }

    /**
     * Accepts every room invitation automatically, joining under loginUser with maxChars set to 0
     * so no room history is fetched; failures are swallowed.
     */
    private class GInvitationListener implements InvitationListener {

        public GInvitationListener() {
        }

        @Override
        public void invitationReceived(XMPPConnection conn, MultiUserChat room,
                                       String inviter, String reason, String password, Message message) {

            try {
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxChars(0);

                room.join(loginUser, null, history,
                        connection.getPacketReplyTimeout());
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {

            }
        }
    }

    /**
     * Attached as a synchronous stanza listener with the GROUPCHAT filter, so the cast to Message
     * holds, and group messages are handled one at a time in arrival order.
     */
    public class groupChatListener implements StanzaListener {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {

            Message message = (Message) packet;
            // A delayed-delivery extension in the urn:xmpp:delay namespace marks history the room
            // replays on join, as opposed to a live message.
            offline_gmessage = message.hasExtension("delay", "urn:xmpp:delay");
            if (message.getType() == Message.Type.groupchat && message.getBody() != null) {
                final ChatMessageVO chatMessage = gson.fromJson(message.getBody(),
                        ChatMessageVO.class);
                processMessage(chatMessage);

            }

        }

        /**
         * Messages from anyone other than loginUser become SELF and RECEIVED, and the echo of our
         * own message becomes OTHER. A live message is matched to its group entry, shown or
         * notified, then stored. Delayed history is stored only when messageExists reports it
         * absent, which keeps replayed room history from being stored twice.
         */
        private void processMessage(ChatMessageVO chatMessage) {

            if (!chatMessage.getSenderName().equalsIgnoreCase(loginUser)) {
                chatMessage.setMessageUserType(MessageUserType.SELF);
                chatMessage.setMessageStatus(MessageStatus.RECEIVED);
            } else {
                chatMessage.setMessageUserType(MessageUserType.OTHER);
            }

            String ReceiverName = chatMessage.getReceiverName();//for group messages this holds the group id
            String GroupChatWindow = MbrChatActivity.user2;
            if (!offline_gmessage) {
                JSONObject reader = null;
                PrefManager pref = new PrefManager(context);

                try {
                    reader = new JSONObject(pref.getKeyGroupIds());
                    JSONArray contact_ids = reader.getJSONArray("contacts");
                    int size = contact_ids.length();
                    String notification_status = "allowed";
                    boolean msg = false;

                    for (int i = 0; i < size; i++) {

                        JSONObject obj = contact_ids.getJSONObject(i);
                        String user_type = obj.getString("user_type").toString();

                        if ("user_created_group".equalsIgnoreCase(user_type) || "location_group".equalsIgnoreCase(user_type) ||
                                "fitness_interest_group".equalsIgnoreCase(user_type) || "women_only_location_group".equalsIgnoreCase(user_type)) {
                            String group_id = obj.getString("contact_id").toString();
                            if (group_id.equalsIgnoreCase(ReceiverName)) {
                                // notification_status is read from the group entry only for
                                // others' messages; for our own echo it keeps its default of
                                // "allowed".
                                if (!chatMessage.getSenderName().equalsIgnoreCase(loginUser)) {
                                    notification_status = obj.getString("notification_status");
                                }

                                // When the open chat screen shows this group, the message is
                                // marked SEEN and appended on the main thread, and msg suppresses
                                // the notification.
                                if (MbrChatActivity.onChatScreen) {
                                    if (GroupChatWindow != null
                                            && ReceiverName.equalsIgnoreCase(GroupChatWindow)) {

                                        chatMessage.setMessageStatus(MessageStatus.SEEN);
                                        msg = true;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                MbrChatActivity.chatMessagesList.add(chatMessage);
                                                MbrChatActivity.listAdapter.notifyDataSetChanged();

                                            }

                                        });

                                    }
                                    if (msg == false) {
                                        if ("allowed".equalsIgnoreCase(notification_status)) {
                                            newintent = new Intent(context, MyNotificationService.class);
                                            context.startService(newintent);
                                        }

                                    }
                                } else {
                                    if ("allowed".equalsIgnoreCase(notification_status)) {
                                        newintent = new Intent(context, MyNotificationService.class);
                                        context.startService(newintent);
                                    }

                                }
                                // Group ids are unique in the list as far as this loop is
                                // concerned: it stops at the first match.
                                break;

                            }
                        }

                    }
                } catch (JSONException e) {

                }

                // Live messages are stored even when the contact list fails to parse or no group
                // entry matches.
                msgdb.insertMessages(chatMessage, ReceiverName);

            } else if (offline_gmessage) {


                messageExistsDbHandler = new DbHelper(context);
                group_message_exists = messageExistsDbHandler.messageExists(chatMessage, ReceiverName);
                if (!group_message_exists) {
                    msgdb.insertMessages(chatMessage, ReceiverName);
                }
            }

        }

    }

    /**
     * Attached both to chats started remotely, through ChatManagerListenerImpl, and to chats
     * opened by sendMessage, so every incoming one-to-one chat body passes through here.
     */
    private class MMessageListener implements ChatMessageListener {
        public MMessageListener(Context contxt) {

        }

        @Override
        public void processMessage(Chat chat, final Message message) {


            offline_message = message.hasExtension("delay", "urn:xmpp:delay");


            if (message.getType() == Message.Type.chat && message.getBody() != null) {
                final ChatMessageVO chatMessage = gson.fromJson(message.getBody(),
                        ChatMessageVO.class);
                processMessage(chatMessage);
            }
        }

        /**
         * Every one-to-one message handled here comes from the peer, so it is always marked SELF
         * and RECEIVED. Live messages look up the sender among "trainer" and "member" entries to
         * decide between showing the message and notifying. Delayed messages skip that step and
         * are stored directly, with no existence check.
         */
        private void processMessage(final ChatMessageVO chatMessage) {
            chatMessage.setMessageUserType(MessageUserType.SELF);
            chatMessage.setMessageStatus(MessageStatus.RECEIVED);
            String SenderName = chatMessage.getSenderName();

            if (!offline_message) {

                JSONObject reader = null;
                PrefManager pref = new PrefManager(context);

                try {
                    reader = new JSONObject(pref.getKeyGroupIds());
                    JSONArray contact_ids = reader.getJSONArray("contacts");
                    int size = contact_ids.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject obj = contact_ids.getJSONObject(i);
                        String user_type = obj.getString("user_type").toString();

                        if ("trainer".equalsIgnoreCase(user_type) || "member".equalsIgnoreCase(user_type)) {

                            String contact_id = obj.getString("contact_id").toString();
                            if (contact_id.equalsIgnoreCase(SenderName)) {

                                String ChatParticipant = MbrChatActivity.user2;

                                if (MbrChatActivity.onChatScreen) {

                                    // Only when the open chat screen belongs to this sender is the
                                    // message marked SEEN and appended; any other open chat falls
                                    // back to the contact's notification setting.
                                    if (ChatParticipant != null && SenderName.equalsIgnoreCase(ChatParticipant)) {

                                        chatMessage.setMessageStatus(MessageStatus.SEEN);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MbrChatActivity.chatMessagesList.add(chatMessage);
                                                MbrChatActivity.listAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        if ("allowed".equalsIgnoreCase(obj.getString("notification_status"))) {
                                            newintent = new Intent(context, MyNotificationService.class);
                                            context.startService(newintent);
                                        }
                                    }
                                } else {
                                    if ("allowed".equalsIgnoreCase(obj.getString("notification_status"))) {
                                        newintent = new Intent(context, MyNotificationService.class);
                                        context.startService(newintent);
                                    }
                                }
                            break;
                            }

                        }
                    }
                } catch (JSONException e) {

                }
            }
            // Stored under the sender's name whether or not a contact matched, the JSON failed to
            // parse, or the message was delayed.
            msgdb.insertMessages(chatMessage, SenderName);
        }

    }

    /**
     * Drives the session lifecycle: connecting leads to registration, login and joins,
     * authentication attaches the message listeners, and the other callbacks reset the shared
     * flags.
     */
    public class XMPPConnectionListener implements ConnectionListener {
        @Override
        public void connected(final XMPPConnection connection) {
            connected = true;
            // The order matters. An account must exist before login() can succeed, and joinGroup
            // joins rooms only once authenticated.
            if (!connection.isAuthenticated()) {
                createAccount();
                login();
                joinGroup();
            }
        }

        @Override
        public void connectionClosed() {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });
            connected = false;
            chat_created = false;
            loggedin = false;
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });
            // Refreshing the timestamp here means the next joinGroup asks rooms with no stored
            // time for history only from the moment of this drop.
            lastActivity=System.currentTimeMillis();
            connected = false;

            chat_created = false;
            loggedin = false;
        }

        @Override
        public void reconnectingIn(int arg0) {


            // Login state is treated as lost as soon as a reconnect attempt is scheduled.
            loggedin = false;

        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });
            connected = false;

            chat_created = false;
            loggedin = false;
        }

        @Override
        public void reconnectionSuccessful() {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });


            connected = true;

            chat_created = false;
            // loggedin stays false until the authenticated callback runs again for the restored
            // connection.
            loggedin = false;

        }

        /**
         * Runs after each successful login or stream resumption, so the listener registrations
         * below are repeated each time.
         */
        @Override
        public void authenticated(XMPPConnection arg0, boolean arg1) {

            loggedin = true;

            ChatManager.getInstanceFor(connection).addChatListener(mChatManagerListener);
            DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
            // Adds a receipt request to each outgoing message; the always mode below answers
            // incoming receipt requests automatically.
            dm.autoAddDeliveryReceiptRequests();
            dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            dm.addReceiptReceivedListener(mDeliveryReceiptListener);

            MultiUserChatManager.getInstanceFor(connection).addInvitationListener(gInvitationListener);
            // A synchronous listener, so group stanzas are processed on Smack's delivery thread in
            // order, not concurrently.
            connection.addSyncStanzaListener(
                    gMessageListener, filter);

            chat_created = false;

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }

                }

            }).start();

            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                    }

                });
        }

    }

    /**
     * Chats opened locally already carry mMessageListener from sendMessage's createChat, so only
     * chats started by a peer need it added here.
     */
    private class ChatManagerListenerImpl implements ChatManagerListener {
        @Override
        public void chatCreated(final Chat chat, final boolean createdLocally) {
            if (!createdLocally)
                chat.addMessageListener(mMessageListener);
        }
    }
}
