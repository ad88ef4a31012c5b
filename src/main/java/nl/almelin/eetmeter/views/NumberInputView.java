/*
 * Labelled numeric entry field. Tapping the caption focuses the edit text and asks for the soft
 * keyboard, and values are read and written as Double.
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

import nl.almelin.eetmeter.R;

public class NumberInputView extends RelativeLayout {

	private Context mContext = null;
	private TextView mTextView = null;
	private EditText mEditText = null;

	public NumberInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);

		// Get caption from NumberInputView properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// The caption comes from index 2 of the Options styleable; errors are ignored and the
			// finally block recycles the TypedArray.
			mTextView.setText(parameters.getString(2));
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	private void Initialize(Context context) {
		// mContext is kept for the input method service lookup in the caption's click handler.
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.numberinputview, this, true);
		mTextView = view.findViewById(R.id.numberinputview_textview);
		mEditText = view.findViewById(R.id.numberinputview_editview);

		mTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEditText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT requests the keyboard without forcing it, so the system may
				// decline.
				mgr.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public Double getValue() {
		try {
			// Empty or unparseable input reads as 0.0, so "no value" and zero cannot be told
			// apart; a comma decimal separator is read as a point.
			return Double.parseDouble(mEditText.getText().toString().replace(',', '.'));
		} catch (Exception ignored) {
			return 0.0;
		}
	}

	public void setValue(Double value) {
		// Double.toString writes 3.0 as "3.0" and 1.0E7 in exponent form; getValue parses both
		// back.
		mEditText.setText(value.toString());
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resourceId) {
		mTextView.setText(resourceId);
	}
}
