/*
 * Binds each chat entry into a recycled chat_list_item row for a ListView: contact name, latest
 * message, unread count, a rounded avatar and a time label. getView inflates the row when needed.
 * It then picks a placeholder drawable and a fallback avatar address from the item type, and asks
 * the Volley ImageLoader for the picture. The image, image_url and loader fields are reused across
 * calls, so each row overwrites what the previous row left there. The time label shows the clock
 * time for messages sent today and the date otherwise, and rows with unread messages get the
 * accent colour.
 */
package com.meltador.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meltador.android.R;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.valueObjects.ChatListItemVO;
import com.meltador.android.widgets.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MbrChatListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatListItemVO> chatList;
    private ImageLoader imgLoader;
    /**
     * Scratch state written during every getView call; it only ever holds the values of the row
     * bound most recently.
     */
    private RoundedImageView image;
    private String image_url;
    private int loader;

    /**
     * An adapter built this way has no activity, list or image loader, so getCount and getView
     * need the two-argument constructor.
     */
    public MbrChatListAdapter() {
    }

    public MbrChatListAdapter(Activity activity, List<ChatListItemVO> chatList) {
        this.activity = activity;
        this.chatList = chatList;
        this.imgLoader = CustomVolleyRequestQueue.getInstance(this.activity.getApplicationContext())
                .getImageLoader();
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int location) {
        return chatList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name,latest_msg,timeStamp,tv_unread_count;

        // The inflater is looked up once, on the first row, and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row skips inflation; the text, image, colour and visibility below are set
        // again on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.chat_list_item, null);



        name = (TextView) convertView.findViewById(R.id.tv_contact_name);
        latest_msg = (TextView) convertView.findViewById(R.id.tv_latest_msg);
        tv_unread_count = (TextView) convertView.findViewById(R.id.tv_unread_count);
        timeStamp = (TextView) convertView.findViewById(R.id.tv_timeStamp);

        ChatListItemVO chatListItem = chatList.get(position);


        // An item type other than these three leaves loader at the value set for an earlier row,
        // or zero before any row set it.
        if (chatListItem.getItemType().equalsIgnoreCase("user_created_group")) {
            loader = R.drawable.group_default;
        }
        else if (chatListItem.getItemType().equalsIgnoreCase("member")) {
            loader = R.drawable.member_default;
        }
        else if (chatListItem.getItemType().equalsIgnoreCase("trainer")) {
            loader = R.drawable.trainer_default;
        }

        image = (RoundedImageView) convertView.findViewById(R.id.tv_contact_image);
        image_url = chatListItem.getProfilePic();

        // An empty picture address is replaced only for user-created groups; members and trainers
        // fall back only in the "null" case tested next.
        if(image_url.isEmpty() && chatListItem.getItemType().equalsIgnoreCase("user_created_group")) {
            image_url = "http://app-backend.example/WebServices/images/default_images/UCGDefault.png";
        }

        if (image_url=="null") {
            if (chatListItem.getItemType().equalsIgnoreCase("member")) {
                image_url = "http://app-backend.example/WebServices/images/default_images/MemberDefault.png";
            }
            else if (chatListItem.getItemType().equalsIgnoreCase("trainer")) {
                image_url = "http://app-backend.example/WebServices/images/default_images/TrainerDefault.png";
            }
        }

        // The listener shows the loader drawable while loading and the platform alert icon on
        // failure; setImageUrl then gives the same address and loader to the view itself.
        imgLoader.get(image_url, ImageLoader.getImageListener(image,loader
                , android.R.drawable
                .ic_dialog_alert));
        image.setImageUrl(image_url, imgLoader);

        name.setText(chatListItem.getName());
        latest_msg.setText(chatListItem.getLatestMsg());

        // The count is always written; the visibility set at the end decides whether it shows.
        tv_unread_count.setText(String.valueOf(chatListItem.getCount()));

        // Both formatters use the device's default locale and time zone, and are created anew on
        // each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();


        // A null latest message blanks the time label instead of parsing the timestamp.
        if (chatListItem.getLatestMsg()!=null) {

            // The timestamp is read as epoch milliseconds, and the days are compared as yyyy/MM/dd
            // strings. When the message day equals today the label shows only HH:mm, otherwise it
            // shows the full yyyy/MM/dd date.
            if (sdf.format(cal.getTime()).equalsIgnoreCase(sdf.format(Long.valueOf(chatListItem
                    .getTimeStamp())))) {
                timeStamp.setText(SIMPLE_DATE_FORMAT.format(Long.valueOf(chatListItem
                        .getTimeStamp())));
            }
            else {
                timeStamp.setText(sdf.format(Long.valueOf(chatListItem.getTimeStamp())));
            }
        }
        else{
            timeStamp.setText("");
        }





        // A positive count shows the badge and turns the time the accent colour. Zero or less
        // turns it grey and hides the badge with INVISIBLE, which keeps its space in the layout.
        if (chatListItem.getCount() > 0) {
            timeStamp.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.colorAccent));
            tv_unread_count.setVisibility(View.VISIBLE);
        } else {
            timeStamp.setTextColor(Color.GRAY);
            tv_unread_count.setVisibility(View.INVISIBLE);
        }





        return convertView;
    }
}
