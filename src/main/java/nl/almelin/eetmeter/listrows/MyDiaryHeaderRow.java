/*
 * Inflates the diary header list item and fills its two text views with a nutrient name and that
 * nutrient's total, both passed in already formatted as strings. The row overrides no edit
 * behaviour, so any edit handling comes from BaseTableRow.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyDiaryHeaderRow extends BaseTableRow {
    public String nutrientName;
    public String nutrientTotal;

    public MyDiaryHeaderRow(String nutrientName, String nutrientTotal) {
        this.nutrientName = nutrientName;
        this.nutrientTotal = nutrientTotal;
    }

    public View createView(Activity activity) {
        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mydiary_header, null);
        TextView textViewNutrientName = view.findViewById(R.id.listitem_mydiary_header_nutrient);
        TextView textViewNutrientTotal = view.findViewById(R.id.listitem_mydiary_header_nutrientTotal);

        textViewNutrientName.setText(this.nutrientName);
        textViewNutrientTotal.setText(this.nutrientTotal);

        return view;
    }
}
