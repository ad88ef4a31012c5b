/*
 * Date field that shows a caption and the chosen date, and opens a spinner-style date dialog when
 * either text is tapped. The dialog starts at the held date and reports back through onDateSet,
 * which builds a Date from the picked year, month and day and passes it to setDate. setDate
 * updates both the stored date and the shown text; until it runs, mDate holds the value from
 * DateUtilities.day() and the date text stays unfilled.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.R;

public class DatePickerView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

	private Context mContext = null;
	private TextView mTextView = null;
	private TextView mDateView = null;
	private Date mDate = null;

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mDate = DateUtilities.day();

		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.datepickerview, this, true);
		mTextView = view.findViewById(R.id.datepickerview_textview);
		mTextView.setOnClickListener(SelectDate_OnClickListener);
		mTextView.setEnabled(isEnabled());
		mDateView = view.findViewById(R.id.datepickerview_dateview);
		mDateView.setOnClickListener(SelectDate_OnClickListener);
		mDateView.setEnabled(isEnabled());

		// Get hint-text from DatePicker properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// The hint comes from index 2 of the Options styleable; errors are ignored and the
			// finally block recycles the TypedArray.
			mTextView.setHint(parameters.getString(2));
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The null checks let this run before the constructor has looked up the child views.
		if (mTextView != null)
			mTextView.setEnabled(enabled);
		if (mDateView != null)
			mDateView.setEnabled(enabled);
	}

	public String getShortDateString() {
		// Uses the context's short date format, unlike the fixed pattern that setDate shows.
		return android.text.format.DateFormat.getDateFormat(mContext).format(mDate);
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
		// Calendar met die datum
		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		// Dag, Maand en Jaar bepalen
		int year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1: month index 2 with day 5 prints as "5-03-"
		// followed by the year.
		int month = cal.get(Calendar.MONTH) + 1;
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		// Tekst invullen
		mDateView.setText(String.format("%d-%02d-%d", dayOfMonth, month, year));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// GregorianCalendar also takes a month counted from 0, the same index that setDate later
		// adds 1 to.
		setDate(new GregorianCalendar(year, month, dayOfMonth).getTime());
	}

	private OnClickListener SelectDate_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			new SpinnerDatePickerDialogBuilder()
					.context(mContext)
					.callback(DatePickerView.this)
					.spinnerTheme(R.style.DatePickerSpinner)
					.defaultDate(DateUtilities.year(mDate), DateUtilities.month(mDate),
							DateUtilities.dayOfMonth(mDate)).build().show();
		}
	};
}
