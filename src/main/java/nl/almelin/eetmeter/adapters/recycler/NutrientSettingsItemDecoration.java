/*
 * Spaces the nutrient settings list by the adapter's view type: label rows get the full margin on
 * all sides, checkbox rows get full side margins, and adjacent checkbox rows share halved vertical
 * gaps.
 */
package nl.almelin.eetmeter.adapters.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.eetmeter.R;

public class NutrientSettingsItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int margin = parent.getResources().getDimensionPixelSize(R.dimen.margin);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int viewType = adapter.getItemViewType(position);

        if (viewType == NutrientsSettingsAdapter.VIEW_TYPE_NUTRIENT_SETTINGS_ITEM) {
            // -1 marks "no neighbour", so the first and last rows never match viewType and keep
            // the full margin there; with margin 16px, two neighbouring checkbox rows get 8px
            // each, a 16px gap in total.
            int previousViewType = position == 0 ? -1 : adapter.getItemViewType(position - 1);
            int nextViewType = position == adapter.getItemCount() - 1 ? -1 : adapter.getItemViewType(position + 1);

            outRect.set(margin,
                    previousViewType == viewType ? margin / 2 : margin,
                    margin,
                    nextViewType == viewType ? margin / 2 : margin);
        } else if (viewType == NutrientsSettingsAdapter.VIEW_TYPE_LABEL)
            outRect.set(margin, margin, margin, margin);
    }
}
