package com.tsongkha.spinnerdatepicker;

// Small stand-in for the SpinnerDatePicker library's DatePicker, written from this app's calls
// (views/DatePickerView, through DatePickerDialog). It has the called members only.

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Three spinners side by side: day, month (short names) and year. The month is 0-based, as in
 * Calendar.
 */
public class DatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker mDaySpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mYearSpinner;

    DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        mDaySpinner = new NumberPicker(context);
        mDaySpinner.setMinValue(1);
        mDaySpinner.setMaxValue(31);

        mMonthSpinner = new NumberPicker(context);
        mMonthSpinner.setMinValue(0);
        mMonthSpinner.setMaxValue(11);
        mMonthSpinner.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12));

        mYearSpinner = new NumberPicker(context);
        mYearSpinner.setMinValue(MIN_YEAR);
        mYearSpinner.setMaxValue(MAX_YEAR);
        mYearSpinner.setWrapSelectorWheel(false);

        //The number of days depends on month and year
        NumberPicker.OnValueChangeListener monthOrYearChanged = (picker, oldVal, newVal) -> updateDaySpinner();
        mMonthSpinner.setOnValueChangedListener(monthOrYearChanged);
        mYearSpinner.setOnValueChangedListener(monthOrYearChanged);

        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(mDaySpinner, params);
        addView(mMonthSpinner, new LayoutParams(params));
        addView(mYearSpinner, new LayoutParams(params));
    }

    /** Shows the given date; monthOfYear is 0-based */
    void init(int year, int monthOfYear, int dayOfMonth) {
        mYearSpinner.setValue(year);
        mMonthSpinner.setValue(monthOfYear);
        updateDaySpinner();
        mDaySpinner.setValue(dayOfMonth);
    }

    public int getYear() {
        return mYearSpinner.getValue();
    }

    /** The month, 0-based */
    public int getMonth() {
        return mMonthSpinner.getValue();
    }

    public int getDayOfMonth() {
        return mDaySpinner.getValue();
    }

    private void updateDaySpinner() {
        Calendar calendar = new GregorianCalendar(getYear(), getMonth(), 1);
        // setMaxValue lowers the current day when the month is shorter
        mDaySpinner.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
