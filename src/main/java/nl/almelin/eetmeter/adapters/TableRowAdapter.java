/*
 * Shows a list of BaseTableRow objects. Each getView builds a new view through the row, ignoring
 * any recycled view, and then hands the activity and that view to the row's onViewCreated.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.listrows.BaseTableRow;

public class TableRowAdapter extends ArrayAdapter<BaseTableRow> {

	private Activity mActivity;
	private List<BaseTableRow> mRows;

	public TableRowAdapter(Activity context, List<BaseTableRow> list) {
		super(context, R.layout.listitem, list);
		mActivity = context;
		mRows = list;
	}
	
	@Override
	public View getView(int position, View elem, ViewGroup parent) {
		BaseTableRow row = mRows.get(position);
		View v = row.createView(mActivity);
		row.onViewCreated(mActivity, v);
		return v;
	}

}
