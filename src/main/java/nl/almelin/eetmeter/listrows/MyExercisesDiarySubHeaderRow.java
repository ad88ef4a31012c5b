/*
 * Inflates the static exercise diary sub-header layout. The row holds no data, so every call
 * returns an identical fresh view.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;

import nl.almelin.eetmeter.R;

public class MyExercisesDiarySubHeaderRow extends BaseTableRow {
    public View createView(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.listitem_myexercisesdiary_subheader, null);
    }
}
