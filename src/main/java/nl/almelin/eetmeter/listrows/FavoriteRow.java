/*
 * Shows one favorite in the search-list item layout: the product name as the title, a heart icon,
 * and a description line that depends on the kind of favorite.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.Favorite;

public class FavoriteRow extends BaseTableRow {
    public Favorite favorite;

    public FavoriteRow(Favorite favorite) {
        this.favorite = favorite;
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.listselector_search_item, null);

        TextView title = view.findViewById(R.id.listselector_item_title);
        title.setText(favorite.productName);

        TextView description = view.findViewById(R.id.listselector_item_description);
        String description_text = "";

        // Order matters: an own product unit wins over a combined product, and only favorites with
        // neither show the brand name; the first two cases use fixed labels.
        if (favorite.ownProductUnitID != null)
            description_text = "Eigen product";
        else if (favorite.combinedProductID != null)
            description_text = "Eigen gerecht";
        else
            description_text = favorite.brandName;

        // A null or empty brand leaves the description view untouched, so it keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(description_text)) {
            description.setText(description_text);
            description.setVisibility(View.VISIBLE);
        }

        ImageView image = view.findViewById(R.id.listselector_item_image);
        image.setImageResource(R.drawable.ic_heart_mini);
        image.setVisibility(View.VISIBLE);

        return view;
    }
}
