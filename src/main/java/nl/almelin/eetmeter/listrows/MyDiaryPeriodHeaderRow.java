/*
 * Inflates a period header that shows the period name and, for one kind of name, a second
 * description line. The period number is stored but not used by createView.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyDiaryPeriodHeaderRow extends BaseTableRow {
    public Integer period;
    public String periodName;

    public MyDiaryPeriodHeaderRow(Integer period, String periodName) {
        this.period = period;
        this.periodName = periodName;
    }


    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mydiary_periodheader, null);
        TextView textViewPeriodName = view.findViewById(R.id.listitem_period_name);
        TextView textViewPeriodDescription = view.findViewById(R.id.listitem_period_description);

        textViewPeriodDescription.setVisibility(View.GONE);
        String periodName = this.periodName;
        String description = "";
        // A name beginning with "Tussendoor na" is split at the space after its first word:
        // "Tussendoor na X" shows "Tussendoor" as the name and "na X" as the description. Any
        // other name leaves the description hidden and empty.
        if (periodName.startsWith("Tussendoor na")) {
            description = periodName.substring(11);
            periodName = periodName.substring(0, 10);
            textViewPeriodDescription.setVisibility(View.VISIBLE);
        }
        textViewPeriodName.setText(periodName);
        textViewPeriodDescription.setText(description);

        return view;
    }
}
