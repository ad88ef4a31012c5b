/*
 * Holds the text of one diary consumption and inflates it into a list item showing product name,
 * description, amount and total. createView fills the four text views and puts a red dot before
 * the name for custom products, clearing the drawable otherwise. Because isEditable always returns
 * true, it then shows either the delete control or the nutrient button, depending on the edit mode
 * inherited from BaseTableRow.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import nl.almelin.eetmeter.R;

public class MyDiaryConsumptionRow extends BaseTableRow {
    public String productName;
    public String description;
    public String amount;
    public String total;
    /**
     * Stored with the row but never read by createView, so it stays available to whoever handles
     * the row.
     */
    public String consumptionId;
    public Boolean isCustom;

    public MyDiaryConsumptionRow(String productName, String description, String amount, String total, String consumptionId, Boolean isCustom) {
        this.productName = productName;
        this.description = description;
        this.amount = amount;
        this.total = total;
        this.consumptionId = consumptionId;
        this.isCustom = isCustom;
    }

    @Override
    public boolean isEditable() {
        return true;
    }


    public View createView(Activity activity) {

        View view;
        view = activity.getLayoutInflater().inflate(R.layout.listitem_mydiary_consumption, null);
        TextView textViewProductName = view.findViewById(R.id.consumptionlistitem_productname);
        TextView textViewDescription = view.findViewById(R.id.consumptionlistitem_description);
        TextView textViewAmount = view.findViewById(R.id.consumptionlistitem_amount);
        TextView textViewTotal = view.findViewById(R.id.consumptionlistitem_total);


        textViewProductName.setText(this.productName);
        textViewDescription.setText(this.description);
        textViewAmount.setText(this.amount);
        textViewTotal.setText(this.total);

        // Custom products are marked with a red dot
        if (this.isCustom) {
            textViewProductName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_square_dot, 0, 0, 0);
        } else {
            textViewProductName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (this.isEditable()) {
            // The delete control and the nutrient button are exclusive: edit mode shows only
            // delete, normal mode only the nutrient button.
            view.findViewById(R.id.delete).setVisibility(this.isInEditMode() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.listitem_mydiary_header_nutrientbutton).setVisibility(this.isInEditMode() ? View.GONE : View.VISIBLE);
        }

        return view;
    }
}
