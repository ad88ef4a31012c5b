/*
 * Custom layout that shows a label and a time, and opens a 24-hour TimePickerDialog when either is
 * tapped. The chosen time is stored as one count of minutes since midnight. setTotalMinutes stores
 * that count and updates the shown text, and getHours and getMinutes split it to seed the dialog.
 */
package nl.almelin.eetmeter.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import nl.almelin.eetmeter.R;

/**
 * Displays a label and a time which, when pressed, opens a native Android
 * TimePickerDialog window.
 *
 */
public class TimePickerView extends LinearLayout {
	private Context mContext;
	private TextView mTextView;
	private TextView mTimeView;

	/**
	 * Starts at 0, but the time text keeps its layout value until setTotalMinutes is called.
	 */
	private Integer mTotalMinutes = 0;


	/**
	 * The view contains a label and the selected time.
	 */
	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// Inflate the view from xml
		LayoutInflater inflater = LayoutInflater.from(context);

		// Add all the layout elements
		View v = inflater.inflate(R.layout.datepickerview, this, true);

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens at the stored time, or 0:00 when it is null; true selects the
				// 24-hour view.
				TimePickerDialog d = new TimePickerDialog(getContext(), mTimeSetListener, getHours(), getMinutes(), true);
				d.show();
			}
		};

		//Setup labels
		mTextView = (TextView) v.findViewById(R.id.datepickerview_textview);
		mTextView.setOnClickListener(onClickListener);
		mTimeView = (TextView) v.findViewById(R.id.datepickerview_dateview);
		mTimeView.setOnClickListener(onClickListener);

		//Read the label text from the styled attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			mTextView.setText(a.getString(2));
		} catch (Exception e) {}
		finally {
			// Recycling in finally returns the TypedArray even if reading or setting the label
			// throws.
			a.recycle();
		}
	}

	public String getShortTimeString() {
		if (mTotalMinutes == null) {
			return null;
		} else {
			// For example, 125 minutes gives "2:05"; the hour is not wrapped, so 1500 gives
			// "25:00".
			return String.format("%d:%02d", mTotalMinutes/60, mTotalMinutes%60);
		}
	}


    public Integer getTotalMinutes() {
		return mTotalMinutes;
	}


	public void setTotalMinutes(Integer totalMinutes) {
		this.mTotalMinutes = totalMinutes;
		String formattedDate = getShortTimeString();
		mTimeView.setText(formattedDate);
	}


	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// For example, picking 14:30 stores 870 minutes and shows "14:30".
			setTotalMinutes(hourOfDay * 60 + minute);
		}
	};


	public int getHours() {
		if (mTotalMinutes == null) {
			return 0;
		} else {
			return mTotalMinutes / 60;
		}
	}


	public int getMinutes() {
		if (mTotalMinutes == null) {
			return 0;
		} else {
			return mTotalMinutes % 60;
		}
	}
}
