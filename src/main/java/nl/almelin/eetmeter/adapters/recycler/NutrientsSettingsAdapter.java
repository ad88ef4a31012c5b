/*
 * Feeds a RecyclerView with a fixed header at position 0, a fixed description label at position 1,
 * and one checkbox row per nutrient settings item from position 2 on. getItemViewType decides the
 * type purely by position, getItem maps that type to either a string resource id or a list
 * element, and bind hands it to the matching holder. The check-change listener is passed into each
 * checkbox holder when it is created.
 */
package nl.almelin.eetmeter.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;

public class NutrientsSettingsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched by NutrientSettingsItemDecoration.
     */
    public static final int VIEW_TYPE_LIST_HEADER = 0;
    public static final int VIEW_TYPE_LABEL = 1;
    public static final int VIEW_TYPE_NUTRIENT_SETTINGS_ITEM = 2;

    /**
     * Shared by reference: holders write isSet back into these same objects when toggled.
     */
    private List<NutrientsSettingsItem> mNutrientsSettingsItems;

    private NutrientsSettingsItemViewHolder.OnNutrientsSettingsItemSetChanged mOnNutrientsSettingsItemSetChanged;

    public void setOnNutrientsSettingsItemSetChanged(NutrientsSettingsItemViewHolder.OnNutrientsSettingsItemSetChanged onNutrientsSettingsItemSetChanged) {
        mOnNutrientsSettingsItemSetChanged = onNutrientsSettingsItemSetChanged;
    }

    public void setNutrientsSettingsItems(List<NutrientsSettingsItem> nutrientsSettingsItems) {
        mNutrientsSettingsItems = nutrientsSettingsItems;
    }

    public List<NutrientsSettingsItem> getNutrientsSettingsItems() {
        return mNutrientsSettingsItems;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LIST_HEADER:
                return new ListHeaderViewHolder(parent);
            case VIEW_TYPE_LABEL:
                return new LabelViewHolder(parent);
            // Any unknown view type is built as a checkbox row.
            default:
            case VIEW_TYPE_NUTRIENT_SETTINGS_ITEM:
                NutrientsSettingsItemViewHolder holder = new NutrientsSettingsItemViewHolder(parent);
                // The listener is copied into the holder only here, so it must be set before the
                // holders are created for them to see it.
                holder.setOnNutrientsSettingsItemSetChanged(mOnNutrientsSettingsItemSetChanged);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private Object getItem(int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LABEL:
                return R.string.nutrients_settings_description;
            case VIEW_TYPE_LIST_HEADER:
                return R.string.HeaderMyNutritionalValues;
            default:
            case VIEW_TYPE_NUTRIENT_SETTINGS_ITEM:
                // Skips the two fixed rows, e.g. position 2 reads element 0.
                return mNutrientsSettingsItems.get(position - 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            default:
                return VIEW_TYPE_NUTRIENT_SETTINGS_ITEM;
            case 0:
                return VIEW_TYPE_LIST_HEADER;
            case 1:
                return VIEW_TYPE_LABEL;
        }
    }

    @Override
    public int getItemCount() {
        // Adds the header and label rows, so a null or empty list still shows two rows.
        return (mNutrientsSettingsItems == null ? 0 : mNutrientsSettingsItems.size()) + 2;
    }
}
