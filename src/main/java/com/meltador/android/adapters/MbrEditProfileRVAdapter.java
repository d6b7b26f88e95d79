/*
 * Feeds profile fields to a RecyclerView as cards, each with a label, a value and a privacy icon.
 * onCreateViewHolder inflates view_profile_card_view_item and keeps its three views in a
 * DataObjectHolder. onBindViewHolder fills them from the ProfileItemVO at that position. Gender,
 * Location and Dob always get the light public icon, while other fields map their privacy option
 * to one of four dark icons.
 */
package com.meltador.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;

public class MbrEditProfileRVAdapter extends RecyclerView.Adapter<MbrEditProfileRVAdapter
        .DataObjectHolder> {
    /**
     * Kept by reference, so changes the caller makes to this list show up once the adapter is
     * notified.
     */
    private ArrayList<ProfileItemVO> mDataset;

    /**
     * Looks the views up once per inflated card, so binding does no view searches.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView label;
        TextView value;
        ImageView privacy_icon;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textView);
            value = (TextView) itemView.findViewById(R.id.tv_enter_otp);
            privacy_icon = (ImageView) itemView.findViewById(R.id.privacy_icon);

        }


    }

    public MbrEditProfileRVAdapter(ArrayList<ProfileItemVO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // without adding the view, since RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_profile_card_view_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.label.setText(mDataset.get(position).getLabel());
        holder.value.setText(mDataset.get(position).getValue());


        // Labels are matched ignoring case, and a null label would throw here.
        if (mDataset.get(position).getLabel().equalsIgnoreCase("Gender") ||
                mDataset.get(position).getLabel().equalsIgnoreCase("Location") ||
                mDataset.get(position).getLabel().equalsIgnoreCase("Dob")) {

            holder.privacy_icon.setImageResource(R.drawable
                    .ic_visible_to_public15by15light);

        } else {

            // An option outside the four known values sets no icon, so a reused holder keeps the
            // icon of the card it showed before.
            if (mDataset.get(position).getPrivacyOption().equalsIgnoreCase("PUBLIC")){
                holder.privacy_icon.setImageResource(R.drawable.ic_visible_to_public15by15dark);
            }
            else if (mDataset.get(position).getPrivacyOption().equalsIgnoreCase("NONE")){
                holder.privacy_icon.setImageResource(R.drawable.ic_visible_to_none15by15dark);
            }
            else if (mDataset.get(position).getPrivacyOption().equalsIgnoreCase("FITMATES")){
                holder.privacy_icon.setImageResource(R.drawable.ic_visible_to_fitmates15by15dark);
            }
            else if (mDataset.get(position).getPrivacyOption().equalsIgnoreCase("TRAINERS")){
                holder.privacy_icon.setImageResource(R.drawable.ic_visible_to_trainers15by15dark);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
