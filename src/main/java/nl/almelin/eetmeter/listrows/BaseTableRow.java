/*
 * Abstract base for list rows: each subclass builds its own view in createView, and onViewCreated
 * then paints the row's container with the row's background color. When no color was set, it falls
 * back to the default list-cell color. Edit mode can only be switched on for rows whose isEditable
 * returns true.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import nl.almelin.eetmeter.R;

abstract public class BaseTableRow {
    /**
     * Zero means unset; onViewCreated replaces it with the default list-cell color resource and
     * stores that value back here.
     */
    public int backgroundColorId = 0;
    public String caption;

    private boolean isInEditMode = false;

    public abstract View createView(Activity activity);

    public boolean isEditable() {
        return false;
    }

    public void setEditMode(boolean value) {
        if (!isEditable())
            return;

        isInEditMode = value;
    }

    public boolean isInEditMode() {
        return isEditable() && isInEditMode;
    }

    public void onViewCreated(Activity activity, View view) {
        try {
            if (backgroundColorId == 0) backgroundColorId = R.color.ListCellBackground;

            // Layouts without this container id give null and keep their own background; any
            // exception, such as a bad color id, is only logged.
            LinearLayout itemContainer = (LinearLayout)view.findViewById(R.id.listitem_container);
            if (itemContainer != null) itemContainer.setBackgroundColor(activity.getResources().getColor(backgroundColorId));
        }
        catch (Exception ex) {
            Log.e("ContentValues", "onViewCreated: " + ex.getMessage());
        }
    }
}
