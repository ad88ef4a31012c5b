/*
 * Inflates a selectable text header list item and shows the caption, which the constructor stores
 * in the caption field inherited from BaseTableRow. Each createView call builds a new view.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class SelectableTextHeaderTableRow extends BaseTableRow {
    public SelectableTextHeaderTableRow(String caption) {
        this.caption = caption;
    }

    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_selectable_text_header, null);
        TextView textView = view.findViewById(R.id.listitem_selectable_text_header_text);
        textView.setText(this.caption);


        return view;
    }
}
