package com.tsongkha.spinnerdatepicker;

// Small stand-in for the SpinnerDatePicker library's DatePickerDialog, written from this app's
// calls (views/DatePickerView). It has the called members only.

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

/**
 * A dialog holding a spinner DatePicker. OK hands the picked date to the OnDateSetListener;
 * cancel closes the dialog without a call.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /** Receives the picked date */
    public interface OnDateSetListener {
        /** monthOfYear is 0-based, as in Calendar */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallback;

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callback,
                     int year, int monthOfYear, int dayOfMonth) {
        super(context);
        mCallback = callback;

        Context pickerContext = spinnerTheme != 0 ? new ContextThemeWrapper(context, spinnerTheme) : context;
        mDatePicker = new DatePicker(pickerContext);
        mDatePicker.init(year, monthOfYear, dayOfMonth);
        setView(mDatePicker);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mCallback != null) {
            // Clearing the focus commits a value that was typed into a spinner
            mDatePicker.clearFocus();
            mCallback.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }
}
