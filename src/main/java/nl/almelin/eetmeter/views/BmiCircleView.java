/*
 * Draws a filled circle whose colour follows the latest BMI measurement, with that measurement's
 * BMI value in bold in the middle. Each onDraw fetches the last measurement from the application's
 * data store, maps its colour code to a fill and a text colour, paints the stored background, then
 * the circle and, when a measurement exists, the formatted value. The text size comes from a
 * styled attribute read in the constructor and is scaled by screen density when drawing.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.DecimalFormat;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dao.BmiMeasurement;

public class BmiCircleView extends View {

    /**
     * Starts at 0 and is only changed by setBackGroundColor; onDraw paints it over the whole
     * canvas before the circle.
     */
    private int mBackgroundColor;
    private Paint mPaint;
    private DisplayMetrics mDisplayMetrics;
    private float mTextSize;
    private Context mContext;
    private final DecimalFormat mDecimalFormat;

    public BmiCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pattern "#.#" gives at most one decimal and drops a trailing zero: 23.0 prints as "23",
        // 22.46 as "22.5".
        mDecimalFormat = new DecimalFormat("#.#");
        mPaint = new Paint();
        mTextSize = 12;
        mContext = context;
        Resources resources = context.getResources();
        mDisplayMetrics = resources.getDisplayMetrics();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Options);
        try {
            // Reads the integer attribute at index 2 of R.styleable.Options, defaulting to 12; any
            // exception keeps the 12 set above, and the finally block recycles the array in both
            // cases.
            setTextSize(attributes.getInt(2, 12));
        } catch (Exception exception) {

        } finally {
            attributes.recycle();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Keeps its own copy of the colour so onDraw can repaint it, besides handing it to View.
     */
    public void setBackGroundColor(int color) {
        super.setBackgroundColor(color);
        this.mBackgroundColor = color;
    }

    public float textSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // Fetched on every draw, so a new measurement shows only once the view is redrawn.
        BmiMeasurement measurement =
                MyApplication.getApplication().getDataStore().lastBmiMeasurement();

        int color;
        // A missing measurement or missing colour code becomes -1, which the switch sends to the
        // grey default.
        if (measurement == null || measurement.getColor() == null) {
            color = -1;
        } else {
            color = measurement.getColor();
        }
        int textColor;

        // Codes 0, 1 and 2 pick the BmiOk, BmiWarning and BmiError fills; the error and default
        // cases use ButtonText instead of Text for the value.
        switch (color) {
            case 0:
                mPaint.setColor(this.mContext.getResources().getColor(R.color.BmiOk));
                textColor = this.mContext.getResources().getColor(R.color.Text);
                break;
            case 1:
                mPaint.setColor(this.mContext.getResources().getColor(R.color.BmiWarning));
                textColor = this.mContext.getResources().getColor(R.color.Text);
                break;
            case 2:
                mPaint.setColor(this.mContext.getResources().getColor(R.color.BmiError));
                textColor = this.mContext.getResources().getColor(R.color.ButtonText);
                break;
            default:
                mPaint.setColor(this.mContext.getResources().getColor(R.color.Grey));
                textColor = this.mContext.getResources().getColor(R.color.ButtonText);
                break;
        }

        // Width is raised to at least 32 px and the circle is centred at (radius, radius), so
        // width 200 gives a circle of radius 100 centred at (100, 100), filling the view only when
        // its height is at least its width.
        int width = Math.max(getWidth(), 32);
        int radius = width / 2;
        canvas.drawColor(mBackgroundColor);
        canvas.drawCircle(radius, radius, radius, mPaint);
        // The value is drawn whenever a measurement exists, even when its colour code was null.
        if (measurement != null) {
            mPaint.setColor(textColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Scales the configured size by density, so 12 on a density 2.0 screen gives 24 px.
            mPaint.setTextSize(mTextSize * mDisplayMetrics.density);
            // Ascent is negative and descent positive, so subtracting their mean centres the text
            // vertically; ascent -22 and descent 6 give a mean of -8 and a baseline at radius + 8.
            canvas.drawText(mDecimalFormat.format(measurement.getBmi()),
                    radius,
                    (int) (radius - ((mPaint.descent() + mPaint.ascent()) / 2)),
                    mPaint);
        }
    }
}
