/*
 * Inflates the general text list item and puts the stored text into it, like the diary text row
 * but using the listitem_text layout.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class TextRow extends BaseTableRow {
    public String text;

    public TextRow(String text) {
        this.text = text;
    }


    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_text, null);
        TextView textViewText = view.findViewById(R.id.textlistitem_text);

        textViewText.setText(this.text);

        return view;
    }
}
