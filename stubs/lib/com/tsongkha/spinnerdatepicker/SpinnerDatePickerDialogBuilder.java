package com.tsongkha.spinnerdatepicker;

// Small stand-in for the SpinnerDatePicker library's SpinnerDatePickerDialogBuilder, written from
// this app's calls (views/DatePickerView). It has the called members only.

import android.content.Context;

import java.util.Calendar;

/**
 * Builds a DatePickerDialog. Without defaultDate the dialog shows today.
 */
public class SpinnerDatePickerDialogBuilder {

    private Context mContext = null;
    private DatePickerDialog.OnDateSetListener mCallback = null;
    private int mSpinnerTheme = 0;
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;

    public SpinnerDatePickerDialogBuilder() {
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonthOfYear = today.get(Calendar.MONTH);
        mDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
    }

    public SpinnerDatePickerDialogBuilder context(Context context) {
        mContext = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        mCallback = callback;
        return this;
    }

    /** Theme (style resource) for the spinners */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int spinnerTheme) {
        mSpinnerTheme = spinnerTheme;
        return this;
    }

    /** The date shown first; monthOfYear is 0-based */
    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
        return this;
    }

    public DatePickerDialog build() {
        return new DatePickerDialog(mContext, mSpinnerTheme, mCallback, mYear, mMonthOfYear, mDayOfMonth);
    }
}
