/*
 * Names seven nutrients, each with a fixed numeric code, and looks up their display names and
 * units from string resources. getName gets its context from MyApplication, so the application
 * object must already exist. getExpression takes its context from the caller. Only energy is given
 * in kcal; every other nutrient is given in grams.
 */
package nl.almelin.eetmeter;

import android.content.Context;

public enum NutrientType {
    
    /**
     * The codes run from 0 to 6 in declaration order, but getValue returns the explicit code, so
     * reordering the constants does not change it.
     */
    Energie(0), Vet(1), VerzadigdVet(2), Koolhydraten(3), Eiwit(4), Vezels(5), Zout(6);
    
    private int value;

    NutrientType(int value) {
        this.value = value;
    }

    public String getName() {
        Context context = MyApplication.getApplication().getApplicationContext();
        switch(this) {
            case Eiwit:
                return context.getString(R.string.nutrienttype_eiwit);
            case Energie:
                return context.getString(R.string.nutrienttype_energie);
            case Koolhydraten:
                return context.getString(R.string.nutrienttype_koolhydraten);
            case VerzadigdVet:
                return context.getString(R.string.nutrienttype_verzadigdvet);
            case Vet:
                return context.getString(R.string.nutrienttype_vet);
            case Vezels:
                return context.getString(R.string.nutrienttype_vezels);
            case Zout:
                return context.getString(R.string.nutrienttype_zout);
        }
        // Reached only if a constant has no case above; all seven constants are covered.
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getExpression(Context context) {
        switch(this) {
            case Energie:
                return context.getString(R.string.kcal);
            default:
                return context.getString(R.string.g);
        }
    }
}
