/*
 * Builds a section header that shows text from a string resource id.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class HeaderTableRow extends BaseTableRow {
    public int headerTextResourceID;

    public HeaderTableRow() {
        this.headerTextResourceID = 0;
    }

    public HeaderTableRow(int headerTextResourceID) {
        this.headerTextResourceID = headerTextResourceID;
    }

    @Override
    public View createView(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_header, null);
        TextView headerTextView = view.findViewById(R.id.header_text);

        // The no-argument constructor leaves the id at 0, which is not a valid resource, so
        // getText throws and the catch leaves the header text as the layout defines it.
        try {
            headerTextView.setText(activity.getResources().getText(headerTextResourceID));
        } catch (Exception ignored) {

        }

        return view;
    }
}
