/*
 * Builds the column header for the BMI measurement list and hides the waist circumference column
 * when the flag is off, matching BmiMeasurementRow views built with the same flag.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class BmiMeasurementHeaderRow extends BaseTableRow {
    private boolean showWaistCircumference;
    public boolean getShowWaistCircumference() { return showWaistCircumference; }
    public void setShowWaistCircumference(boolean showWaistCircumference) { this.showWaistCircumference = showWaistCircumference; }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_bmimeasurementheader, null);

        // The flag defaults to false, so the column is hidden unless it is set first.
        if (!showWaistCircumference) {
            TextView waistCircumference = view.findViewById(R.id.waistCircumference);
            waistCircumference.setVisibility(View.GONE);
        }

        return view;
    }
}
