/*
 * Text tile that, when dotVisible is set, draws a small dot under its text in the text color that
 * setTextColor copies into the paint.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalendarTileView extends TextView {
	private Paint mPaint = new Paint();
	public Boolean dotVisible = false;

	public CalendarTileView(Context context) {
		super(context);
	}

	public CalendarTileView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalendarTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		mPaint.setColor(color);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dotVisible) {
			// Radius 4 px, centred horizontally, with its centre 8 px above the bottom edge.
			canvas.drawCircle(getWidth() / 2, getHeight() - 8, 4, mPaint);
		}
	}
}
