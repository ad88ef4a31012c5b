/*
 * Inflates the exercise diary sub-footer and shows two preformatted totals, duration and calories,
 * each in its own text view.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyExercisesDiarySubFooterRow extends BaseTableRow {
    public String totalCalories;
    public String totalDuration;

    /**
     * Arguments come duration first, then calories, which is the reverse of the field order above;
     * swapping them at a call site would show each total in the other's place.
     */
    public MyExercisesDiarySubFooterRow(String totalDuration, String totalCalories) {
        this.totalDuration = totalDuration;
        this.totalCalories = totalCalories;
    }


    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_myexercisesdiary_subfooter, null);
        TextView textViewDuration = view.findViewById(R.id.listitem_total_duration);
        textViewDuration.setText(totalDuration);

        TextView textViewCalories = view.findViewById(R.id.listitem_total_calories);
        textViewCalories.setText(totalCalories);

        return view;
    }
}
