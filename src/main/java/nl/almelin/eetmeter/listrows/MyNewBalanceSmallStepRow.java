package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStep;
import nl.almelin.eetmeter.mynewbalance.MyNewBalanceSmallStepActivity;

/**
 * Checkable small step row; toggling mutates the shared item, and items is the full list used to
 * cap active steps at three.
 */
public class MyNewBalanceSmallStepRow extends BaseTableRow {
    private final MyNewBalanceConfigurationStep item;
    private final MyNewBalanceConfigurationStep originalItem;
    private final boolean isEditable;

    private final ArrayList<MyNewBalanceConfigurationStep> items;

    public MyNewBalanceSmallStepRow(MyNewBalanceConfigurationStep item, boolean isEditable, ArrayList<MyNewBalanceConfigurationStep> items) {
        this.isEditable = isEditable;
        this.item = item;
        this.items = items;

        // Snapshot taken before numberOfWeeks is reset, so originalItem keeps the starting isHabit
        // for restoring on uncheck.
        this.originalItem = item.clone();

        // Inactive steps are treated as having no weeks so no duration is shown for them.
        if (!item.isActive) {
            item.numberOfWeeks = 0;
        }
    }

    @Override
    public boolean isEditable() {
        return this.isEditable;
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_mynewbalance_configurationstep, null);
        ImageView image = view.findViewById(R.id.imageCompleted);
        TextView title = view.findViewById(R.id.textTitle);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView durationCircle = view.findViewById(R.id.durationCircle);
        TextView duration = view.findViewById(R.id.duration);
        ImageView imageCompanions = view.findViewById(R.id.imageCompanions);
        TextView textCompanions = view.findViewById(R.id.textCompanions);
        LinearLayout layout = view.findViewById(R.id.layout);

        // We begin by hiding away a lot of these components
        checkBox.setVisibility(View.GONE);
        durationCircle.setVisibility(View.GONE);
        duration.setVisibility(View.GONE);
        imageCompanions.setVisibility(View.GONE);
        textCompanions.setVisibility(View.GONE);

        // We listen to checkChanges
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ignores the callback fired by setChecked with the current state, which also covers
            // the revert below.
            if (item.isActive == isChecked) return;

            //When this is active and this too many were checked, we cancel the change
            if (isChecked && getItemsCheckedCount() >= 3) {
                Toast.makeText(activity, R.string.myNewBalance_SmallStepMaxSteps, Toast.LENGTH_LONG).show();
                // Reverting retriggers the listener, which returns early because isActive is
                // already false.
                buttonView.setChecked(false);
                return;
            }

            // An active step with weeks that gets unchecked opens the small step screen
            if (isEditable && item.isActive && item.numberOfWeeks >= 1) {
                Intent intent = MyNewBalanceSmallStepActivity.getIntent(buttonView.getContext(), item);
                buttonView.getContext().startActivity(intent);
            }

            //When it's no issue set the checked boolean
            item.isActive = isChecked;

            // Activating a habit step clears its habit mark; deactivating restores it when the
            // step started as a habit.
            if (item.isActive && item.isHabit) {
                item.isHabit = false;
            } else if (!item.isActive && originalItem.isHabit) {
                item.isHabit = true;
            }

        });

        // The completed images only needs to show when it's completed
        if (item.isHabit) image.setVisibility(View.VISIBLE);

        // && binds first: highlighted if a habit, or if active in the read-only overview.
        if (item.isHabit || item.isActive && !isEditable) {
            // If it's the overview set a background color to mark all the selected steps
            int color = activity.getColor(R.color.SmallStepsCellBackground);
            layout.setBackgroundColor(color);
        }

        // Set some displayable fields
        title.setText(item.title);
        // Set after the listener is attached; the listener returns early because the state already
        // matches.
        checkBox.setChecked(item.isActive);

        // Only when it's editable we show the checkbox
        if (isEditable()) checkBox.setVisibility(View.VISIBLE);

        // A number of weeks for this step, must show
        if (item.numberOfWeeks > 0) {
            durationCircle.setText(String.format("%d", item.numberOfWeeks));
            durationCircle.setVisibility(View.VISIBLE);

            // Set the singular or plural as duration text dependent on the number of weeks
            if (item.numberOfWeeks == 1) {
                duration.setText(R.string.week);
            } else {
                duration.setText(R.string.weeks);
            }

            duration.setVisibility(View.VISIBLE);
        }

        // Companions are only shown when the row is not editable
        if (!isEditable && item.numberOfCompanions > 0) {
            imageCompanions.setVisibility(View.VISIBLE);
            textCompanions.setVisibility(View.VISIBLE);

            String text = String.format(activity.getString(R.string.myNewBalance_SmallStepNumberOfCompanions), item.numberOfCompanions);
            textCompanions.setText(text);
        }

        return view;
    }

    private int getItemsCheckedCount() {
        int count = 0;

        for (MyNewBalanceConfigurationStep newBalanceConfigurationStep : items) {
            if (newBalanceConfigurationStep.isActive) {
                count += 1;
            }
        }

        return count;
    }
}
