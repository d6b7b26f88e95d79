/*
 * Runs a one-to-one or group chat screen for a member, keyed by the "chat_item_id" intent extra.
 * onCreate loads the history into a static list behind a list adapter, marks received messages as
 * seen and wires the input field, the send button and an emoji panel. Outgoing text goes through
 * sendMessage to the XMPP connection held by MyService; one-to-one messages are also appended to
 * the list and stored locally. An emoji picker is shown as a separate window sized to the last
 * measured keyboard height and kept in step with onSizeChanged. The options menu depends on the
 * "contact_item_type" extra and triggers HTTP POSTs through Volley to clear, leave, block or mute
 * the chat.
 */
package com.meltador.android.activity.membermodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.MbrChatMessagesListAdapter;
import com.meltador.android.controller.MemberChatController;
import com.meltador.android.service.MyService;
import com.meltador.android.util.AndroidUtilities;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.MeltadorApp;
import com.meltador.android.util.MessageStatus;
import com.meltador.android.util.MessageUserType;
import com.meltador.android.util.NotificationCenter;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ChatMessageVO;
import com.meltador.android.widgets.Emoji;
import com.meltador.android.widgets.EmojiView;
import com.meltador.android.widgets.SizeNotifierRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MbrChatActivity extends AppCompatActivity implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, NotificationCenter.NotificationCenterDelegate {

    /**
     * Static flag: set true in onCreate and onStart and false in onStop and onDestroy, so it can
     * be read without a reference to the activity.
     */
    public static boolean onChatScreen = false;
    private static final String TAG = MbrChatActivity.class.getSimpleName();
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private WindowManager.LayoutParams windowLayoutParams;
    private String user1;
    /**
     * Lowercased peer or group id from the intent; static and shared by every instance. A value
     * containing the letter g in any case is treated as a group throughout this class.
     */
    public static String user2;
    /**
     * Menu titles swapped on the mute item by updateMenuTitle and by the mute request's success
     * handler.
     */
    private String muteMenuTitle="Mute";
    private String unmuteMenuTitle="Unmute";
    /**
     * True unless the intent's "notification_status" equals "allowed" ignoring case, so a missing
     * extra also counts as muted.
     */
    private boolean ifMuted=false;
    private DbHelper mydb;
    /**
     * Used once in onCreate to flip this conversation's RECEIVED messages to SEEN.
     */
    private DbHelper statusUpdateDbHandler;
    private MemberChatController controller;
    /**
     * Static message list shared with the static adapter below; sendMessage and the clear-chat
     * menu actions change it in place and then notify the adapter.
     */
    public static ArrayList<ChatMessageVO> chatMessagesList;
    private ListView chatListView;
    private Menu menu;
    public static MbrChatMessagesListAdapter listAdapter;
    private EditText et_chat_msg;
    private ImageView enterChatView1, emojiButton;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_chat);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // With no connection the no-internet screen is started and this activity is finished.
        if (!isInternetPresent) {
            Intent myIntent = new Intent(MbrChatActivity.this, NoInternetActivity.class);
            startActivity(myIntent);
            finish();
        }
        onChatScreen = true;
        PrefManager pref = new PrefManager(getApplicationContext());
        // Both ids are lowercased so the group check and the stored sender and receiver names use
        // the same case.
        user1 = pref.getUserId().toLowerCase();
        user2 = getIntent().getStringExtra("chat_item_id").toLowerCase();
        setTitle(getIntent().getStringExtra("chat_screen_title"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if("allowed".equalsIgnoreCase(getIntent().getStringExtra("notification_status"))){
            ifMuted=false;
        } else {
            ifMuted=true;
        }
        AndroidUtilities.statusBarHeight = getStatusBarHeight();
        controller=new MemberChatController();
        // Case-insensitive match on any 'g' in the id picks the group history loader over the
        // one-to-one loader.
        if(user2.toString().matches("(?i).*g.*")){
            chatMessagesList = controller.getGroupChatHistory(this, user1, user2);
        } else {
            chatMessagesList = controller.getChatHistory(this, user1, user2);
        }
        statusUpdateDbHandler=new DbHelper(this);
        // Opening the conversation changes every RECEIVED status for this peer or group to SEEN.
        statusUpdateDbHandler.updateStatus("RECEIVED","SEEN",user2);
        chatListView = (ListView) findViewById(R.id.chat_list_view);
        et_chat_msg = (EditText) findViewById(R.id.et_chat_msg);
        enterChatView1 = (ImageView) findViewById(R.id.img_send_chat_msg);
        et_chat_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input while the emoji panel is up closes the panel, so the panel and
                // the keyboard are not open together.
                if (showingEmoji) {
                    hideEmojiPopup();
                }
            }
        });
        emojiButton = (ImageView) findViewById(R.id.btn_emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the panel: passes the inverse of the current state.
                showEmojiPopup(!showingEmoji);
            }
        });
        // Always-scroll transcript mode together with stacking from the bottom keeps the newest
        // message in view when the adapter changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.setStackFromBottom(true);
        // The adapter gets the raw intent id, not the lowercased user2.
        listAdapter = new MbrChatMessagesListAdapter(chatMessagesList,this,getIntent().getStringExtra("chat_item_id"));
        chatListView.setAdapter(listAdapter);
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessageVO user = (ChatMessageVO) parent.getItemAtPosition(position);
                if (user != null) {
                    // Taps open a profile only for messages of type SELF in a group chat; every
                    // other tap is ignored.
                    if (user.getMessageUserType() == MessageUserType.SELF && user2.toString().matches("(?i).*g.*")) {
                        // A sender id starting with "Trnr" in any case opens the trainer profile;
                        // any other sender opens the member profile. Both pass the chat extras and
                        // a class name along with the profile data.
                        if(user.getSenderName().toString().matches("(?i)Trnr.*")){
                            Intent myIntent = new Intent(MbrChatActivity.this, TrnrProfileActivity.class);
                            myIntent.putExtra("trainer_id", user.getSenderName());
                            myIntent.putExtra("contact_item_type","trainer");
                            myIntent.putExtra("profile_screen_title", user.getSenderUsername());
                            myIntent.putExtra("notification_status",getIntent().getStringExtra("notification_status"));
                            myIntent.putExtra("chat_screen_title",getIntent().getStringExtra("chat_screen_title"));
                            myIntent.putExtra("chat_item_id",getIntent().getStringExtra("chat_item_id"));
                            myIntent.putExtra("class_name", "MbrChatActivity");
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(MbrChatActivity.this, MbrProfileActivity.class);
                            myIntent.putExtra("member_id", user.getSenderName());
                            myIntent.putExtra("chat_screen_title", getIntent().getStringExtra("chat_screen_title"));
                            myIntent.putExtra("profile_screen_title", user.getSenderUsername());
                            myIntent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                            myIntent.putExtra("chat_item_id", getIntent().getStringExtra("chat_item_id"));
                            myIntent.putExtra("class_name", "MbrChatActivity");
                            startActivity(myIntent);
                        }
                    }
                }
            }
        });

        et_chat_msg.setOnKeyListener(keyListener);
        enterChatView1.setOnClickListener(clickListener);
        et_chat_msg.addTextChangedListener(watcher1);
        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) findViewById(R.id.chat_layout);
        sizeNotifierRelativeLayout.delegate = this;
        // Registers for notification id 999, which didReceivedNotification handles; onDestroy
        // removes the registration.
        NotificationCenter.getInstance().addObserver(this, 999);
    }

    /**
     * Handles the Enter key on the input: on key-down it sends the text and clears the field.
     * Returning true consumes the event, so no newline is inserted and the key-up is not handled
     * further.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, final int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is acted on, so one press sends once even though both down and up
            // events arrive.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                EditText message = (EditText) v;
                if (v == et_chat_msg) {
                    // Messages typed here are tagged MessageUserType.OTHER.
                    sendMessage(message.getText().toString(), MessageUserType.OTHER);
                }
                et_chat_msg.setText("");
                return true;
            }
            return false;
        }
    };

    /**
     * Send button handler: sends the current text, then clears the field on any click routed here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == enterChatView1) {
                sendMessage(et_chat_msg.getText().toString(), MessageUserType.OTHER);
            }
            et_chat_msg.setText("");
        }
    };

    /**
     * Swaps the send icon: the plain icon when the field is empty and the active icon once it
     * holds text.
     */
    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Sets the plain icon on every non-empty change; afterTextChanged runs next and
            // overwrites it with the active icon, so the final icon depends only on whether the
            // text is empty.
            if (!et_chat_msg.getText().toString().equals("")) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            } else {
                enterChatView1.setImageResource(R.drawable.ic_chat_send_active);
            }
        }
    };

    /**
     * Builds a message from the current user to user2 with a new id, SENT status, the given
     * content and type, the current epoch milliseconds and the stored user name. Empty or
     * whitespace-only text is dropped silently.
     */
    private void sendMessage(String msg, MessageUserType msgType) {

        if (msg.trim().length() != 0) {

            ChatMessageVO chatMessageVo = new ChatMessageVO();
            chatMessageVo.setSenderName(user1);
            chatMessageVo.setReceiverName(user2);
            chatMessageVo.setMsgID();
            chatMessageVo.setMessageStatus(MessageStatus.SENT);
            chatMessageVo.setMessageContent(msg);
            chatMessageVo.setMessageUserType(msgType);
            chatMessageVo.setMessageTime((new Date()).getTime());

            PrefManager pref = new PrefManager(getApplicationContext());
            chatMessageVo.setSenderUsername(pref.getKeyUserName());

            MbrHomeScreenActivity mbrHomeScreenActivity= new MbrHomeScreenActivity();
            // Group messages are only passed to the XMPP group send; they are not added to the
            // list or stored here.
            if(user2.toString().matches("(?i).*g.*")){
                mbrHomeScreenActivity.getmService();
                MyService.xmpp.sendGroupMessage(chatMessageVo);
            } else {
                // One-to-one messages are shown at once by appending to the shared list and
                // notifying the adapter, then saved under user2 in the local database and sent
                // through the XMPP connection.
                chatMessagesList.add(chatMessageVo);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                mydb = new DbHelper(this);
                mydb.insertMessages(chatMessageVo,user2);
                mbrHomeScreenActivity.getmService();
                MyService.xmpp.sendMessage(chatMessageVo);
            }
        }
    }

    /*----------Methods to handle emojis-----------*/
    private int keyboardHeight;
    /**
     * Last reported keyboard state; onSizeChanged reads it before updating it at its end, so
     * checks there see the previous value.
     */
    private boolean keyboardVisible;
    private EmojiView emojiView;
    /**
     * True while the emoji panel is meant to be shown; set at the start of showEmojiPopup.
     */
    private boolean showingEmoji;

    private Activity getActivity() {
        return this;
    }

    /**
     * Shows or hides the emoji panel as a separate application-panel window at the bottom of the
     * screen. The view and its layout params are created once and reused. The height comes from
     * the last measured keyboard height, stored under "kbd_height", or 200dp if none is stored.
     */
    private void showEmojiPopup(boolean show) {
        showingEmoji = show;
        if (show) {
            if (emojiView == null) {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(getActivity());
                emojiView.setListener(new EmojiView.Listener() {
                    // Backspace in the panel sends a DEL key-down to the input, so it deletes like
                    // the keyboard's delete key.
                    public void onBackspace() {
                        et_chat_msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    public void onEmojiSelected(String symbol) {
                        // Inserts at the selection end; a negative value (no selection) is clamped
                        // to 0 so the insert goes at the start.
                        int i = et_chat_msg.getSelectionEnd();
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = Emoji.replaceEmoji(symbol, et_chat_msg.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                            et_chat_msg.setText(et_chat_msg.getText().insert(i, localCharSequence));
                            // Puts the cursor after the inserted text: with the cursor at 5 and a
                            // replacement of length 2, the cursor moves to 7.
                            int j = i + localCharSequence.length();
                            et_chat_msg.setSelection(j, j);
                        } catch (Exception e) {
                        }
                    }
                });

                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // A panel window tied to the activity's window token; FLAG_NOT_FOCUSABLE leaves
                // input focus on the text field.
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            int currentHeight;
            // Only reads the stored height when none has been measured in this instance yet.
            if (keyboardHeight <= 0) {
                keyboardHeight = MeltadorApp.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
            }
            currentHeight = keyboardHeight;
            WindowManager wm = (WindowManager) MeltadorApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;

            try {
                // The view is removed first if it is still attached, because adding a view that
                // already has a parent to the window manager fails.
                if (emojiView.getParent() != null) {
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
            }
            try {
                // If the window cannot be added, the method returns before touching the layout
                // padding.
                wm.addView(emojiView, windowLayoutParams);
            } catch (Exception e) {
                return;
            }

            // When no keyboard is up, the chat layout gets bottom padding equal to the panel
            // height so the list and input sit above the panel rather than under it.
            if (!keyboardVisible) {
                if (sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }
                return;
            }
        } else {
            // Hiding removes the window and resets the padding in a posted runnable, which runs on
            // a later pass of the UI thread's message queue.
            removeEmojiWindow();
            if (sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.post(new Runnable() {
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes the panel window if it was created and is attached; a null view or a detached view
     * is a no-op, and exceptions from the window manager are ignored.
     */
    private void removeEmojiWindow() {
        if (emojiView == null) {
            return;
        }
        try {
            if (emojiView.getParent() != null) {
                WindowManager wm = (WindowManager) MeltadorApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
                wm.removeViewImmediate(emojiView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closes the panel only when it is showing, so repeated calls do nothing.
     */
    public void hideEmojiPopup() {
        if (showingEmoji) {
            showEmojiPopup(false);
        }
    }

    public boolean isEmojiPopupShowing() {
        return showingEmoji;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // For notification 999, both the emoji grid and the chat list are told to redraw their
        // rows.
        if (id == 999) {
            if (emojiView != null) {
                emojiView.invalidateViews();
            }
            if (chatListView != null) {
                chatListView.invalidateViews();
            }
        }
    }

    /**
     * Called by the size-notifying layout with a height it reports; any height above 0 counts as
     * the keyboard being up. It records the keyboard height, resizes a visible emoji panel to
     * match, and closes the panel when it would overlap or outlive the keyboard.
     */
    @Override
    public void onSizeChanged(int height) {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) MeltadorApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // Stores the height only when it is above 50dp and the keyboard was already visible on the
        // previous call. For example, the first 800px report after opening the keyboard only marks
        // it visible; a second 800px report saves 800 in memory and in preferences for later
        // panels.
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;

            MeltadorApp.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        if (showingEmoji) {
            int newHeight;

            newHeight = keyboardHeight;

            // The window is updated only when the width or height really changed, which avoids a
            // relayout on every size report.
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);

                // With no keyboard, the padding is matched to the new panel height so the content
                // stays above it.
                if (!keyboardVisible) {
                    sizeNotifierRelativeLayout.post(new Runnable() {
                        public void run() {
                            if (sizeNotifierRelativeLayout != null) {
                                sizeNotifierRelativeLayout.setPadding(0, 0, 0, windowLayoutParams.height);
                                sizeNotifierRelativeLayout.requestLayout();
                            }
                        }
                    });
                }
            }
        }

        boolean oldValue = keyboardVisible;
        keyboardVisible = height > 0;
        // A newly visible keyboard while the layout is padded for the panel closes the panel; a
        // keyboard that has just gone away while the panel shows also closes it.
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);
        } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
            showEmojiPopup(false);
        }
    }
    /*---------End of methods to handle emojis-------------*/

    @Override
    public void onStart() {
        super.onStart();
        onChatScreen = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        onChatScreen = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onChatScreen = false;
        // Unregisters from notification 999, matching the addObserver call in onCreate.
        NotificationCenter.getInstance().removeObserver(this, 999);
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; returns 0 when the resource id
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the panel on pause keeps its separate window from staying on screen after the
        // activity leaves the foreground.
        hideEmojiPopup();
    }

    /**
     * Picks one of three menus by contact type: user-created groups, the three default group
     * types, and everything else. Each branch keeps the menu for later title updates and sets the
     * mute title from ifMuted.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        String itemType=getIntent().getStringExtra("contact_item_type");
        switch(itemType){
            case "user_created_group":
                getMenuInflater().inflate(R.menu.user_created_group_chat_screen_menu_options, menu);
                this.menu = menu;
                updateMenuTitle();
                break;
            case "fitness_interest_group":
            case "location_group":
            case "women_only_location_group":
                getMenuInflater().inflate(R.menu.default_group_chat_screen_menu_options, menu);
                this.menu = menu;
                updateMenuTitle();
                break;
            default:
                getMenuInflater().inflate(R.menu.chat_screen_menu_options, menu);
                this.menu = menu;
                updateMenuTitle();
                break;
        }
        return true;
    }

    private void updateMenuTitle() {
        // Assumes every inflated menu contains the mute item.
        MenuItem muteMenuItem = menu.findItem(R.id.action_mute);
        if (ifMuted) {
            muteMenuItem.setTitle(unmuteMenuTitle);
        } else {
            muteMenuItem.setTitle(muteMenuTitle);
        }
    }

    /**
     * Dispatches by contact type, then by item id. In each inner switch the default branch sits
     * before later cases, but Java still only reaches it for ids matching no case, such as the up
     * arrow enabled in onCreate, which opens the home screen at position 1.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        DbHelper dbHelper = new DbHelper(this);
        int id = item.getItemId();
        String itemType=getIntent().getStringExtra("contact_item_type");
        switch (itemType){
            case "user_created_group":
                switch (id) {
                    case R.id.action_clearchat:
                        // Clearing deletes the stored conversation for the raw intent id and
                        // empties the shared list in place, so the adapter shows an empty chat.
                        dbHelper.deleteConversation(getIntent().getStringExtra("chat_item_id"));
                        chatMessagesList.clear();
                        listAdapter.notifyDataSetChanged();
                        break;

                    case R.id.action_group_info:
                        Intent myIntent = new Intent(MbrChatActivity.this, MbrUserCreatedGroupInfoActivity.class);
                        myIntent.putExtra("user_created_group_id", getIntent().getStringExtra("chat_item_id"));
                        myIntent.putExtra("group_info_screen_title", getIntent().getStringExtra("chat_screen_title"));
                        myIntent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                        startActivity(myIntent);
                        break;

                    case R.id.action_leave_group:
                        leaveGroup();
                        break;

                    default:
                        Intent startIntent = new Intent(MbrChatActivity.this, MbrHomeScreenActivity.class);
                        startIntent.putExtra("position", 1);
                        startActivity(startIntent);
                        break;

                    case R.id.action_mute:
                        updateNotificationStatus();
                        break;
                }
                break;

            case "fitness_interest_group":
            case "location_group":
            case "women_only_location_group":
                switch (id) {
                    case R.id.action_clearchat:
                        dbHelper.deleteConversation(getIntent().getStringExtra("chat_item_id"));
                        chatMessagesList.clear();
                        listAdapter.notifyDataSetChanged();
                        break;

                    case R.id.action_group_info:
                        Intent myIntent= new Intent(MbrChatActivity.this, DefaultGroupInfoActivity.class);
                        myIntent.putExtra("default_group_type", itemType);
                        myIntent.putExtra("chat_item_id", getIntent().getStringExtra("chat_item_id"));
                        myIntent.putExtra("group_info_screen_title", getIntent().getStringExtra("chat_screen_title"));
                        myIntent.putExtra("notification_status", getIntent().getStringExtra("notification_status"));
                        startActivity(myIntent);
                        break;

                    default:
                        Intent startIntent = new Intent(MbrChatActivity.this, MbrHomeScreenActivity.class);
                        startIntent.putExtra("position", 1);
                        startActivity(startIntent);
                        break;

                    case R.id.action_mute:
                        updateNotificationStatus();
                        break;


                }
                break;
            default:
                switch (id) {
                    case R.id.action_clearchat:
                        dbHelper.deleteConversation(getIntent().getStringExtra("chat_item_id"));
                        chatMessagesList.clear();
                        listAdapter.notifyDataSetChanged();
                        break;
                    case R.id.action_viewprofile:
                        Intent myIntent;
                        // Member and trainer contacts open their own profile screens; any other
                        // type falls back to the home screen. The extras are still attached in
                        // every case.
                        if(itemType.equalsIgnoreCase("member")){
                            myIntent = new Intent(MbrChatActivity.this, MbrMeltadorProfileActivity.class);
                            myIntent.putExtra("member_id",getIntent().getStringExtra("chat_item_id"));
                        } else if(itemType.equalsIgnoreCase("trainer")){
                            myIntent = new Intent(MbrChatActivity.this, MbrTrainerProfileActivity.class);
                            myIntent.putExtra("trainer_id",getIntent().getStringExtra("chat_item_id"));
                        } else{
                            myIntent = new Intent(MbrChatActivity.this, MbrHomeScreenActivity.class);
                        }
                        myIntent.putExtra("class_name", "MbrChatActivity");
                        myIntent.putExtra("profile_screen_title",getIntent().getStringExtra("chat_screen_title"));
                        myIntent.putExtra("contact_item_type",itemType);
                        myIntent.putExtra("notification_status",getIntent().getStringExtra("notification_status"));
                        myIntent.putExtra("back_link","com.meltador.android.activity.membermodule.MbrChatActivity");
                        startActivity(myIntent);
                        break;
                    default:
                        Intent startIntent = new Intent(MbrChatActivity.this, MbrHomeScreenActivity.class);
                        startIntent.putExtra("position", 1);
                        startActivity(startIntent);
                        break;
                    case R.id.action_mute:
                        updateNotificationStatus();
                        break;
                    case R.id.action_block:
                        // Blocking is offered only in the non-group menu and passes the contact
                        // type to pick the endpoint.
                        block(itemType);
                        break;

                }
                break;
        }
        return true;
    }

    /**
     * Posts the current user and group id to the leave endpoint. On success it leaves the XMPP
     * group, deletes the local conversation and opens the home screen; on failure it only shows a
     * toast.
     */
    private void leaveGroup(){
        String JSON_URL="https://backend.example/MeltadorWebServices/leave_user_created_group.php";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MbrHomeScreenActivity mbrHomeScreenActivity= new MbrHomeScreenActivity();
                mbrHomeScreenActivity.getmService();
                MyService.xmpp.leaveGroup(getIntent().getStringExtra("chat_item_id"));
                DbHelper dbhandler= new DbHelper(getApplicationContext());
                dbhandler.deleteConversation(getIntent().getStringExtra("chat_item_id"));
                Intent myIntent = new Intent(MbrChatActivity.this,MbrHomeScreenActivity.class);
                startActivity(myIntent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager= new PrefManager(getApplicationContext());
                Map<String,String> params= new HashMap<String,String>();
                params.put("participant_id",prefManager.getUserId());
                params.put("ucg_id",getIntent().getStringExtra("chat_item_id"));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(MbrChatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Trainer contacts use the trainer-contact delete endpoint and every other type uses the
     * member-contact one. Success deletes the local conversation and returns home; failure only
     * shows a toast.
     */
    private void block(String contactType){
        String JSON_URL;
        if("trainer".equalsIgnoreCase(contactType)) {
            JSON_URL = "https://backend.example/MeltadorWebServices/delete_member_trainer_contact.php";
        } else {
            JSON_URL = "https://backend.example/MeltadorWebServices/delete_member_member_contact.php";
        }
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DbHelper dbHelper= new DbHelper(getApplicationContext());
                dbHelper.deleteConversation(getIntent().getStringExtra("chat_item_id"));
                Intent myIntent= new Intent(MbrChatActivity.this,MbrHomeScreenActivity.class);
                startActivity(myIntent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager = new PrefManager(getApplicationContext());
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", prefManager.getUserId());
                params.put("contact_id", getIntent().getStringExtra("chat_item_id"));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(MbrChatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Chooses the endpoint by contact type: member, trainer, or group for any other value. The
     * server is asked for the opposite of the current state, and ifMuted and the menu title flip
     * only after a successful response.
     */
    private void updateNotificationStatus() {
        String contactType = getIntent().getStringExtra("contact_item_type");
        String JSON_URL;
        if("member".equalsIgnoreCase(contactType)){
            JSON_URL="https://backend.example/MeltadorWebServices/update_notification_status_member_member.php";
        }
        else if("trainer".equalsIgnoreCase(contactType)) {
            JSON_URL = "https://backend.example/MeltadorWebServices/update_notification_status_member_trainer.php";
        }
        else {
            JSON_URL = "https://backend.example/MeltadorWebServices/update_notification_status_group.php";
        }
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Toggling here, not before sending, keeps ifMuted unchanged when the request
                // fails.
                ifMuted=!ifMuted;
                MenuItem muteMenuItem = menu.findItem(R.id.action_mute);
                if (ifMuted) {
                    muteMenuItem.setTitle(unmuteMenuTitle);
                } else {
                    muteMenuItem.setTitle(muteMenuTitle);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager= new PrefManager(getApplicationContext());
                String notification_status;
                // Built while ifMuted still holds the old value: an unmuted chat sends "MUTED" and
                // a muted one sends "ALLOWED", after the uppercase conversion.
                if(!ifMuted) {
                    notification_status = "muted";
                } else {
                    notification_status = "allowed";
                }
                Map<String,String> params= new HashMap<String,String>();
                params.put("contact_id_1",prefManager.getUserId());
                params.put("contact_id_2",getIntent().getStringExtra("chat_item_id"));
                params.put("notification_status",notification_status.toUpperCase());
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(MbrChatActivity.this);
        requestQueue.add(stringRequest);
    }
}
