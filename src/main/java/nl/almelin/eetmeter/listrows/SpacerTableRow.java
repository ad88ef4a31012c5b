/*
 * Inflates a spacer list item and paints both its background view and its container with one
 * colour. The constructor stores a colour resource id in the inherited backgroundColorId, which
 * createView resolves through the activity's resources.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import nl.almelin.eetmeter.R;

public class SpacerTableRow extends BaseTableRow {
    public SpacerTableRow(int backgroundColorId) {
        this.backgroundColorId = backgroundColorId;
    }

    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listitem_spacer, null);
        int color = activity.getResources().getColor(backgroundColorId);

        view.findViewById(R.id.listitem_spacer_background).setBackgroundColor(color);

        LinearLayout container = view.findViewById(R.id.listitem_spacer_container);
        container.setBackgroundColor(color);

        return view;
    }
}
