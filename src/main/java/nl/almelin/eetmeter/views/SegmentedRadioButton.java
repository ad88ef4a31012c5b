/*
 * Radio button drawn as one segment of a horizontal segmented control. The constructors fix the
 * height at 32 dp and set a bold typeface. onDraw then paints the whole button itself without
 * calling super: it fills a gradient chosen by the checked state, centres the caption, and strokes
 * a border whose rounded corners depend on the button type. onSizeChanged records the horizontal
 * centre used for the caption.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RadioButton;

import nl.almelin.eetmeter.R;

public class SegmentedRadioButton extends RadioButton {
	public static enum SegmentedRadioButtonType {First, Middle, Last};

	private Context mContext;
	/**
	 * Height in dp; setDefaults multiplies it by the display density, so at density 2.0 it becomes
	 * 64 px.
	 */
	private final int HEIGHT = 32;
	private final Paint mTextPaint = new Paint();
	private float mX;
	private SegmentedRadioButtonType mButtonType = SegmentedRadioButtonType.Middle;

	public SegmentedRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setDefaults();
	}

	public SegmentedRadioButtonType getButtonType() {
		return mButtonType;
	}

	public void setButtonType(SegmentedRadioButtonType buttonType) {
		mButtonType = buttonType;
	}

	public SegmentedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDefaults();
	}

	public SegmentedRadioButton(Context context) {
		super(context);
		mContext = context;
		setDefaults();
	}

	private void setDefaults() {
		// Convert dp to pixels
		float scale = mContext.getResources().getDisplayMetrics().density;
		setHeight((int) (scale * HEIGHT));
		setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));
	}

	/** This will do all the drawing that you see in the view */
	@Override
	public void onDraw(Canvas canvas) {
		// The button caption
		final String mText = this.getText().toString();

		// Paint used for the caption
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.DEFAULT);
		// The caption is drawn only with this paint, 2 px larger than the text size, since the
		// inherited text drawing is skipped.
		mTextPaint.setTextSize(getTextSize() + 2);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		// Width of "X", used as an approximation of the text height
		float mWHeight = mTextPaint.measureText("X");

		float corner1 = 0.0f;
		float corner2 = 0.0f;
		switch (mButtonType) {
			case First:
				corner1 = 12.0f;
				break;
			case Last:
				corner2 = 12.0f;
				break;
		}

		// Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners, so corner1 rounds the left side and corner2 the right. First gets 12 px corners
		// on the left, Last on the right, and Middle stays square.
		float[] borderRadii = new float[] { corner1, corner1, corner2, corner2, corner2, corner2, corner1, corner1 };
		GradientDrawable shape;
		if (isChecked()) {
			shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {getResources().getColor(R.color.radiobutton_gradient_top), getResources().getColor(R.color.radiobutton_gradient_bottom)});
			mTextPaint.setColor(getResources().getColor(R.color.text_selected));
		} else {
			shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {getResources().getColor(R.color.radiobutton_inactive_gradient_top), getResources().getColor(R.color.radiobutton_inactive_gradient_bottom)});
			mTextPaint.setColor(getResources().getColor(R.color.radiobutton_inactive_text));
		}
		shape.setBounds(0, 0, this.getWidth(), getHeight());
		shape.setCornerRadii(borderRadii);
		shape.draw(canvas);
		// Half the view height plus half the width of "X" puts the baseline near the middle; with
		// height 64 and an X 20 px wide, it lands at 42.
		float textY = getHeight()/2 + mWHeight/2.0f;
		canvas.drawText(mText, mX, textY, mTextPaint);

		Paint borderPaint = new Paint();
		borderPaint.setStrokeWidth(1);
		borderPaint.setDither(true);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(getResources().getColor(R.color.radiobutton_border));
		borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
		switch (mButtonType) {
			case Middle:
				// Middle draws a plain rectangle ending one pixel above the bottom, keeping the
				// bottom stroke within the view.
				canvas.drawRect(new Rect(0, 0, this.getWidth(), getHeight() - 1), borderPaint);
				break;
			case First:
				new Rect(0, 0, this.getWidth() + 12, getHeight() - 1);
				RoundRectShape rr = new RoundRectShape(borderRadii, null, null);
				rr.resize(this.getWidth(), getHeight() - 1);
				rr.draw(canvas, borderPaint);
				break;
			case Last:
				new Rect(0 - 12, 0, this.getWidth() + 12, getHeight() - 1);
				rr = new RoundRectShape(borderRadii, null, null);
				// Last also shrinks the width by one pixel, keeping its right-hand stroke within
				// the view.
				rr.resize(this.getWidth() - 1, getHeight() - 1);
				rr.draw(canvas, borderPaint);
				break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mX = w * 0.5f; // remember the horizontal center of the view
	}
}
