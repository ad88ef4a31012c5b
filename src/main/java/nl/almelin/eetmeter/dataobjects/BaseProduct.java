/*
 * A generic product that groups its preparation-variant Products and its name synonyms. It
 * satisfies IProduct by pooling the units of its products and reporting a localized "general"
 * brand. It is never custom and has no input tip.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.R;

public class BaseProduct extends Entity implements IProduct
{
	public String baseProductName;
	public ArrayList<Product> products;
	public ArrayList<BaseProductSynonym> synonyms;

	public BaseProduct()
	{
		this.products = new ArrayList<>();
		this.synonyms = new ArrayList<>();
	}

	/**
	 * Asks each product in list order and returns the first unit found, or null if no product has
	 * one.
	 */
	public IProductUnit getProductUnit(String productUnitID)
	{
		for (Product product : this.products)
		{
			IProductUnit result = product.getProductUnit(productUnitID);

			if (result != null)
			{
				return result;
			}
		}

		return null;
	}

	/**
	 * Compares IDs with equals on each synonym's entityId, so a synonym with a null entityId
	 * throws.
	 */
	public BaseProductSynonym getSynonymWithId(String entityID)
	{
		for (BaseProductSynonym item : this.synonyms)
		{
			if (item.entityId.equals(entityID))
			{
				return item;
			}
		}

		return null;
	}

	public String getBrandName(Context context)
	{
		return context.getString(R.string.general);
	}

	public String getEntityId()
	{
		return super.entityId;
	}

	public String getProductName()
	{
		return this.baseProductName;
	}

	public Boolean isCustom()
	{
		return false;
	}

	/**
	 * Gathers the units of every product into one new list, skipping products whose unit list is
	 * null.
	 */
	public List<? extends IProductUnit> getProductUnits()
	{
		List<IProductUnit> result = new ArrayList<>();
		for (Product product : this.products)
		{
			List<? extends IProductUnit> productUnits = product.getProductUnits();
			if (productUnits != null)
			{
				result.addAll(productUnits);
			}
		}

		return result;
	}

	/**
	 * Hands back the products list itself, so changes to the result change this object.
	 */
	public List<Product> getPreparationVariantProducts()
	{
		return this.products;
	}

	public ConsumptionInputTipType getConsumptionInputTipType()
	{
		return ConsumptionInputTipType.None;
	}
}
