/*
 * The Spinner's own adapter holds a single row, the joined picked names, so the closed spinner
 * displays them. items and selection are parallel arrays that setItems resets together.
 * performClick replaces the built-in dropdown with a dialog that edits a copy of selection. Only
 * OK commits that copy, refreshes the shown row and then calls the listener, with the indices
 * first and the strings second.
 */
package com.meltador.android.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner for picking several items: a tap opens a dialog with a tick box per item, OK keeps the
 * ticks (and tells the listener), Cancel drops them. The spinner shows the picked items, comma
 * separated.
 */
public class MultiSelectionSpinner extends Spinner {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * selection[i] is the tick of items[i]; both arrays are empty until setItems is called.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private final ArrayAdapter<String> shownAdapter;
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        shownAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Only this one-row adapter is ever set, so the items never reach the Spinner's own
        // dropdown.
        super.setAdapter(shownAdapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        items = list.toArray(new String[list.size()]);
        // A new list drops every earlier tick.
        selection = new boolean[items.length];
        showSelection();
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    @Override
    public boolean performClick() {
        // The dialog works on a clone, so Cancel or dismissing the dialog leaves selection as it
        // was; the tick listener keeps the clone in step with the boxes.
        final boolean[] ticks = selection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ticks[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy itself becomes the selection, and the next open clones it
                        // again.
                        selection = ticks;
                        showSelection();
                        if (listener != null) {
                            listener.selectedIndices(getSelectedIndices());
                            listener.selectedStrings(selectedStrings());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // super is not called, so the Spinner's own popup never opens; true reports the click as
        // handled.
        return true;
    }

    private List<String> selectedStrings() {
        List<String> strings = new ArrayList<String>();
        for (int i : getSelectedIndices()) {
            strings.add(items[i]);
        }
        return strings;
    }

    private void showSelection() {
        shownAdapter.clear();
        // With items A, B and C and ticks on 0 and 2, the row reads "A, C"; with nothing ticked it
        // is one empty row.
        shownAdapter.add(TextUtils.join(", ", selectedStrings()));
    }
}
