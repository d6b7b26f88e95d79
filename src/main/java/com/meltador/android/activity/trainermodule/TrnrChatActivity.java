/*
 * Runs one trainer chat. onCreate loads stored history through TrainerChatController, using the
 * group or the one-to-one query according to isGroupChat. It shows that history in a list stacked
 * from the bottom and publishes the list, its adapter and the chat id through static fields.
 * Outgoing text goes through sendMessage to TrainerModuleChatService.xmpp. An emoji keyboard is
 * shown as a separate panel window sized to the last measured soft-keyboard height, and
 * onSizeChanged keeps that window, the layout padding and the keyboard state in step. Menu items
 * clear the local chat, toggle muting, leave a group or block a member; server changes are posted
 * with Volley.
 */
package com.meltador.android.activity.trainermodule;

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
import com.meltador.android.controller.TrainerChatController;
import com.meltador.android.service.TrainerModuleChatService;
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

/**
 * Trainer chat screen, the counterpart of MbrChatActivity: one-to-one chats with members and group
 * chats. TrainerModuleXMPP adds incoming messages to the static chatMessagesList and refreshes
 * listAdapter while onChatScreen is true and user2 is the open chat.
 */
public class TrnrChatActivity extends AppCompatActivity implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, NotificationCenter.NotificationCenterDelegate {

