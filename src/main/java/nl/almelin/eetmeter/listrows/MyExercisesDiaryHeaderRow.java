/*
 * Inflates the exercise diary header list item and shows the preformatted total duration string
 * passed to the constructor. createView reads only that one field and builds a new view each time
 * it is called.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyExercisesDiaryHeaderRow extends BaseTableRow {
    public String durationTotal;
    public String nutrientTotal;

    public MyExercisesDiaryHeaderRow(String durationTotal) {
        this.durationTotal = durationTotal;
    }

    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_myexercisesdiary_header, null);
        TextView textViewDuration = view.findViewById(R.id.listitem_myexercisesdiary_header_duration);

        textViewDuration.setText(this.durationTotal);

        return view;
    }
}
