/*
 * Shows one nutrient setting as a checkbox whose text is a localized title looked up from the
 * item's key, falling back to the raw key. bind stores the item and sets the checked state without
 * triggering the listener. A user toggle then writes the new state into the stored item and
 * reports it through the optional callback.
 */
package nl.almelin.eetmeter.adapters.recycler;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;
import nl.almelin.eetmeter.views.CheckBoxView;

public class NutrientsSettingsItemViewHolder extends BaseViewHolder<NutrientsSettingsItem> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Receives the bound item, already updated, and its new checked state.
     */
    public interface OnNutrientsSettingsItemSetChanged {
        void onNutrientsSettingsItemSetChanged(NutrientsSettingsItem item, boolean isSet);
    }

    private CheckBoxView mCheckBoxView;
    private NutrientsSettingsItem mItem;
    private OnNutrientsSettingsItemSetChanged mOnNutrientsSettingsItemSetChanged;

    public NutrientsSettingsItemViewHolder(ViewGroup parent) {
        // The row view is a CheckBoxView built in code rather than inflated from a layout.
        super(new CheckBoxView(parent.getContext()));
        mCheckBoxView = (CheckBoxView) itemView;
    }

    public void setOnNutrientsSettingsItemSetChanged(OnNutrientsSettingsItemSetChanged onNutrientsSettingsItemSetChanged) {
        mOnNutrientsSettingsItemSetChanged = onNutrientsSettingsItemSetChanged;
    }

    @Override
    public void bind(NutrientsSettingsItem item) {
        this.mItem = item;

        int titleResId = getTitleResIdForKey(item.key);
        // -1 means the key has no known translation, so the key itself is shown.
        if (titleResId == -1)
            mCheckBoxView.setText(item.key);
        else
            mCheckBoxView.setText(titleResId);

        // The listener is removed around setChecked so that restoring a recycled view's state does
        // not report a change or write into the item.
        mCheckBoxView.setOnCheckedChangeListener(null);
        mCheckBoxView.setChecked(item.isSet);
        mCheckBoxView.setOnCheckedChangeListener(this);
    }

    /**
     * Maps the fixed set of keys to string resource ids; matching is exact and case-sensitive, any
     * other key yields -1, and a null key would throw in the string switch.
     */
    private int getTitleResIdForKey(String key) {

        switch (key) {
            case "Alcohol":
                return R.string.alcohol;
            case "Calcium":
                return R.string.calcium;
            case "Eiwit":
                return R.string.protein;
            case "Energie":
                return R.string.energy;
            case "Foliumzuur":
                return R.string.folicAcid;
            case "Fosfor":
                return R.string.fosfor;
            case "IJzer":
                return R.string.iron;
            case "Jodium":
                return R.string.iodine;
            case "Kalium":
                return R.string.potassium;
            case "Koolhydraten":
                return R.string.carbohydrates;
            case "Magnesium":
                return R.string.magnesium;
            case "Natrium":
                return R.string.sodium;
            case "Nicotinezuur":
                return R.string.nicotinicAcid;
            case "Selenium":
                return R.string.selenium;
            case "Suikers":
                return R.string.sugars;
            case "Vet":
                return R.string.fat;
            case "VerzadigdVet":
                return R.string.saturatedFat;
            case "VitamineA":
                return R.string.vitaminA;
            case "VitamineB1":
                return R.string.vitaminB1;
            case "VitamineB12":
                return R.string.vitaminB12;
            case "VitamineB2":
                return R.string.vitaminB2;
            case "VitamineB6":
                return R.string.vitaminB6;
            case "VitamineC":
                return R.string.vitaminC;
            case "VitamineD":
                return R.string.vitaminD;
            case "VitamineE":
                return R.string.vitaminE;
            case "Vezels":
                return R.string.fibers;
            case "Water":
                return R.string.water;
            case "Zink":
                return R.string.zinc;
            case "Zout":
                return R.string.salt;
        }

        return -1;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mutates the bound item in place, so the adapter's list reflects the toggle even when no
        // callback is set.
        mItem.isSet = isChecked;
        if (mOnNutrientsSettingsItemSetChanged != null)
            mOnNutrientsSettingsItemSetChanged.onNutrientsSettingsItemSetChanged(mItem, isChecked);
    }
}
