/*
 * Holds one logged exercise as display strings plus a disclaimer type, and inflates it into a list
 * item with name, duration, burned calories and an optional days line. In createView, the
 * disclaimer type sets both the duration text colour and the marker before the name. Because
 * isEditable always returns true, the row also switches between the delete control and the
 * nutrient button according to edit mode.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyExercisesDiaryUserExerciseRow extends BaseTableRow {
    public String exerciseName;
    public String durationInMinutes;
    public String burnedCalories;
    public String userExerciseId;
    /**
     * Only the six-argument constructor sets this; when it stays null, the days text view is
     * hidden.
     */
    public String days;
    /**
     * Handled values are 0 to 4; see createView for what each one selects.
     */
    public Integer disclaimerType;

    public MyExercisesDiaryUserExerciseRow(String exerciseName, String durationInMinutes, String burnedCalories, String userExerciseId, Integer disclaimerType) {
        this.exerciseName = exerciseName;
        this.durationInMinutes = durationInMinutes;
        this.burnedCalories = burnedCalories;
        this.userExerciseId = userExerciseId;
        this.disclaimerType = disclaimerType;
    }

    public MyExercisesDiaryUserExerciseRow(String exerciseName, String durationInMinutes, String burnedCalories, String userExerciseId, Integer disclaimerType, String days) {
        this.exerciseName = exerciseName;
        this.durationInMinutes = durationInMinutes;
        this.burnedCalories = burnedCalories;
        this.userExerciseId = userExerciseId;
        this.days = days;
        this.disclaimerType = disclaimerType;
    }

    @Override
    public boolean isEditable() {
        return true;
    }


    public View createView(Activity activity) {
        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_myexercisesdiary_userexercise, null);
        TextView textViewExerciseName = view.findViewById(R.id.consumptionlistitem_productname);
        TextView textViewDuration = view.findViewById(R.id.consumptionlistitem_amount);
        TextView textViewBurnedCalories = view.findViewById(R.id.consumptionlistitem_total);
        TextView textViewDays = view.findViewById(R.id.consumptionlistitem_days);


        if (this.days != null) {
            textViewDays.setText(this.days);
            textViewDays.setVisibility(View.VISIBLE);
        } else {
            textViewDays.setVisibility(View.GONE);
        }

        // Only types 0 and 4 keep the duration black, and every other type greys it. For example,
        // type 3 gives a grey duration with a blue marker.
        if (this.disclaimerType != 0 && this.disclaimerType != 4) {
            textViewDuration.setTextColor(activity.getResources().getColor(R.color.LessDarkGrey));
        } else {
            textViewDuration.setTextColor(activity.getResources().getColor(R.color.Black));
        }


        textViewExerciseName.setText(this.exerciseName);
        textViewDuration.setText(this.durationInMinutes);
        textViewBurnedCalories.setText(this.burnedCalories);


        // The disclaimer type decides which marker is shown in front of the name
        switch (this.disclaimerType) {
            case 0: // None
                textViewExerciseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1: // red
            case 2: // red
                textViewExerciseName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_square_dot, 0, 0, 0);
                break;
            case 3: // blue square
                textViewExerciseName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.blue_square_dot, 0, 0, 0);
                break;
            // Type 4 shows a heart marker while the duration stays black.
            case 4:
                textViewExerciseName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mynewbalance_health_heart, 0, 0, 0);
                break;

        }

        // Edit mode shows delete and hides the nutrient button, and normal mode does the reverse.
        if (this.isEditable()) {
            view.findViewById(R.id.delete).setVisibility(this.isInEditMode() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.listitem_mydiary_header_nutrientbutton).setVisibility(this.isInEditMode() ? View.GONE : View.VISIBLE);
        }

        return view;
    }
}
