/*
 * Compound control that inflates a layout holding a caption and a check box and exposes them as
 * one view. Tapping the caption toggles the box, so the whole row acts as the check target.
 * Callers read or set the state and attach a change listener through this class instead of through
 * the inner check box.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class CheckBoxView extends RelativeLayout {

	private Context mContext = null;
	private TextView mTextView = null;
	private CheckBox mCheckbox = null;

	public CheckBoxView(Context context) {
		super(context);
		Initialize(context);
	}

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);

		// Get caption from CheckBoxView properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// The caption comes from index 2 of the Options styleable; any failure is ignored, and
			// the finally block recycles the TypedArray either way.
			mTextView.setText(parameters.getString(2));
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	private void Initialize(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.checkboxview, this, true);
		mTextView = (TextView) view.findViewById(R.id.checkboxview_textview);
		mTextView.setMaxLines(10);
		mCheckbox = (CheckBox) view.findViewById(R.id.checkboxview_checkbox);

		// Toggling through setChecked also fires any listener set with setOnCheckedChangeListener.
		mTextView.setOnClickListener(v -> mCheckbox.setChecked(!mCheckbox.isChecked()));
	}

	public Boolean isChecked() {
		return mCheckbox.isChecked();
	}

	public void setChecked(Boolean value) {
		// A null value unchecks the box.
		mCheckbox.setChecked(value == null ? false : value);
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mCheckbox.setOnCheckedChangeListener(listener);
	}
}
