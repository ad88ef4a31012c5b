/*
 * Renders one BMI measurement as a list row showing date, weight, BMI and, when enabled, waist
 * circumference. The measurement and the column flag are fixed at construction. The no-argument
 * constructor leaves the measurement null, so createView and getDateString need a row built with
 * the two-argument constructor.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;

public class BmiMeasurementRow extends BaseTableRow {
    private BmiMeasurement mBmiMeasurement;
    private boolean mShowWaistCircumference;

    public BmiMeasurementRow() {

    }

    public BmiMeasurementRow(BmiMeasurement bmiMeasurement, boolean showWaistCircumference) {
        this.mBmiMeasurement = bmiMeasurement;
        this.mShowWaistCircumference = showWaistCircumference;
    }

    public BmiMeasurement getBmiMeasurement() {
        return mBmiMeasurement;
    }

    public String getDateString() {
        // Converts the measurement's int date through DateUtilities.fromIntDate and formats it as
        // day-month-year using the default locale.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(DateUtilities.fromIntDate(mBmiMeasurement.getDate()));
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_bmimeasurement, null);

        TextView measurementDate = view.findViewById(R.id.bmimeasurement_date);
        TextView weight = view.findViewById(R.id.bmimeasurement_weight);
        TextView bmi = view.findViewById(R.id.bmimeasurement_bmi);
        TextView waistCircumference = view.findViewById(R.id.bmimeasurement_waistCircumference);

        measurementDate.setText(this.getDateString());
        // The #.# pattern shows at most one decimal and drops a trailing zero, so 72.36 becomes
        // 72.4 and 80.0 becomes 80.
        weight.setText(new DecimalFormat("#.#").format(mBmiMeasurement.getWeight()));
        bmi.setText(new DecimalFormat("#.#").format(mBmiMeasurement.getBmi()));

        if (mShowWaistCircumference) {
            // When the column is shown but no waist value exists, the cell is emptied rather than
            // hidden, so it still takes up its column space.
            if (mBmiMeasurement.getWaistCircumference() != null) {
                waistCircumference.setText(new DecimalFormat("#.#").format(mBmiMeasurement.getWaistCircumference()));
            } else {
                waistCircumference.setText("");
            }
        } else {
            waistCircumference.setVisibility(View.GONE);
        }

        return view;
    }
}
