package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

/**
 * A title bar especially for EetMeter.
 * 
 */
public class TitleBarView extends LinearLayout {
	private Context mContext;
	private TextView mTextView;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;

	public ImageButton getLeftButton()
	{
		return mLeftButton;
	}

	public ImageButton getRightButton()
	{
		return mRightButton;
	}


	/**
	 * The title bar contains a label and a left and right button.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// Inflate the title bar from xml
		LayoutInflater inflater = LayoutInflater.from(context);

		// Add all the layout elements
		View v = inflater.inflate(R.layout.titlebar, this, true);

		//Setup labels
		mTextView = (TextView) v.findViewById(R.id.titlebar_label);
		// The buttons are exposed through getters so screens can attach their own click handlers.
		mLeftButton = (ImageButton) v.findViewById(R.id.titlebar_left_button);
		mRightButton = (ImageButton) v.findViewById(R.id.titlebar_right_button);

		//Read the label text from the styled attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			// Index 2 of the Options styleable is read as the title; any failure leaves the title
			// blank instead of failing inflation.
			mTextView.setText(a.getString(2));
		} catch (Exception e) {}
		finally {
			// The typed array is recycled whether or not reading the title throws.
			a.recycle();
		}
	}

	public int getRightButtonVisibility() {
		return mRightButton.getVisibility();
	}
	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and passes it straight
	 * to the button.
	 */
	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}
	public int getLeftButtonVisibility() {
		return mLeftButton.getVisibility();
	}
	public void setLeftButtonVisibility(int visibility) {
		mLeftButton.setVisibility(visibility);
	}
	public CharSequence getText() {
		return mTextView.getText();
	}
	public void setText(int strID) {
		mTextView.setText(strID);
	}
	public void setText(CharSequence text) {
		mTextView.setText(text);
	}
}
