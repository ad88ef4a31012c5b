/*
 * Inflates the diary text list item and puts the stored text into its single text view, building a
 * new view on every createView call.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyDiaryTextRow extends BaseTableRow {
    public String text;

    public MyDiaryTextRow(String text) {
        this.text = text;
    }


    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mydiary_text, null);
        TextView textViewText = view.findViewById(R.id.textlistitem_text);

        textViewText.setText(this.text);

        return view;
    }
}
