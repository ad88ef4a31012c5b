/*
 * Inflates the period footer list item and shows a single preformatted total string in it. Nothing
 * else is configured, so the row carries no edit controls of its own.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyDiaryPeriodFooterRow extends BaseTableRow {
    public String total;

    public MyDiaryPeriodFooterRow(String total) {
        this.total = total;
    }

    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mydiary_periodfooter, null);
        TextView textViewTotal = view.findViewById(R.id.listitem_period_total);

        textViewTotal.setText(this.total);

        return view;
    }
}
