/*
 * One recipe ingredient, giving its synonym id, name, unit, and a nullable amount.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * RecipeIngredient
 */
public class RecipeIngredient {

    public String baseProductSynonymId;

    public String name;

    public String productUnitId;

    public String unitName;

    public Double amount;
}
