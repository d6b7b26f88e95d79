/*
 * Wraps one Smack XMPP TCP connection for the chat service. It builds the connection, connects on
 * a background task, and on connect creates the account, logs in and joins the group rooms listed
 * in the stored contacts JSON. Once the connection is authenticated, listeners are registered for
 * one-to-one chats, groupchat stanzas, room invitations and delivery receipts. Incoming JSON
 * bodies become ChatMessageVO objects: they are added to the chat screen's static list when that
 * conversation is open, otherwise they may start the notification service, and they are stored
 * through DbHelper. The instance, the connection and the credentials are static, so the whole
 * process shares them.
 */
package com.meltador.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meltador.android.R;
import com.meltador.android.activity.trainermodule.TrnrChatActivity;
import com.meltador.android.service.MyNotificationService;
import com.meltador.android.service.TrainerModuleChatService;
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

/**
 * Meant to be reached through getInstance; building one directly still replaces the static
 * connection and credentials that every other caller uses.
 */
public class TrainerModuleXMPP {
	private static final String TAG = TrainerModuleXMPP.class.getSimpleName();
	TrainerModuleChatService context;
	/**
	 * Static flag, set true by connect() and by the connected and reconnectionSuccessful
	 * callbacks, and set false when the connection closes or reconnection fails.
	 */
	public static boolean connected = false;
	public boolean loggedin = false;
	/**
	 * True only while doInBackground is running a connect attempt; every caught failure falls
	 * through to the reset.
	 */
	public static boolean isconnecting = false;
	/**
	 * Gates the main-thread posts in connect() and the connection callbacks; the SmackException
	 * branch in connect() posts without checking it.
	 */
	public static boolean isToasted = true;
	/**
	 * Set true whenever sendMessage creates a chat, and reset to false by each connection-state
	 * callback and by authentication.
	 */
	private boolean chat_created = false;
	private String serverAddress;
	public static String loginUser;
	public static String passwordUser;
	public static XMPPTCPConnection connection;
	public Chat Mychat;
	public Intent newintent;
	PingManager pingManager;
	ReconnectionManager reconnectionManager;
	MMessageListener mMessageListener;
	ChatManagerListenerImpl mChatManagerListener;
	groupChatListener gMessageListener;
	GInvitationListener gInvitationListener;
	MDeliveryReceiptListener mDeliveryReceiptListener;
	Gson gson;
	private DbHelper msgdb;
	private DbHelper lastActivityDbHandler;
	private DbHelper messageExistsDbHandler;
	private boolean group_message_exists;
	private DbHelper statusUpdateDbHandler;
	// created before the context is assigned
	private DbHelper seenStatusUpdateDbHandler = new DbHelper(this.context);
	public static TrainerModuleXMPP instance = null;
	public static boolean instanceCreated = false;
	public MultiUserChat myGroupchat;
	/**
	 * Limits gMessageListener to stanzas of type groupchat, which is why processPacket can cast
	 * straight to Message.
	 */
	private StanzaFilter filter = MessageTypeFilter.GROUPCHAT;
	/**
	 * Holds the createOrJoin result from the last createGroup call. It starts true, so if
	 * createOrJoin throws on the first call, the configuration step still runs.
	 */
	private boolean group_not_exists = true;
	/**
	 * Written by each incoming groupchat stanza just before its processMessage reads it; the two
	 * calls share this field instead of passing the value.
	 */
	public boolean offline_gmessage = false;
	public boolean offline_message = false;
	/**
	 * Fallback start time for room history when no stored timestamp exists. It starts at
	 * construction time and is refreshed when the connection closes on an error.
	 */
	private long lastActivity = System.currentTimeMillis();
	String text = "";
	String mMessage = "";
	String mReceiver = "";