    /**
     * Set in onCreate and onResume. It is cleared in onStop only by the screen that still owns the
     * static fields.
     */
    public static boolean onChatScreen = false;
    private static final String TAG = TrnrChatActivity.class.getSimpleName();
    private ConnectionDetector cd;
    private Boolean isInternetPresent;
    private WindowManager.LayoutParams windowLayoutParams;
    private String user1;
    /**
     * The lower-cased chat_item_id of whichever chat screen last claimed the static fields.
     */
    public static String user2;
    private String muteMenuTitle="Mute";
    private String unmuteMenuTitle="Unmute";
    /**
     * True when this chat is muted. It starts from the notification_status extra and changes only
     * after the server accepts a Mute or Unmute.
     */
    private boolean ifMuted=false;
    private DbHelper mydb;
    private DbHelper statusUpdateDbHandler;
    private TrainerChatController controller;
    /**
     * Points at this screen's own messages list while this screen owns the statics, so anything
     * added to it shows in this adapter.
     */
    public static ArrayList<ChatMessageVO> chatMessagesList;
    private ListView chatListView;
    private Menu menu;
    public static MbrChatMessagesListAdapter listAdapter;
    // This screen's own chat, list and adapter; onResume hands them back to the static fields,
    // which a chat screen opened on top of this one may have replaced.
    private String chatItemId;
    private ArrayList<ChatMessageVO> messages;
    private MbrChatMessagesListAdapter messagesAdapter;
    private EditText et_chat_msg;
    private ImageView enterChatView1, emojiButton;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_chat);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent myIntent = new Intent(TrnrChatActivity.this, NoInternetActivity.class);
            startActivity(myIntent);
            finish();
        }
        onChatScreen = true;
        PrefManager pref = new PrefManager(getApplicationContext());
        // Both ids are lower-cased. chatItemId keeps that form for group detection, database calls
        // and outgoing messages.
        user1 = pref.getUserId().toLowerCase();
        chatItemId = getIntent().getStringExtra("chat_item_id").toLowerCase();
        user2 = chatItemId;
        setTitle(getIntent().getStringExtra("chat_screen_title"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Any value other than "allowed" (case ignored), including a missing extra, starts the
        // screen muted.
        if("allowed".equalsIgnoreCase(getIntent().getStringExtra("notification_status"))){
            ifMuted=false;
        } else {
            ifMuted=true;
        }
        // Shared through AndroidUtilities; it is 0 when the system dimension is absent.
        AndroidUtilities.statusBarHeight = getStatusBarHeight();
        controller=new TrainerChatController();
        // Group and one-to-one chats use separate history queries. The result becomes this
        // screen's own list.
        if(isGroupChat()){
            messages = controller.getGroupChatHistory(this, user1, user2);
        } else {
            messages = controller.getChatHistory(this, user1, user2);
        }
        chatMessagesList = messages;
        statusUpdateDbHandler=new DbHelper(this);
        // Runs as the chat opens and passes RECEIVED, SEEN and this chat id to
        // DbHelper.updateStatus.
        statusUpdateDbHandler.updateStatus("RECEIVED","SEEN",user2);
        chatListView = (ListView) findViewById(R.id.chat_list_view);
        et_chat_msg = (EditText) findViewById(R.id.et_chat_msg);
        enterChatView1 = (ImageView) findViewById(R.id.img_send_chat_msg);
        // Tapping the text field while the emoji panel is up closes the panel.
        et_chat_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingEmoji) {
                    hideEmojiPopup();
                }
            }
        });
        emojiButton = (ImageView) findViewById(R.id.btn_emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmojiPopup(!showingEmoji);
            }
        });
        // Always-scroll transcript mode plus stacking from the bottom keeps the newest message in
        // view whenever the adapter changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.setStackFromBottom(true);
        messagesAdapter = new MbrChatMessagesListAdapter(messages,this,getIntent().getStringExtra("chat_item_id"));
        listAdapter = messagesAdapter;
        chatListView.setAdapter(listAdapter);
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Messages this user sends are tagged MessageUserType.OTHER in sendMessage, so the
                // SELF test limits taps to received messages. A sender name starting with Trnr, in
                // any case, marks another trainer.
                ChatMessageVO user = (ChatMessageVO) parent.getItemAtPosition(position);
                // A received group message from a member opens that member's profile; there is no
                // trainer screen for another trainer's profile.
                if (user != null && user.getMessageUserType() == MessageUserType.SELF && isGroupChat()
                        && !user.getSenderName().matches("(?i)Trnr.*")) {
                    Intent myIntent = new Intent(TrnrChatActivity.this, MemberProfileActivity.class);
                    myIntent.putExtra("member_id", user.getSenderName());
                    myIntent.putExtra("chat_screen_title", getIntent().getStringExtra("chat_screen_title"));
                    myIntent.putExtra("profile_screen_title", user.getSenderUsername());
                    // Passes the current mute state, so a change made on this screen reaches the
                    // profile screen.
                    myIntent.putExtra("notification_status", getNotificationStatus());
                    myIntent.putExtra("chat_item_id", getIntent().getStringExtra("chat_item_id"));
                    myIntent.putExtra("class_name", "TrnrChatActivity");
                    startActivity(myIntent);
                }
            }
        });

        et_chat_msg.setOnKeyListener(keyListener);
        enterChatView1.setOnClickListener(clickListener);
        et_chat_msg.addTextChangedListener(watcher1);
        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) findViewById(R.id.chat_layout);
        sizeNotifierRelativeLayout.delegate = this;
        // Notification 999 redraws the emoji panel and the list. The observer is removed in
        // onDestroy.
        NotificationCenter.getInstance().addObserver(this, 999);
    }

    /**
     * Group ids contain a "g" (ucg, fig, lg, wlg); member ids do not.
     */
    private boolean isGroupChat() {
        // The match ignores case, so an id containing g or G anywhere counts as a group.
        return chatItemId.matches("(?i).*g.*");
    }

    /**
     * The notification status as it is now, after any Mute/Unmute on this screen.
     */
    private String getNotificationStatus() {
        // The lower-case values are the ones onCreate compares the notification_status extra
        // against.
        return ifMuted ? "muted" : "allowed";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this claim covers both a first start and a
        // return to this screen.
        onChatScreen = true;
        user2 = chatItemId;
        chatMessagesList = messages;
        listAdapter = messagesAdapter;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, final int keyCode, KeyEvent event) {
            // Only the key press sends, not the release, so one Enter sends one message. Returning
            // true consumes the key, so no newline is typed.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                EditText message = (EditText) v;
                if (v == et_chat_msg) {
                    sendMessage(message.getText().toString(), MessageUserType.OTHER);
                }
                // The field is cleared even when the text was blank and nothing was sent.
                et_chat_msg.setText("");
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == enterChatView1) {
                // sendMessage ignores blank text, so tapping send with an empty field only clears
                // it.
                sendMessage(et_chat_msg.getText().toString(), MessageUserType.OTHER);
            }
            et_chat_msg.setText("");
        }
    };

    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            if (!et_chat_msg.getText().toString().equals("")) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The send icon shows as active exactly while the field holds text.
            if (editable.length() == 0) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            } else {
                enterChatView1.setImageResource(R.drawable.ic_chat_send_active);
            }
        }
    };

    /**
     * A one-to-one message is shown and stored at once; a group message comes back from the room
     * and is shown and stored by TrainerModuleXMPP.
     */
    private void sendMessage(String msg, MessageUserType msgType) {

        // Whitespace-only text such as "   " trims to length 0 and is not sent.
        if (msg.trim().length() != 0) {

            ChatMessageVO chatMessageVo = new ChatMessageVO();
            chatMessageVo.setSenderName(user1);
            chatMessageVo.setReceiverName(chatItemId);
            // setMsgID takes no argument, so the id is produced inside ChatMessageVO.
            chatMessageVo.setMsgID();
            chatMessageVo.setMessageStatus(MessageStatus.SENT);
            chatMessageVo.setMessageContent(msg);
            chatMessageVo.setMessageUserType(msgType);
            // Records the time of sending in epoch milliseconds.
            chatMessageVo.setMessageTime((new Date()).getTime());

            PrefManager pref = new PrefManager(getApplicationContext());
            chatMessageVo.setSenderUsername(pref.getKeyUserName());

            if(isGroupChat()){
                TrainerModuleChatService.xmpp.sendGroupMessage(chatMessageVo);
            } else {
                messages.add(chatMessageVo);
                messagesAdapter.notifyDataSetChanged();
                // A one-to-one message is stored under the chat id before it is handed to XMPP.
                mydb = new DbHelper(this);
                mydb.insertMessages(chatMessageVo,chatItemId);
                TrainerModuleChatService.xmpp.sendMessage(chatMessageVo);
            }
        }
    }

    /*----------Methods to handle emojis-----------*/
    private int keyboardHeight;
    /**
     * True while the last height reported to onSizeChanged was above 0.
     */
    private boolean keyboardVisible;
    private EmojiView emojiView;
    /**
     * Holds the requested panel state. Every toggle goes through showEmojiPopup, which sets it
     * first.
     */
    private boolean showingEmoji;

    private Activity getActivity() {
        return this;
    }

    private void showEmojiPopup(boolean show) {
        showingEmoji = show;
        if (show) {
            // The panel view and its window parameters are built once and reused on later shows.
            if (emojiView == null) {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(getActivity());
                emojiView.setListener(new EmojiView.Listener() {
                    public void onBackspace() {
                        // The panel's backspace acts as a delete key pressed in the field.
                        et_chat_msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    public void onEmojiSelected(String symbol) {
                        int i = et_chat_msg.getSelectionEnd();
                        // getSelectionEnd gives -1 when the field has no cursor, so the emoji then
                        // goes at the start.
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = Emoji.replaceEmoji(symbol, et_chat_msg.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                            et_chat_msg.setText(et_chat_msg.getText().insert(i, localCharSequence));
                            // For example, an emoji of length 2 inserted at position 5 leaves the
                            // cursor at 7, right after it.
                            int j = i + localCharSequence.length();
                            et_chat_msg.setSelection(j, j);
                        } catch (Exception e) {
                        }
                    }
                });

                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // A panel window tied to this activity's window token sits along the bottom of the
                // screen. FLAG_NOT_FOCUSABLE leaves input focus with the text field.
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            int currentHeight;
            if (keyboardHeight <= 0) {
                // Until a height has been measured on this screen, the saved height is used, or
                // 200 dp when none was ever saved.
                keyboardHeight = MeltadorApp.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
            }
            currentHeight = keyboardHeight;
            WindowManager wm = (WindowManager) MeltadorApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;

            try {
                if (emojiView.getParent() != null) {
                    // A view that is still attached is removed first, because addView would fail
                    // for a view that already has a parent.
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
            }
            try {
                wm.addView(emojiView, windowLayoutParams);
            } catch (Exception e) {
                // If the window cannot be added, the layout padding is left unchanged.
                return;
            }

            // With no soft keyboard open, the layout is padded by the panel height so the list and
            // input stay above the panel.
            if (!keyboardVisible) {
                if (sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }
                return;
            }
        } else {
            removeEmojiWindow();
            if (sizeNotifierRelativeLayout != null) {
                // Posting resets the padding on the layout's next pass, after the window has been
                // removed.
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

    private void removeEmojiWindow() {
        // There is nothing to remove if the panel was never built.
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
        if (id == 999) {
            if (emojiView != null) {
                // Both views redraw in place; their data is not reloaded.
                emojiView.invalidateViews();
            }
            if (chatListView != null) {
                chatListView.invalidateViews();
            }
        }
    }

    @Override
    public void onSizeChanged(int height) {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) MeltadorApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // keyboardVisible still holds the previous call's value here, so a height is recorded only
        // when the keyboard was already open. Heights of 50 dp or less are ignored. commit writes
        // the value at once.
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;

            MeltadorApp.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        if (showingEmoji) {
            int newHeight;

            // The panel takes the stored keyboard height.
            newHeight = keyboardHeight;

            // The window is updated only when the screen width or the stored height has changed,
            // for example after the keyboard height was re-measured.
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);

                if (!keyboardVisible) {
                    // Posting applies the padding after the current layout pass.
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
        // Any height above 0 counts as a visible keyboard.
        keyboardVisible = height > 0;
        // Bottom padding above 0 means the panel was showing without a keyboard, so a keyboard
        // appearing closes the panel. The second branch closes the panel when the keyboard has
        // just gone away while the panel was up.
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);
        } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
            showEmojiPopup(false);
        }
    }
    /*---------End of methods to handle emojis-------------*/

    @Override
    public void onStop() {
        super.onStop();
        // A chat screen below this one may already have resumed and taken the static fields.
        if (listAdapter == messagesAdapter) {
            onChatScreen = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate.
        NotificationCenter.getInstance().removeObserver(this, 999);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name. An id of 0 means it was
        // not found, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The panel is a separate window, so it is taken down when the screen pauses.
        hideEmojiPopup();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // User-created groups get their own menu, the three default group types share one, and any
        // other type gets the one-to-one menu.
        String itemType=getIntent().getStringExtra("contact_item_type");
        switch(itemType){
            case "user_created_group":
                getMenuInflater().inflate(R.menu.user_created_group_chat_screen_menu_options, menu);
                break;
            case "fitness_interest_group":
            case "location_group":
            case "women_only_location_group":
                getMenuInflater().inflate(R.menu.default_group_chat_screen_menu_options, menu);
                // The default-group info screen belongs to the member module and returns to the
                // member chat, so trainers do not get it.
                menu.removeItem(R.id.action_group_info);
                break;
            default:
                getMenuInflater().inflate(R.menu.chat_screen_menu_options, menu);
                break;
        }
        // Kept for updateMenuTitle, which runs again whenever a mute change is accepted.
        this.menu = menu;
        updateMenuTitle();
        return true;
    }

    private void updateMenuTitle() {
        // The title names the action available: Unmute while muted, Mute otherwise.
        MenuItem muteMenuItem = menu.findItem(R.id.action_mute);
        if (ifMuted) {
            muteMenuItem.setTitle(unmuteMenuTitle);
        } else {
            muteMenuItem.setTitle(muteMenuTitle);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String itemType=getIntent().getStringExtra("contact_item_type");
        switch (id) {
            case R.id.action_clearchat:
                // Removes the stored messages and empties messages, which is also chatMessagesList
                // while this screen owns it, so the list shows empty at once.
                new DbHelper(this).deleteConversation(chatItemId);
                messages.clear();
                messagesAdapter.notifyDataSetChanged();
                break;
            case R.id.action_mute:
                updateNotificationStatus();
                break;
            case R.id.action_group_info:
                Intent groupInfo = new Intent(TrnrChatActivity.this, TrnrUserCreatedGroupInfoActivity.class);
                groupInfo.putExtra("user_created_group_id", getIntent().getStringExtra("chat_item_id"));
                groupInfo.putExtra("group_info_screen_title", getIntent().getStringExtra("chat_screen_title"));
                // Passes the current mute state, including any change made on this screen.
                groupInfo.putExtra("notification_status", getNotificationStatus());
                startActivity(groupInfo);
                break;
            case R.id.action_leave_group:
                leaveGroup();
                break;
            case R.id.action_viewprofile:
                // Only a member contact opens a profile here. For other types this item acts like
                // Up.
                if ("member".equalsIgnoreCase(itemType)) {
                    Intent profile = new Intent(TrnrChatActivity.this, TrnrClientProfileActivity.class);
                    profile.putExtra("member_id", getIntent().getStringExtra("chat_item_id"));
                    profile.putExtra("class_name", "TrnrChatActivity");
                    profile.putExtra("profile_screen_title", getIntent().getStringExtra("chat_screen_title"));
                    profile.putExtra("notification_status", getNotificationStatus());
                    startActivity(profile);
                } else {
                    goToChatList();
                }
                break;
            case R.id.action_block:
                block();
                break;
            // Up (the home item) also lands here.
            default:
                goToChatList();
                break;
        }
        return true;
    }

    /**
     * Up and any unhandled item return to the chat tab of the home screen.
     */
    private void goToChatList() {
        Intent startIntent = new Intent(TrnrChatActivity.this, TrnrHomeScreenActivity.class);
        startIntent.putExtra("position", 1);
        // No finish follows, so this chat stays in the back stack below the home screen.
        startActivity(startIntent);
    }

    private void leaveGroup(){
        String JSON_URL="http://backend.example/MeltadorWebServices/leave_user_created_group.php";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on any successful HTTP response without reading its body. It leaves the
                // XMPP room, deletes the local history and opens the home screen.
                TrainerModuleChatService.xmpp.leaveGroup(chatItemId);
                DbHelper dbhandler= new DbHelper(getApplicationContext());
                dbhandler.deleteConversation(chatItemId);
                Intent myIntent = new Intent(TrnrChatActivity.this,TrnrHomeScreenActivity.class);
                startActivity(myIntent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager= new PrefManager(getApplicationContext());
                Map<String,String> params= new HashMap<String,String>();
                params.put("participant_id",prefManager.getUserId());
                // In this request the chat id is the user-created group id.
                params.put("ucg_id",chatItemId);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(TrnrChatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Blocks the member this chat is with, as TrnrClientProfileActivity does, then returns home.
     */
    private void block(){
        String JSON_URL = "http://backend.example/MeltadorWebServices/block_trainer_member_contact.php";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DbHelper dbHelper= new DbHelper(getApplicationContext());
                // Only the local history is deleted here; no XMPP call is made.
                dbHelper.deleteConversation(chatItemId);
                Intent myIntent= new Intent(TrnrChatActivity.this,TrnrHomeScreenActivity.class);
                startActivity(myIntent);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager = new PrefManager(getApplicationContext());
                Map<String, String> params = new HashMap<String, String>();
                params.put("trainer_id", prefManager.getUserId());
                params.put("member_id", getIntent().getStringExtra("chat_item_id"));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(TrnrChatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the state the user asks for (the opposite of the current one) and, once the server
     * accepts it, makes it the current state.
     */
    private void updateNotificationStatus() {
        String contactType = getIntent().getStringExtra("contact_item_type");
        String JSON_URL;
        if("member".equalsIgnoreCase(contactType)){
            // Member chats and group chats post the same contact_id parameters to separate
            // scripts.
            JSON_URL="http://backend.example/MeltadorWebServices/update_notification_status_member_trainer.php";
        }
        else {
            JSON_URL = "http://backend.example/MeltadorWebServices/update_notification_status_group.php";
        }
        // The state is captured before posting, so the reply applies the state that was sent. Two
        // taps before the first reply both send the same state, because ifMuted changes only in
        // onResponse.
        final boolean newMuted = !ifMuted;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply body is not read; any successful response applies the change.
                ifMuted = newMuted;
                updateMenuTitle();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TrnrChatActivity.this, "Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams() {
                PrefManager prefManager= new PrefManager(getApplicationContext());
                Map<String,String> params= new HashMap<String,String>();
                params.put("contact_id_1",prefManager.getUserId());
                params.put("contact_id_2",getIntent().getStringExtra("chat_item_id"));
                // The server receives MUTED or ALLOWED in upper case.
                params.put("notification_status",newMuted ? "MUTED" : "ALLOWED");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(TrnrChatActivity.this);
        requestQueue.add(stringRequest);
    }
}
