/*
 * Header row that inflates a layout with one text view and lets its caption be set from XML
 * attributes or in code.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class HeaderView extends LinearLayout {

	private final Context _context;
	private final TextView _textView;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.header, this, true);
		_textView = view.findViewById(R.id.header_text);

		// Get caption from HeaderView properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// The caption is read from index 2 of the Options styleable; a missing attribute gives
			// null, failures are ignored, and the finally block recycles the TypedArray.
			_textView.setText(parameters.getString(2));
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	public CharSequence getText() {
		return _textView.getText();
	}

	public void setText(int resourceId) {
		_textView.setText(resourceId);
	}

	public void setText(CharSequence text) {
		_textView.setText(text);
	}
}
