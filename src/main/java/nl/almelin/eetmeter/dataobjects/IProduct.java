/*
 * The common view of a product that BaseProduct and BrandProduct implement. It covers ID, name,
 * custom flag, units, a brand name that may depend on context, preparation variants and the input
 * tip.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import java.util.List;

public interface IProduct
{
	String getEntityId();

	String getProductName();

	Boolean isCustom();

	List<? extends IProductUnit> getProductUnits();

	String getBrandName(Context context);

	List<Product> getPreparationVariantProducts();

	ConsumptionInputTipType getConsumptionInputTipType();
}
