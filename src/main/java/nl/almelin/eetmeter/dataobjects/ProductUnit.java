/*
 * The unit of a product, exposing productUnitID as its entity id and the grams one unit weighs.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * ProductUnit
 *
 */
public class ProductUnit implements IProductUnit {

    public Product product;

    public String productUnitID;

    public String unitID;

    public String unitName;

    public Double gramsPerUnit;

    public Boolean isObsolete;

    @Override
    public String getEntityId() {
        return productUnitID;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    @Override
    public Double getGramsPerUnitDouble() {
        return gramsPerUnit;
    }

    @Override
    public boolean isObsolete() {
        // A null isObsolete counts as not obsolete, so this never throws on a missing value.
        return isObsolete != null && isObsolete ? true : false;
    }

}
