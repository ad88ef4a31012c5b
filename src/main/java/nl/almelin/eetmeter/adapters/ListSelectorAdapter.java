/*
 * Renders selectable list entries as text rows. Each row's view is tagged with the entry's key,
 * and a marker is visible only on the selected entry.
 */
package nl.almelin.eetmeter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.views.ListSelectorItem;

public class ListSelectorAdapter extends ArrayAdapter<ListSelectorItem> {
    private List<ListSelectorItem> mItems;
    private Activity mActivity;

    public ListSelectorAdapter(Activity context, List<ListSelectorItem> items) {
        super(context, R.layout.listitem, items);
        this.mActivity = context;
        this.mItems = items;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        ListSelectorItem item = mItems.get(i);

        if (v == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // Inflates only when no recycled view is given; every field is set again below, so a
            // reused view never keeps an earlier entry's text, tag or marker.
            v = inflater.inflate(R.layout.selector_item_checkmark, null);
        }

        TextView tv = (TextView)v.findViewById(R.id.listselector_item_textview);
        tv.setText(item.text);
        v.setTag(item.key);
        View vArrow = v.findViewById(R.id.listselector_item_arrow);
        // INVISIBLE rather than GONE keeps the marker's space, so the text lines up whether or not
        // the entry is selected.
        vArrow.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        return v;
    }
}
