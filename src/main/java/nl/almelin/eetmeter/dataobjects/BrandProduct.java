/*
 * A branded product identified by EAN and brand name, which takes its units and preparation
 * variants from the linked Product. When that link gives no units, it supplies one gram unit so
 * callers always get a non-empty list.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BrandProduct extends ProductBase implements IProduct
{
	public String ean;
	public String brandName;
	public String productId;
	public Product product;
	public Boolean nutritionalValuesBasedOnPreparedProduct;

	/**
	 * Needs product to be non-null, or this throws a NullPointerException.
	 */
	public IProductUnit getProductUnit(String productUnitID)
	{
		return product.getProductUnit(productUnitID);
	}

	public String getBrandName(Context context)
	{
		return this.brandName;
	}

	public String getEntityId()
	{
		return super.entityId;
	}

	public String getProductName()
	{
		return super.productName;
	}

	public Boolean isCustom()
	{
		return false;
	}

	@Override
	public List<? extends IProductUnit> getProductUnits()
	{
		// Builds the fallback when product is null or has no units: a single unit named "gram"
		// with 1.0 grams per unit and "?" as both IDs.
		List<? extends IProductUnit> result = this.product == null ? null : this.product.productUnits;
		if (result == null || (result.isEmpty()))
		{
			ProductUnit defaultUnit = new ProductUnit();
			defaultUnit.productUnitID = "?";
			defaultUnit.unitID = "?";
			defaultUnit.unitName = "gram";
			defaultUnit.gramsPerUnit = 1.0;
			List<IProductUnit> defaultUnits = new ArrayList<>();
			defaultUnits.add(defaultUnit);
			result = defaultUnits;
		}

		return result;
	}

	/**
	 * Collects each variant's product into a new list, which is empty when product or its variants
	 * are null.
	 */
	public List<Product> getPreparationVariantProducts()
	{
		List<Product> result = new ArrayList<>();
		if (this.product != null && this.product.preparationVariants != null)
		{
			for (PreparationVariant variant : this.product.preparationVariants)
			{
				result.add(variant.product);
			}
		}

		return result;
	}

	/**
	 * Returns the consumptionInputTipType field inherited from ProductBase.
	 */
	public ConsumptionInputTipType getConsumptionInputTipType()
	{
		return consumptionInputTipType;
	}
}
