/*
 * Shows a list of review strings as rows of review_list_item, each with the review in tv_review.
 * The list is the caller's own object, read on every call, and the inflater is fetched from the
 * activity on first use.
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

import java.util.ArrayList;

/**
 * The reviews of a trainer, one text per row, in list order. Screens that append a review call
 * notifyDataSetChanged on it.
 */
public class MbrViewTrnrReviewsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> reviews;

    public MbrViewTrnrReviewsListAdapter(Activity activity, ArrayList<String> reviews) {
        this.activity = activity;
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since a review here is a bare String with no id of its
        // own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; only its text is replaced.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.review_list_item, parent, false);

        ((TextView) convertView.findViewById(R.id.tv_review)).setText(reviews.get(position));
        return convertView;
    }
}
