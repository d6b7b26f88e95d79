package com.meltador.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date-of-birth picker. It opens on today, allows no later day, and hands the picked day to the
 * host activity, which implements DateListener, as yyyy-MM-dd.
 */
public class DatePickerFragmentForDOB extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateListener {
        void returnDate(String date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((DateListener) getActivity()).returnDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
