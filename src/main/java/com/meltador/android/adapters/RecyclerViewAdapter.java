/*
 * Binds ProfileItemVO entries to cards of view_profile_card_view_item. onCreateViewHolder inflates
 * a card and DataObjectHolder finds its two text views once; onBindViewHolder then only copies the
 * label and value of the item at that position, and the count is the size of the caller's list,
 * read each time.
 */
package com.meltador.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.valueObjects.ProfileItemVO;

import java.util.ArrayList;

/**
 * Read-only label/value rows of someone else's profile. Unlike the own-profile adapters it shows
 * no privacy icon: the viewer cannot change who sees a field.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.DataObjectHolder> {
    private ArrayList<ProfileItemVO> mDataset;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView label;
        TextView value;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textView);
            // The value goes into the view with id tv_enter_otp, as the card layout names it.
            value = (TextView) itemView.findViewById(R.id.tv_enter_otp);
            // Hidden once per inflated card; since no bind shows it again, recycled cards stay
            // without it.
            itemView.findViewById(R.id.privacy_icon).setVisibility(View.GONE);
        }
    }

    public RecyclerViewAdapter(ArrayList<ProfileItemVO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_profile_card_view_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.label.setText(mDataset.get(position).getLabel());
        holder.value.setText(mDataset.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
