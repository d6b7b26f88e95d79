/*
 * Turns a list of ChatMessageVO into chat rows for a ListView. The adapter reads the caller's list
 * by reference, so appending to it and calling notifyDataSetChanged shows new messages.
 * getItemViewType picks one of two layouts per message, getView inflates that layout only for a
 * fresh row and then rebinds every field, and the static helpers turn status and time into the
 * text shown.
 */
package com.meltador.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.util.AndroidUtilities;
import com.meltador.android.util.MessageUserType;
import com.meltador.android.valueObjects.ChatMessageVO;
import com.meltador.android.widgets.Emoji;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The messages of one chat (member or trainer side). MessageUserType SELF marks a message that came
 * in and OTHER one the user sent (see MyXMPP): incoming ones sit on the left and, in a group chat
 * (a chat id holding "g"), carry the sender's username; the user's own sit on the right with their
 * status. Every row shows the time, with the date when it is not today.
 */
public class MbrChatMessagesListAdapter extends BaseAdapter {

    private static final int TYPE_INCOMING = 0;
    private static final int TYPE_OWN = 1;

    private ArrayList<ChatMessageVO> chatMessages;
    private Activity activity;
    private boolean isGroupChat;
    private LayoutInflater inflater;

    public MbrChatMessagesListAdapter(ArrayList<ChatMessageVO> chatMessages, Activity activity, String chatItemId) {
        this.chatMessages = chatMessages;
        this.activity = activity;
        // True when the id holds a g or G anywhere, since (?i) ignores case and .* on both sides
        // lets the letter sit at any position; the value is fixed for the adapter's lifetime.
        this.isGroupChat = chatItemId.matches("(?i).*g.*");
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public ChatMessageVO getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView keep separate recycle pools, so a convertView handed to getView
        // has the layout of the row's own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return chatMessages.get(position).getMessageUserType() == MessageUserType.SELF ? TYPE_INCOMING : TYPE_OWN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageVO message = chatMessages.get(position);
        boolean incoming = getItemViewType(position) == TYPE_INCOMING;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating only when nothing is recycled relies on the two view types; every field below
        // is set on each call so a reused row does not keep an earlier message's text.
        if (convertView == null)
            convertView = inflater.inflate(incoming ? R.layout.chat_message_incoming : R.layout.chat_message_own, parent, false);

        TextView text = (TextView) convertView.findViewById(R.id.tv_message);
        // Emoji are drawn at 16dp, converted to pixels with the current screen density.
        text.setText(Emoji.replaceEmoji(message.getMessageContent(), text.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(formatTime(message.getMessageTime()));

        if (incoming) {
            TextView sender = (TextView) convertView.findViewById(R.id.tv_sender_username);
            sender.setText(message.getSenderUsername());
            // GONE rather than INVISIBLE, so in a one-to-one chat the name takes no space.
            sender.setVisibility(isGroupChat ? View.VISIBLE : View.GONE);
        } else {
            ((TextView) convertView.findViewById(R.id.tv_message_status)).setText(statusText(message));
        }
        return convertView;
    }

    private static String statusText(ChatMessageVO message) {
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (message.getMessageStatus() == null) {
            return "";
        }
        switch (message.getMessageStatus()) {
            case SENT:
                return "Sent";
            case DELIVERED:
                return "Delivered";
            case SEEN:
                return "Seen";
            default:
                return "";
        }
    }

    private static String formatTime(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        // Both days are formatted in the default time zone and compared as yyyy/MM/dd strings: a
        // message at 09:05 today shows 09:05, one at 09:05 on an earlier day shows its yyyy/MM/dd
        // date, a space and 09:05.
        if (day.format(Calendar.getInstance().getTime()).equals(day.format(time))) {
            return hours.format(time);
        }
        return day.format(time) + " " + hours.format(time);
    }
}
