/*
 * A recipe that satisfies IProduct so it can appear where products do. Its name serves as the
 * product name, and it offers no units, no preparation variants and no input tip.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipe
 */
public class Recipe extends Entity implements IProduct {

    public String name;

    public Integer energy;

    public List<RecipeIngredient> ingredients = new ArrayList<RecipeIngredient>();

    @Override
    public String getBrandName(Context context) {
        // This returns an empty string, where Product returns null for the same call.
        return "";
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getProductName() {
        return name;
    }

    @Override
    public Boolean isCustom() {
        return false;
    }

    @Override
    public List<? extends IProductUnit> getProductUnits() {
        // A fresh empty list is returned on each call, so adding to it changes nothing in the
        // recipe.
        return new ArrayList<IProductUnit>();
    }

    @Override
    public List<Product> getPreparationVariantProducts() {
        return new ArrayList<Product>();
    }

    @Override
    public ConsumptionInputTipType getConsumptionInputTipType() {
        return ConsumptionInputTipType.None;
    }

}
