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

/**
 * Shows the rows of the My dish screen. Only the product rows and the nutrient header can be
 * clicked; the name and portion rows hold edit fields.
 */
public class MyDishAdapter extends ArrayAdapter<BaseTableRow> {
    /**
     * The rows are read by position from the same list that is given to super, so the count and
     * the rows stay in step.
     */
    private Activity mContext;
    private List<BaseTableRow> mRows;

    public MyDishAdapter(Activity context, List<BaseTableRow> rows) {
        // The layout given to super is never inflated, because getView lets every row build its
        // own view.
        super(context, R.layout.listitem_mydiary_consumption, rows);
        this.mContext = context;
        this.mRows = rows;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        BaseTableRow row = mRows.get(i);

        // The convert view is ignored. The edit rows return their cached view, so typed text
        // survives a redraw.
        v = row.createView(mContext);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        BaseTableRow row = mRows.get(position);

        // Product rows open the edit screen and the header opens the nutrient choice. All other
        // rows are disabled.
        if (row instanceof MyDiaryConsumptionRow)
            return true;
        else if (row instanceof MyDiaryHeaderRow)
            return true;
        else
            return false;
    }
}
