/*
 * Wraps a product and inflates a sortable list item showing its name and an optional red square
 * marker. createView reads the name and custom flag from the IProduct on each call. Since
 * isEditable always returns true, the delete control follows the edit mode.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.IProduct;

public class ProductRow extends BaseTableRow {
    public IProduct product;
    public Boolean alwaysHideOwnProductMarker;

    public ProductRow(IProduct product, Boolean alwaysHideOwnProductMarker) {
        this.product = product;
        this.alwaysHideOwnProductMarker = alwaysHideOwnProductMarker;
    }

    public boolean isEditable() {
        return true;
    }


    public View createView(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_sortableproduct, null);
        TextView textView = view.findViewById(R.id.listitem_sortableproduct_text);

        textView.setText(this.product.getProductName());

        ImageView imageView = view.findViewById(R.id.listitem_sortableproduct_red_square_dot);
        // The marker is visible only when the product is custom and alwaysHideOwnProductMarker is
        // true; every other combination hides it.
        if (this.product.isCustom() && this.alwaysHideOwnProductMarker) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (this.isEditable()) {
            view.findViewById(R.id.delete).setVisibility(this.isInEditMode() ? View.VISIBLE : View.GONE);
        }

        return view;
    }
}
