/*
 * Feeds the exercise diary list with row objects of mixed kinds. Each row creates its own view,
 * and rows that report themselves editable take the adapter's edit-mode flag each time they are
 * bound. Only user exercise rows, exercise diary header rows and selectable text header rows are
 * enabled; every other row kind is disabled and cannot be clicked.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryHeaderRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryUserExerciseRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;

/*
    Since we need to enable/disable certain rows in the list, this adapter has been created
     */
public class MyExercisesDiaryAdapter extends ArrayAdapter<BaseTableRow> {
    private Activity mContext;
    private List<BaseTableRow> mRows;

    /**
     * Applied only while views are built, so toggling it needs a list refresh to take effect.
     */
    private boolean isInEditMode = false;

    public MyExercisesDiaryAdapter(Activity context, List<BaseTableRow> rows) {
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
            row.setEditMode(this.isInEditMode);
        }
        // The passed-in recycled view is discarded, and a new view comes from the row on every
        // call.
        v = row.createView(mContext);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        BaseTableRow row = mRows.get(position);

        // Rows of any other kind, such as plain separators or totals, return false here.
        if (row instanceof MyExercisesDiaryUserExerciseRow)
            return true;
        else if (row instanceof MyExercisesDiaryHeaderRow)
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
