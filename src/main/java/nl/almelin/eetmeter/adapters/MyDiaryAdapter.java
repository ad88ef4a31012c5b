/*
 * Feeds the food diary list with row objects of mixed kinds. Each row builds its own view, and
 * editable rows receive the adapter's edit-mode flag at bind time. Only consumption rows, diary
 * header rows and selectable text header rows are enabled; every other row kind is disabled and so
 * not clickable.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;

public class MyDiaryAdapter extends ArrayAdapter<BaseTableRow> {
    private Activity mContext;
    private List<BaseTableRow> mRows;

    /**
     * Edit mode is read only when a view is built, so the list must be redrawn after setEditMode
     * for rows to change.
     */
    private boolean isInEditMode = false;

    public MyDiaryAdapter(Activity context, List<BaseTableRow> rows) {
        super(context, R.layout.listitem_mydiary_consumption, rows);
        this.mContext = context;
        this.mRows = rows;
    }

    public List<BaseTableRow> getRows() {
        return mRows;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        BaseTableRow row = mRows.get(i);
        if (row.isEditable()) {
            // Non-editable rows never receive the flag, so they look the same in both modes.
            row.setEditMode(this.isInEditMode);
        }

        // The recycled view is ignored and each call builds a fresh view from the row.
        v = row.createView(mContext);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        BaseTableRow row = mRows.get(position);

        // Order of the checks does not matter, since each enabled kind returns true and anything
        // else falls through to false.
        if (row instanceof MyDiaryConsumptionRow)
            return true;
        else if (row instanceof MyDiaryHeaderRow)
            return true;
        else if (row instanceof SelectableTextHeaderTableRow)
            return true;
        else
            return false;
    }

    public void setEditMode(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
    }
    public boolean isInEditMode() {
        return isInEditMode;
    }
}