	static {
		// Class.forName initialises ReconnectionManager, so its static setup runs before any
		// connection is built; if the class cannot be loaded, the error is ignored.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (ClassNotFoundException ex) {
			// problem loading reconnection manager
		}
	}

	/**
	 * The fields are assigned before init() because initialiseConnection reads serverAddress and
	 * the listeners capture context. loginUser and passwordUser are static, so each new instance
	 * overwrites the credentials for all code.
	 */
	public TrainerModuleXMPP(TrainerModuleChatService context, String serverAdress, String loginUser, String passwordser) {

		this.serverAddress = serverAdress;
		this.loginUser = loginUser;
		this.passwordUser = passwordser;
		this.context = context;
		this.init();
		this.msgdb = new DbHelper(context);
	}

	/**
	 * The arguments matter only on the first call. Later calls return the existing instance and
	 * ignore new server or credential values.
	 */
	public static TrainerModuleXMPP getInstance(TrainerModuleChatService context, String server, String user, String pass) {

		if (instance == null) {
			instance = new TrainerModuleXMPP(context, server, user, pass);
			instanceCreated = true;
		}
		return instance;
	}

	/**
	 * Builds the listeners before the connection exists. Only the connection listener is attached
	 * here; the rest are attached in authenticated() once login succeeds.
	 */
	public void init() {
		gson = new Gson();
		mMessageListener = new MMessageListener(context);
		mChatManagerListener = new ChatManagerListenerImpl();
		gMessageListener = new groupChatListener();
		gInvitationListener = new GInvitationListener();
		mDeliveryReceiptListener = new MDeliveryReceiptListener();
		initialiseConnection();
	}

	/**
	 * initialize connection with server
	 */
	private void initialiseConnection() {

		// TLS is required, the XMPP domain and the TCP host are both serverAddress, and 5222 is
		// the standard XMPP client port.
		XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setServiceName(serverAddress);
		config.setHost(serverAddress);
		config.setPort(5222);
		config.setDebuggerEnabled(false);
		// These are static Smack defaults, so they must be set before the XMPPTCPConnection is
		// built for stream management and resumption to apply to it.
		XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
		XMPPTCPConnection.setUseStreamManagementDefault(true);
		connection = new XMPPTCPConnection(config.build());
		reconnectionManager = ReconnectionManager.getInstanceFor(connection);
		// Lets Smack reconnect on its own after an error close; the results arrive in the
		// reconnectingIn, reconnectionSuccessful and reconnectionFailed callbacks.
		reconnectionManager.enableAutomaticReconnection();

		pingManager = PingManager.getInstanceFor(connection);
		// 5 * 60 = 300 seconds, set both as the default for later connections and directly on this
		// one.
		PingManager.setDefaultPingInterval(5 * 60);
		pingManager.setPingInterval(5 * 60);

		// This listener drives the rest of the session: a successful connect leads to account
		// creation, login and joining groups.
		XMPPConnectionListener connectionListener = new XMPPConnectionListener();
		connection.addConnectionListener(connectionListener);

	}

	/*
	 * disconnect connection
	 */
	public void disconnect() {
		// Runs the disconnect on its own thread so a caller on the main thread is not blocked by
		// socket I/O, which Android forbids there.
		Thread stopThread = new Thread(new Runnable() {

			@Override
			public void run() {
				connection.disconnect();

			}
		});
		stopThread.start();
	}

	/*
	 * connect connection with server
	 */
	public void connect(final String caller) {
		// AsyncTask runs doInBackground off the main thread. Every path returns false, and the
		// result is not used.
		AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected synchronized Boolean doInBackground(Void... arg0) {
				// An already open connection is left alone, and isconnecting is not touched.
				if (connection.isConnected()) {
					return false;
				}
				isconnecting = true;
				if (isToasted) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

						}
					});
				}
				try {
					// On success Smack calls XMPPConnectionListener.connected, which performs
					// createAccount, login and joinGroup on the callback thread.
					connection.connect();

					connected = true;
				} catch (IOException e) {
					if (isToasted) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {

							}
						});
					}

				} catch (SmackException e) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

						}
					});

				} catch (XMPPException e) {
					if (isToasted) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {

							}
						});
					}
				}
				isconnecting = false;
				return false;
			}

		};

		connectionThread.execute();
	}

	/**
	 * create account with given user name
	 */
	public void createAccount() {

		// Attempts to register loginUser on the server each time a connection is made. Any server
		// error, such as an existing account, is swallowed, so login always runs next.
		AccountManager accountManager = AccountManager.getInstance(connection);
		try {
			accountManager.createAccount(loginUser, passwordUser);
		} catch (XMPPException.XMPPErrorException e) {
		} catch (SmackException.NoResponseException e) {
		} catch (SmackException.NotConnectedException e) {
		}
	}

	/**
	 * use for login with created account and already existing user
	 */
	public void login() {
		try {

			// All failures are swallowed, and the connection simply stays unauthenticated. On
			// success Smack fires authenticated(), which registers the message listeners.
			connection.login(loginUser, passwordUser, null);

		} catch (XMPPException e) {

		} catch (SmackException e) {

		} catch (IOException e) {

		}

		catch (Exception e) {
		}
	}

	public void joinGroup() {

		PrefManager pref = new PrefManager(context);
		JSONObject responseObj;
		JSONArray group_ids;
		try {
			responseObj = new JSONObject(pref.getKeyGroupIds());
			group_ids = responseObj.getJSONArray("contacts");
			int size = group_ids.length();
			for (int i = 0; i < size; i++) {
				JSONObject group = group_ids.getJSONObject(i);
				String user_type = group.getString("user_type");

				if ("user_created_group".equalsIgnoreCase(user_type) || "location_group".equalsIgnoreCase(user_type) || "fitness_interest_group".equalsIgnoreCase(user_type)
						|| "women_only_location_group".equalsIgnoreCase(user_type)) {
					String group_id = group.getString("contact_id");

					// 1.Join group
					myGroupchat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(group_id + "@conference." + serverAddress);

					try {
						if (connection.isAuthenticated()) {
							lastActivityDbHandler = new DbHelper(context);

							// A result of 0 is treated as no stored time. For example, a stored
							// value of 1700000000000 requests room history since that instant, and
							// extramilis adds 0.
							long lastDateTime = lastActivityDbHandler.getLastDateTime(group_id);
							DiscussionHistory history = new DiscussionHistory();
							if (lastDateTime != 0) {
								long extramilis = 0;

								Date newdate = new Date(lastDateTime + extramilis);
								history.setSince(newdate);
							} else {
								// With no stored time, history starts at lastActivity, which is
								// either construction time or the moment of the last error close.
								Date newdate = new Date(lastActivity);
								history.setSince(newdate);

							}

							// Joins with nickname loginUser and no room password, waiting up to
							// the connection's reply timeout.
							myGroupchat.join(loginUser, null, history, connection.getPacketReplyTimeout());

						}

						else {
							// Logs in but skips joining this room. Later entries in the loop test
							// isAuthenticated again, so they can still be joined once login has
							// succeeded.
							this.login();
						}

					} catch (SmackException.NotConnectedException e) {

					}

					catch (XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
					}

				}
			}
		} catch (JSONException e) {
			// if there no contact in the user
		}

	}

	/*
	 * create group
	 */
	public void createGroup(String nickName, String groupName) {

		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
		MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
		try {
			// createOrJoin returns true when this call created the room, which is when it still
			// needs its configuration form submitted.
			group_not_exists = muc.createOrJoin(nickName);
		} catch (XMPPException.XMPPErrorException e) {

		} catch (SmackException e) {

		}

		// Create instant room

		if (group_not_exists) {
			try {

				Form form;
				form = muc.getConfigurationForm();

				Form submitForm = form.createAnswerForm();
				// Marks the new room persistent, so the server keeps it after the last occupant
				// leaves.
				submitForm.setAnswer("muc#roomconfig_persistentroom", true);
				muc.sendConfigurationForm(submitForm);

			} catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {

			}
		}
	}

	/*
	 * send group invite
	 */
	public void sendGroupInvite(String invitee, String groupName) {

		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
		MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
		try {

			// The invitee is turned into a bare JID on serverAddress and sent with a fixed reason
			// text.
			muc.invite(invitee + "@" + serverAddress, "Just for fun");
		} catch (SmackException.NotConnectedException e) {

		}

	}

	/*
	 * make group admin
	 */
	public void makeGroupAdmin(String participantID, String groupName) {

		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
		MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
		try {

			// Grants the owner affiliation to participantID@serverAddress; any error is ignored.
			muc.grantOwnership(participantID + "@" + serverAddress);
		} catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException e) {

		}

	}

	/*
	 * leave group
	 */
	public void leaveGroup(String groupName) {

		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
		MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
		try {

			// Leaves the named room; this fails quietly when the connection is down.
			muc.leave();
		} catch (SmackException.NotConnectedException e) {

		}

	}

	/*
	 * remove participant from group
	 */
	public void removeParticipant(String groupName, String participantId) {

		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
		MultiUserChat muc = manager.getMultiUserChat(groupName + "@conference." + serverAddress);
		// Smack's kickParticipant takes a room nickname, so participantId must be the occupant's
		// nickname. Every exception is swallowed.
		try {
			// Evicts a user from the room. The eviction of the room's occupant
			// will be executed by admins or owners of the room.
			muc.kickParticipant(participantId, "No reason");
		} catch (Exception e) {

		}

	}

	/*
	 * send message
	 */
	public void sendMessage(ChatMessageVO chatMessage) {

		// The whole ChatMessageVO goes out as JSON in the body, and the receiving listeners parse
		// it back with Gson.
		String body = gson.toJson(chatMessage);

		// A new Chat is made on every send, addressed to the receiver at the R.string.server
		// domain rather than serverAddress. Replies in that thread reach mMessageListener.
		Mychat = ChatManager.getInstanceFor(connection)
				.createChat(chatMessage.getReceiverName() + "@" + context.getString(R.string.server), mMessageListener);
		chat_created = true;

		Message message = new Message();
		message.setBody(body);
		// The stanza id is set to the message id, so a delivery receipt's msgid can be matched to
		// the stored row and the on-screen entry.
		message.setStanzaId(chatMessage.getMessageId());
		message.setType(Message.Type.chat);
		try {
			if (connection.isAuthenticated()) {
				Mychat.sendMessage(message);

			} else {

				// Sends after login whether or not login worked; a send on a dead connection
				// throws and is swallowed.
				this.login();
				Mychat.sendMessage(message);
			}
		} catch (SmackException.NotConnectedException e) {

		}

		catch (Exception e) {
		}

	}

	/**
	 * send group message
	 */
	public void sendGroupMessage(ChatMessageVO chatMessage) {
		String body = gson.toJson(chatMessage);
		String groupName = chatMessage.getReceiverName();
		// createMessage addresses the message to the room with type groupchat; here only the body
		// and the id are filled in.
		Message myGroupMessage = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(groupName + "@conference." + serverAddress).createMessage();
		myGroupMessage.setBody(body);
		myGroupMessage.setStanzaId(chatMessage.getMessageId());

		try {

			if (connection.isAuthenticated()) {
				MultiUserChatManager.getInstanceFor(connection)
						.getMultiUserChat(groupName + "@conference." + serverAddress).sendMessage(myGroupMessage);

			} else {

				this.login();
				MultiUserChatManager.getInstanceFor(connection)
						.getMultiUserChat(groupName + "@conference." + serverAddress).sendMessage(myGroupMessage);

			}
		} catch (SmackException.NotConnectedException e) {

		}

		catch (Exception e) {
		}

	}

	// ----------------------------------------
	// receive message
	public class groupChatListener implements StanzaListener {

		/**
		 * Registered through addSyncStanzaListener, so it runs on Smack's stanza processing
		 * thread. A urn:xmpp:delay extension marks a message replayed from room history or held
		 * offline rather than live.
		 */
		@Override
		public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
			Message message = (Message) packet;
			offline_gmessage = message.hasExtension("delay", "urn:xmpp:delay");

			if (message.getType() == Message.Type.groupchat && message.getBody() != null) {
				ChatMessageVO chatMessage = gson.fromJson(message.getBody(), ChatMessageVO.class);
				processMessage(chatMessage);
			}
		}

		private void processMessage(ChatMessageVO chatMessage) {

			// A message from anyone else is tagged SELF and RECEIVED, and the user's own echo is
			// tagged OTHER. This matches the private-chat path, which tags incoming messages SELF,
			// and the receipt listener, which looks for OTHER.
			if (!chatMessage.getSenderName().equalsIgnoreCase(loginUser)) {
				chatMessage.setMessageUserType(MessageUserType.SELF);
				chatMessage.setMessageStatus(MessageStatus.RECEIVED);

			} else {
				chatMessage.setMessageUserType(MessageUserType.OTHER);

			}
			String ReceiverName = chatMessage.getReceiverName(); // ReceiverName=group_id
			String GroupChatWindow = TrnrChatActivity.user2; // on this window ReceiverName=group_id

			// A live message looks up its group entry to decide between updating the open screen
			// and notifying, and is then inserted without a duplicate check.
			if (!offline_gmessage) {
				PrefManager pref = new PrefManager(context);
				JSONObject responseObj;
				JSONArray group_ids;
				try {
					responseObj = new JSONObject(pref.getKeyGroupIds());
					group_ids = responseObj.getJSONArray("contacts");
					// This stays "allowed" for the user's own echoes, so an own echo for a group
					// that is not on screen still starts the notification service. If the group is
					// not listed, there is no notification at all, but the message is still
					// stored.
					String notification_status = "allowed";
					int size = group_ids.length();
					for (int i = 0; i < size; i++) {
						JSONObject group = group_ids.getJSONObject(i);
						String user_type = group.getString("user_type");
						if ("user_created_group".equalsIgnoreCase(user_type) || "location_group".equalsIgnoreCase(user_type) || "fitness_interest_group".equalsIgnoreCase(user_type)
								|| "women_only_location_group".equalsIgnoreCase(user_type)) {
							String group_id = group.getString("contact_id");
							if (group_id.equalsIgnoreCase(ReceiverName)) {
								if (!chatMessage.getSenderName().equalsIgnoreCase(loginUser)) {
									notification_status = group.getString("notification_status");
								}

								// There are three outcomes: the open screen shows this group and
								// the message is marked SEEN and shown, another chat is open, or
								// no chat screen is open. The last two only start the notification
								// service when it is allowed.
								if (TrnrChatActivity.onChatScreen) {
									if (GroupChatWindow != null) {
										if (ReceiverName.equalsIgnoreCase(GroupChatWindow)) {

											// the group chat is open, so the message is seen

											chatMessage.setMessageStatus(MessageStatus.SEEN);


											// The list and the adapter are changed on the main
											// looper because list views must be updated from the
											// UI thread, and this listener runs on a connection
											// thread.
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													TrnrChatActivity.chatMessagesList.add(chatMessage);
													TrnrChatActivity.listAdapter.notifyDataSetChanged();
												}
											});

										} else {
											if ("allowed".equalsIgnoreCase(notification_status)) {
												newintent = new Intent(context, MyNotificationService.class);
												context.startService(newintent);
											}
										}

									}


								
									else{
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
								// Stops at the first contact entry whose id matches the group.
								break;
							}
						}
					}
				} catch (JSONException e) {
				}

				// to save entry(exist) in database
				msgdb.insertMessages(chatMessage, ReceiverName);
			}

			else if (offline_gmessage) {
				// History replayed by joinGroup can include messages already stored, so a delayed
				// message is inserted only when messageExists reports no matching row for the
				// group.
				messageExistsDbHandler = new DbHelper(context);

				group_message_exists = messageExistsDbHandler.messageExists(chatMessage, ReceiverName);
				// message not present store msg
				if (group_message_exists == false)
					msgdb.insertMessages(chatMessage, ReceiverName);
			}

		}

	}

	// receive message
	private class MMessageListener implements ChatMessageListener {

		/**
		 * The context argument is ignored; the listener uses the outer instance's context.
		 */
		public MMessageListener(Context contxt) {

		}

		@Override
		public void processMessage(Chat chat, Message message) {
			offline_message = message.hasExtension("delay", "urn:xmpp:delay");

			if (message.getType() == Message.Type.chat && message.getBody() != null) {
				ChatMessageVO chatMessage = gson.fromJson(message.getBody(), ChatMessageVO.class);
				processMessage(chatMessage);
			}

		}

		/**
		 * Every incoming private message is tagged SELF and RECEIVED. Unlike the group path, it is
		 * stored whether or not it was delayed, with no duplicate check.
		 */
		private void processMessage(ChatMessageVO chatMessage) {

			chatMessage.setMessageUserType(MessageUserType.SELF);
			chatMessage.setMessageStatus(MessageStatus.RECEIVED);

			String SenderName = chatMessage.getSenderName();

			if (!offline_message) {
				PrefManager pref = new PrefManager(context);
				JSONObject responseObj;
				JSONArray contact_ids;
				try {
					responseObj = new JSONObject(pref.getKeyGroupIds());
					contact_ids = responseObj.getJSONArray("contacts");
					int size = contact_ids.length();
					for (int i = 0; i < size; i++) {
						JSONObject contact = contact_ids.getJSONObject(i);
						String user_type = contact.getString("user_type");
						// Only trainer and member contacts are matched, keyed by the sender's id.
						if ("trainer".equalsIgnoreCase(user_type) || "member".equalsIgnoreCase(user_type)) {
							String contact_id = contact.getString("contact_id");
							if (contact_id.equalsIgnoreCase(SenderName)) {

								// TrnrChatActivity.user2 names the conversation currently open, if
								// any, and is compared with the sender case-insensitively.
								String ChatParticipant = TrnrChatActivity.user2;
								if (TrnrChatActivity.onChatScreen) {
									if (ChatParticipant != null) {
										if (SenderName.equalsIgnoreCase(ChatParticipant)) {

											// the chat with the sender is open, so the message is seen
											
											chatMessage.setMessageStatus(MessageStatus.SEEN);
											
											new Handler(Looper.getMainLooper()).post(new Runnable() {

												@Override
												public void run() {
													TrnrChatActivity.chatMessagesList.add(chatMessage);
													TrnrChatActivity.listAdapter.notifyDataSetChanged();
												}
											});

										} else {
											// If the contact entry has no notification_status,
											// getString throws. The outer catch ends the lookup,
											// and the message is still saved below.
											if ("allowed".equalsIgnoreCase(contact.getString("notification_status"))) {
												newintent = new Intent(context, MyNotificationService.class);
												context.startService(newintent);
											}
										}

									} else {
										if ("allowed".equalsIgnoreCase(contact.getString("notification_status"))) {
											newintent = new Intent(context, MyNotificationService.class);
											context.startService(newintent);
										}
									}

								} else {
									if ("allowed".equalsIgnoreCase(contact.getString("notification_status"))) {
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

			// save entry in database in sender row
			msgdb.insertMessages(chatMessage, SenderName);
		}
	}

	/**
	 * Chats started by the other side get mMessageListener here; chats created locally already
	 * received it through createChat in sendMessage.
	 */
	private class ChatManagerListenerImpl implements ChatManagerListener {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			if (!createdLocally) {
				chat.addMessageListener(mMessageListener);
			}

		}
	}

	public class XMPPConnectionListener implements ConnectionListener {
		@Override
		public void connected(final XMPPConnection connection) {

			// Only an unauthenticated connection runs the sequence. The order matters: the account
			// must exist before login, and joinGroup only joins rooms once login has succeeded.
			connected = true;

			if (!connection.isAuthenticated()) {
				createAccount();
				login();
				joinGroup();
			}

		}

		@Override
		public void connectionClosed() {
			if (isToasted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
			connected = false;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			if (isToasted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
			// Records the time of the failure so the next joinGroup can ask for room history since
			// it when no stored timestamp exists.
			lastActivity = System.currentTimeMillis();
			connected = false;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void reconnectingIn(int arg0) {

			// The argument is the delay in seconds before Smack retries the connection.
			loggedin = false;
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			if (isToasted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
			connected = false;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void reconnectionSuccessful() {
			if (isToasted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
			// The socket is back, but loggedin stays false until authenticated() fires again.
			connected = true;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void authenticated(XMPPConnection arg0, boolean arg1) {
			// Runs after every successful login, including logins after a reconnection, so
			// listeners and receipt settings are attached to the live connection each time.
			loggedin = true;

			ChatManager.getInstanceFor(connection).addChatListener(mChatManagerListener);
			DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
			// Outgoing messages request delivery receipts, and receipts are sent back for every
			// incoming message that asks for one.
			dm.autoAddDeliveryReceiptRequests();
			dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
			dm.addReceiptReceivedListener(mDeliveryReceiptListener);
			MultiUserChatManager.getInstanceFor(connection).addInvitationListener(gInvitationListener);
			connection.addSyncStanzaListener(gMessageListener, filter);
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
			if (isToasted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
		}

	}

	// delivery receipt
	private class MDeliveryReceiptListener implements ReceiptReceivedListener {
		public MDeliveryReceiptListener() {
		}

		@Override
		public void onReceiptReceived(final String fromid, final String toid, final String msgid, final Stanza packet) {

			// Keeps the local part of each JID, so "name@domain/resource" becomes "name".
			String shortFromId = fromid.split("@")[0];
			String shortToId = toid.split("@")[0];
			statusUpdateDbHandler = new DbHelper(context);
			statusUpdateDbHandler.updateDeliveredStatus("SENT", "DELIVERED", shortToId, shortFromId, msgid); // (reciever,Sender)

			// if the receipt comes from the open chat's participant, update ui
			String chatParticipant = TrnrChatActivity.user2;
			if (TrnrChatActivity.onChatScreen && chatParticipant != null) {
				if (shortFromId.equalsIgnoreCase(chatParticipant)) {

					// Walks from the end of the list because a receipt usually concerns a recent
					// message. Only the user's own sent messages, which are tagged OTHER, can
					// match.
					for (int i = TrnrChatActivity.chatMessagesList.size() - 1; i >= 0; i--) {
						String messageId = TrnrChatActivity.chatMessagesList.get(i).getMessageId();
						String messageUserType = TrnrChatActivity.chatMessagesList.get(i).getMessageUserType().toString();

						if (messageId.equalsIgnoreCase(msgid) && messageUserType.equalsIgnoreCase("OTHER")) {
							TrnrChatActivity.chatMessagesList.get(i).setMessageStatus(MessageStatus.DELIVERED);
							ChatMessageVO chatMessage = TrnrChatActivity.chatMessagesList.get(i);
							TrnrChatActivity.chatMessagesList.set(i, chatMessage);

							// The entry was changed on this thread, and only the adapter refresh
							// is posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									TrnrChatActivity.listAdapter.notifyDataSetChanged();
								}
							});

							// Message ids are expected to be unique, so the scan stops at the
							// first match.
							break;
						}
					}

				}
			}

		}
	}
	// ----------------------------------------------

	private class GInvitationListener implements InvitationListener {
		public GInvitationListener() {
		}

		@Override
		public void invitationReceived(XMPPConnection conn, MultiUserChat room,
				String inviter, String reason, String password, final Message message) {

			try {
				DiscussionHistory history = new DiscussionHistory();

				// A maximum of 0 characters asks the room to send no history on join.
				history.setMaxChars(0);
				room.join(loginUser, null, history,
						connection.getPacketReplyTimeout());

			} catch (SmackException.NoResponseException | XMPPException.XMPPErrorException
					| SmackException.NotConnectedException e) {
			}

		}
	}

}
