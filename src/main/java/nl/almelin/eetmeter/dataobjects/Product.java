/*
 * A catalogue product that implements IProduct over the nutrient fields of ProductBase and adds
 * units and preparation variants. getProductUnits makes the unit list non-empty by installing a
 * single gram unit. getProductUnit resolves a unit id first against the product's own units, then
 * against each variant product's units, and finally falls back to a unit named gram. The brand
 * name is always null and isCustom is always false.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Product
 */
public class Product extends ProductBase implements IProduct {

    public String baseProductID;

    public String baseProductName;

    public Boolean isObsolete;

    public String preparationMethodID;

    public String preparationMethodName;

    public List<IProductUnit> productUnits = new ArrayList<>();

    public List<PreparationVariant> preparationVariants = new ArrayList<>();

    public Double preparedToRawCorrectionFactor;

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public Boolean isCustom() {
        return false;
    }

    @Override
    public List<? extends IProductUnit> getProductUnits() {
        // This replaces the field itself, so once it has run, later direct reads of productUnits,
        // including those in getProductUnit, see the gram unit with id "?" and 1.0 grams per unit.
        if (productUnits == null || productUnits.isEmpty()) {
            // Fall back to a single free gram unit
            ProductUnit productUnit = new ProductUnit();
            productUnit.productUnitID = "?";
            productUnit.unitID = "?";
            productUnit.unitName = "gram";
            productUnit.gramsPerUnit = 1.0;
            productUnits = new ArrayList<>();
            productUnits.add(productUnit);
        }
        return productUnits;
    }

    @Override
    public String getBrandName(Context context) {
        return null;
    }

    @Override
    public List<Product> getPreparationVariantProducts() {
        List<Product> list = new ArrayList<>();
        if (preparationVariants != null) {
            for (PreparationVariant pv: preparationVariants) {
                list.add(pv.product);
            }
        }
        return list;
    }

    /**
     * Example: an id found neither in the product's own units nor in any variant's units returns
     * the product's own unit named gram, or null when there is none. Matching uses
     * TextUtils.equals, so a null id matches a unit whose id is null.
     */
    public IProductUnit getProductUnit(String productUnitId) {
        for(IProductUnit productUnit :productUnits) {
            if (TextUtils.equals(productUnit.getEntityId(), productUnitId)) {
                return productUnit;
            }
        }
        for (PreparationVariant pv :preparationVariants) {
            for(IProductUnit productUnit :pv.product.productUnits) {
                if (TextUtils.equals(productUnit.getEntityId(), productUnitId)) {
                    return productUnit;
                }
            }
        }

        // Return default
        for(IProductUnit productUnit :productUnits) {
            if (TextUtils.equals(productUnit.getUnitName(), "gram")) {
                return productUnit;
            }
        }

        return null;
    }

    @Override
    public ConsumptionInputTipType getConsumptionInputTipType() {
        return consumptionInputTipType;
    }

}
