/*
 * Shows a list of BaseTableRow objects, each of which builds its own view. The adapter keeps an
 * edit-mode flag and passes it to editable rows each time they are drawn. Only product and
 * favorite rows can be selected; every other row type is disabled.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FavoriteRow;
import nl.almelin.eetmeter.listrows.ProductRow;

public class SortableProductAdapter extends ArrayAdapter<BaseTableRow> {

	private Activity mContext;
	private List<BaseTableRow> mRows;
	private boolean isInEditMode = false;

	public SortableProductAdapter(Activity context, List<BaseTableRow> list) {
		super(context, R.layout.listitem_sortableproduct, list);
		mContext = context;
		mRows = list;
	}
	
	@Override
	public View getView(int position, View elem, ViewGroup parent) {
		// The recycled view is ignored, so every call builds a new view; the edit mode is set
		// first so that view reflects it.
		BaseTableRow row = mRows.get(position);
		if (row.isEditable()) {
			row.setEditMode(isInEditMode);
		}
		return row.createView(mContext);
	}

    @Override
    public boolean isEnabled(int position) {
        BaseTableRow row = mRows.get(position);

        // The position is only enabled in 2 cases: if it's a product and if it's a favorite
        return (ProductRow.class.isInstance(row) || FavoriteRow.class.isInstance(row));
    }

	/**
	 * Affects only views built afterwards, so the list must be redrawn for a change to show.
	 */
	public void setEditMode(boolean editMode) {
		isInEditMode = editMode;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}
}
