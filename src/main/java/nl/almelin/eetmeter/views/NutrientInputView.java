/*
 * Input row for one nutrient amount, with a caption, an edit field and a unit label; tapping the
 * caption or the unit focuses the field and shows the keyboard. XML attributes supply the caption,
 * the unit, and a required flag that turns the caption red and adds a trailing asterisk. setValue
 * writes numbers in the default locale without grouping, and getValue reads them back, accepting a
 * comma as the decimal separator.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import nl.almelin.eetmeter.R;

public class NutrientInputView extends RelativeLayout {

	private Context mContext = null;
	private TextView mCaptionTextView = null;
	private TextView mUnitTextView = null;
	private EditText mEditText = null;
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			mEditText.requestFocus();
			InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	public NutrientInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);

		// Get caption and unit from NutrientInputView properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// Index 1 of the Options styleable is the required flag, index 0 the caption and index
			// 4 the unit; an exception skips the remaining steps and is ignored.
			if (parameters.getBoolean(1, false)) {
				mCaptionTextView.setTextColor(context.getResources().getColor(R.color.Red));
				mCaptionTextView.setText(parameters.getString(0) + " *");
			} else {
				mCaptionTextView.setText(parameters.getString(0));
			}
			mUnitTextView.setText(parameters.getString(4));
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	private void Initialize(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.nutrientinputview, this, true);
		mCaptionTextView = view.findViewById(R.id.nutrient_caption);
		mEditText = view.findViewById(R.id.nutrient_value);
		mUnitTextView = view.findViewById(R.id.nutrient_unit);

		mCaptionTextView.setOnClickListener(mOnClickListener);
		mUnitTextView.setOnClickListener(mOnClickListener);
	}

	public Number getValue() {
		try {
			// Empty text yields null, so an unset amount differs from zero; text that does not
			// parse yields 0.0.
			if (mEditText.getText().length() == 0)
				return null;
			else 
				return Double.parseDouble(mEditText.getText().toString().replace(',', '.'));
		} catch (Exception ignored) {
			return 0.0;
		}
	}

	public void setValue(Number value) {
		if (value == null || Double.isNaN(value.doubleValue())) {
			mEditText.setText("");			
		} else {
			NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
			format.setMaximumFractionDigits(3);
			String formattedText = format.format(value);
			// Grouping separators are stripped so that getValue can parse the text; the backslash
			// escapes the separator for the regex, since a point would otherwise match any
			// character. With a point for grouping and a comma for decimals, 1234.5678 formats as
			// "1.234,568", becomes "1234,568" and reads back as 1234.568.
			formattedText = formattedText.replaceAll("\\" + new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator(), "");
			mEditText.setText(formattedText);
		}
	}

	public CharSequence getCaption() {
		return mCaptionTextView.getText();
	}

	public void setCaption(CharSequence text) {
		mCaptionTextView.setText(text);
	}

	public void setCaption(int resourceId) {
		mCaptionTextView.setText(resourceId);
	}

	public CharSequence getUnit() {
		return mUnitTextView.getText();
	}

	public void setUnit(CharSequence text) {
		mUnitTextView.setText(text);
	}

	public void setUnit(int resourceId) {
		mUnitTextView.setText(resourceId);
	}
}
