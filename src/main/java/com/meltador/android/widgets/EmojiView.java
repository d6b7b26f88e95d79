/*
 * Builds one list of keys from the emoji table plus the backspace label, shows it through an
 * adapter that styles each cell, and maps a tapped position back to the table. The click handler
 * relies on "Del" sitting at index EMOJI.length, so the adapter's list and the table must stay in
 * the same order. The listener can be set at any time; taps made before then are ignored.
 */
package com.meltador.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meltador.android.util.AndroidUtilities;

/**
 * The emoji panel of the chat screen: a grid of emoji characters and, in the last cell, a "Del"
 * key. A tap on an emoji hands its character to the listener; a tap on "Del" asks it to delete
 * one character.
 */
public class EmojiView extends GridView {

    public interface Listener {
        void onBackspace();

        void onEmojiSelected(String symbol);
    }

    private static final String[] EMOJI = {
            "😀", "😂", "😊", "😍", "😎", "😉", "😢", "😡",
            "👍", "👎", "👏", "🙏", "💪", "🏃", "🚴", "❤",
            "🔥", "🎉", "⏰", "🍎", "🥗", "💧", "🏆"
    };
    private static final String BACKSPACE = "Del";

    private Listener listener;

    public EmojiView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setNumColumns(8);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        // The keys are the table followed by "Del" at index EMOJI.length. With 23 emoji that gives
        // 24 cells, exactly three full rows of 8.
        String[] keys = new String[EMOJI.length + 1];
        System.arraycopy(EMOJI, 0, keys, 0, EMOJI.length);
        keys[EMOJI.length] = BACKSPACE;
        // Layout resource 0 is never inflated, because getView below builds every cell itself.
        setAdapter(new ArrayAdapter<String>(context, 0, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell may have been the smaller "Del" key, so every property is set
                // again on each call rather than only when the cell is new.
                TextView key = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.BLACK);
                key.setMinHeight(AndroidUtilities.dp(48));
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, BACKSPACE.equals(getItem(position)) ? 16 : 26);
                key.setText(getItem(position));
                return key;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                // Any other position indexes EMOJI directly, so position 0 sends the first emoji
                // and position 22 the last.
                if (position == EMOJI.length) {
                    listener.onBackspace();
                } else {
                    listener.onEmojiSelected(EMOJI[position]);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
