/*
 * Builds the summary row at the top of the BMI screen: a colored circle with the BMI value inside,
 * followed by the advice label and description. The measurement's color code picks both the circle
 * fill and a contrasting text color. A null measurement or null code gives a grey circle and empty
 * texts. The circle is drawn into a bitmap sized from the screen density, and every color is read
 * through the Context given at construction rather than the activity passed to createView.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;

public class BmiTopRow extends BaseTableRow {
    private BmiMeasurement mBmiMeasurement;
    private Context mContext;

    public BmiTopRow() {
    }

    public BmiTopRow(BmiMeasurement bmiMeasurement, Context context) {
        this.mBmiMeasurement = bmiMeasurement;
        this.mContext = context;
    }

    @Override
    public View createView(Activity activity) {
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        int icon;

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_bmitop, null);

        LinearLayout bmiTopContainer = view.findViewById(R.id.bmitop_container);
        ImageView bmiCircle = view.findViewById(R.id.bmitop_circle);
        TextView bmiTopCircleText = view.findViewById(R.id.bmitop_circletext);
        TextView bmiTopLabel = view.findViewById(R.id.bmitop_label);
        TextView bmiTopDescription = view.findViewById(R.id.bmitop_description);

        bmiTopContainer.setBackgroundColor(mContext.getResources().getColor(R.color.ListCellBackground));

        int textColor;
        // A missing measurement or color code maps to -1, which falls through to the default grey
        // branch of the switch.
        icon = (mBmiMeasurement != null && mBmiMeasurement.getColor() != null)
                ? mBmiMeasurement.getColor()
                : -1;

        // 0 = ok, 1 = warning, 2 = error, anything else = unknown
        switch (icon) {
            case 1:
                circlePaint.setColor(mContext.getResources().getColor(R.color.BmiWarning));
                textColor = mContext.getResources().getColor(R.color.Text);
                break;
            case 2:
                circlePaint.setColor(mContext.getResources().getColor(R.color.BmiError));
                textColor = mContext.getResources().getColor(R.color.ButtonText);
                break;
            case 0:
                circlePaint.setColor(mContext.getResources().getColor(R.color.BmiOk));
                textColor = mContext.getResources().getColor(R.color.ButtonText);
                break;
            default:
                circlePaint.setColor(mContext.getResources().getColor(R.color.Grey));
                textColor = mContext.getResources().getColor(R.color.Text);
        }

        // Converts 64 dp to pixels: at density 2.0 the bitmap is 128 pixels square and the circle
        // has radius 64, centred at (64, 64), so it touches all four edges.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int pixels = (int)(scale * 64.0f);
        int radius = pixels / 2;
        // RGB_565 has no alpha channel, so the bitmap is filled with the list-cell background
        // before drawing; otherwise the corners outside the circle would stay black.
        Bitmap bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.ListCellBackground));
        canvas.drawCircle(radius, radius, radius, circlePaint);
        bmiCircle.setImageBitmap(bitmap);

        if (mBmiMeasurement != null) {
            bmiTopCircleText.setText(new DecimalFormat("#.#").format(mBmiMeasurement.getBmi()));
            bmiTopLabel.setText(mBmiMeasurement.getAdvice());
            bmiTopDescription.setText(mBmiMeasurement.getAdviceDescription());
        }
        else {
            bmiTopCircleText.setText("");
            bmiTopLabel.setText("");
            bmiTopDescription.setText("");
        }

        bmiTopCircleText.setTextColor(textColor);

        return view;
    }
}
