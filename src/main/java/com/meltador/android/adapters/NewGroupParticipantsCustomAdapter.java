/*
 * Shows contacts with a checkbox for choosing new group participants, and filters them by name.
 * Both lists are filled from the constructor argument: arraylist keeps every contact and
 * contactsList holds those shown now. getCount, getItem and getView read only contactsList. Both
 * lists share the same ContactItemVO objects, so a tick stored on an item through its checkbox
 * survives filtering. filter rebuilds contactsList from arraylist and tells the list view to
 * redraw.
 */
package com.meltador.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meltador.android.R;
import com.meltador.android.util.CustomVolleyRequestQueue;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;

public class NewGroupParticipantsCustomAdapter extends ArrayAdapter<ContactItemVO> {
    private Activity activity;
    private ImageLoader imgLoader;
    private int loader;
    private String image_url;
    private ArrayList<ContactItemVO> arraylist;
    /**
     * The visible, filtered subset; being public, other classes can read it directly.
     */
    public ArrayList<ContactItemVO> contactsList = new ArrayList<ContactItemVO>();

    public NewGroupParticipantsCustomAdapter(Activity activity, int textViewResourceId, ArrayList<ContactItemVO> contactsList) {
        // The list handed to ArrayAdapter is not used for counting or lookup, because getCount and
        // getItem are overridden to use contactsList.
        super(activity.getApplicationContext(),textViewResourceId,contactsList);
        this.contactsList.addAll(contactsList);
        this.activity = activity;

        // Every row uses the member placeholder, whatever the contact type.
        this.loader = R.drawable.member_default;
        this.imgLoader = CustomVolleyRequestQueue.getInstance(activity.getApplicationContext()).getImageLoader();
        this.arraylist = new ArrayList<ContactItemVO>();
        this.arraylist.addAll(contactsList);
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public ContactItemVO getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //view holder pattern
    private class ViewHolder {
        /**
         * Cached row views, stored as the row's tag so recycled rows skip findViewById.
         */
        TextView contactName;
        CheckBox checkBox;
        NetworkImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.contact_item_with_checkbox, null);

            holder = new ViewHolder();
            holder.contactName =  (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_item_checkbox);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.tv_contact_image);

            convertView.setTag(holder);

            // This listener is attached once per inflated row and reads the item from the checkbox
            // tag at click time, so it writes to the right contact after recycling. As a click
            // listener it fires only on taps, not on the setChecked call below.
            holder.checkBox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    ContactItemVO contact = (ContactItemVO) cb.getTag();
                    contact.setSelected(cb.isChecked());
                }
            });
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Skips binding when the position lies beyond the filtered list, returning the row as it
        // is.
        if (!contactsList.isEmpty() && position < contactsList.size()) {
            ContactItemVO contactItem = contactsList.get(position);
            image_url = contactItem.getProfilePic();

            // Every contact in the "null" case gets the member default picture.
            if (image_url=="null") {
                image_url = "http://app-backend.example/WebServices/images/default_images/MemberDefault.png";
            }

            imgLoader.get(image_url, ImageLoader.getImageListener(holder.image,loader
                    , android
                            .R.drawable.ic_dialog_alert));

            holder.image.setImageUrl(image_url, imgLoader);

            holder.contactName.setText(contactItem.getName());
            // The checkbox text is cleared so the name shows only in its own view.
            holder.checkBox.setText("");
            holder.checkBox.setChecked(contactItem.isSelected());
            // The tag is refreshed on every bind, so the click listener updates the contact now
            // shown in this row.
            holder.checkBox.setTag(contactItem);
        }

        return convertView;

    }

    /**
     * Matching is a case-sensitive substring test on the name: for example "ab" matches "Cabin"
     * but not "AB". An empty string restores every contact.
     */
    public void filter(String charText) {
        contactsList.clear();
        if (charText.length() == 0) {
            contactsList.addAll(arraylist);
        }
        else
        {
            for (ContactItemVO contact : arraylist)
            {
                if (contact.getName().contains(charText))
                {
                    contactsList.add(contact);
                }
            }
        }
        // Notifying after the rebuild makes the list read getCount and getView again from the new
        // contactsList.
        notifyDataSetChanged();
    }
}
