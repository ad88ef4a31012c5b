/*
 * Extends CombinedProductItem with display names and nutrient values for one item of a combined
 * product. Each accessor marked @Override reads and writes a field declared in this class rather
 * than any state in CombinedProductItem. Amount, product unit, own product unit, brand product and
 * synonym IDs therefore live here as well. The names and nutrient fields have plain accessors that
 * exist only in this class.
 */
package nl.almelin.eetmeter.dataobjects;

import nl.almelin.eetmeter.dao.CombinedProductItem;

public class CombinedProductItemWithValues extends CombinedProductItem
{
	/**
	 * This ID field has no accessor in this class.
	 */
	private String combinedProductItemID;
	private String brandProductID;
	private String productName;
	private String brandName;
	private String baseProductSynonymID;
	/**
	 * The amount is stored as given, and nothing here scales the nutrient values by it.
	 */
	private Double amount;
	private String productUnitID;
	private String ownProductUnitID;
	private String unitName;
	private String preparationMethodName;
	/**
	 * energie through zout are nullable Doubles copied in and out unchanged, with no totals or
	 * conversions.
	 */
	private Double energie;
	private Double vet;
	private Double verzadigdVet;
	private Double koolhydraten;
	private Double eiwit;
	private Double vezels;
	private Double zout;

	/**
	 * Because this override uses the local field, a value set through the superclass type is still
	 * read back here.
	 */
	@Override
	public Double getAmount()
	{
		return amount;
	}

	@Override
	public void setAmount(Double amount)
	{
		this.amount = amount;
	}

	@Override
	public String getBaseProductSynonymID()
	{
		return baseProductSynonymID;
	}

	@Override
	public void setBaseProductSynonymID(String baseProductSynonymID)
	{
		this.baseProductSynonymID = baseProductSynonymID;
	}

	/**
	 * Not an override: brandName, productName, unitName and preparationMethodName are known only
	 * to this subclass.
	 */
	public String getBrandName()
	{
		return brandName;
	}

	public void setBrandName(String brandName)
	{
		this.brandName = brandName;
	}

	@Override
	public String getBrandProductID()
	{
		return brandProductID;
	}

	@Override
	public void setBrandProductID(String brandProductID)
	{
		this.brandProductID = brandProductID;
	}

	public Double getEiwit()
	{
		return eiwit;
	}

	public void setEiwit(Double eiwit)
	{
		this.eiwit = eiwit;
	}

	public Double getEnergie()
	{
		return energie;
	}

	public void setEnergie(Double energie)
	{
		this.energie = energie;
	}

	public Double getKoolhydraten()
	{
		return koolhydraten;
	}

	public void setKoolhydraten(Double koolhydraten)
	{
		this.koolhydraten = koolhydraten;
	}

	/**
	 * Both ownProductUnitID and productUnitID are kept, and no rule here makes them exclusive.
	 */
	@Override
	public String getOwnProductUnitID()
	{
		return ownProductUnitID;
	}

	@Override
	public void setOwnProductUnitID(String ownProductUnitID)
	{
		this.ownProductUnitID = ownProductUnitID;
	}

	public String getPreparationMethodName()
	{
		return preparationMethodName;
	}

	public void setPreparationMethodName(String preparationMethodName)
	{
		this.preparationMethodName = preparationMethodName;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	@Override
	public String getProductUnitID()
	{
		return productUnitID;
	}

	@Override
	public void setProductUnitID(String productUnitID)
	{
		this.productUnitID = productUnitID;
	}

	public String getUnitName()
	{
		return unitName;
	}

	public void setUnitName(String unitName)
	{
		this.unitName = unitName;
	}

	public Double getVerzadigdVet()
	{
		return verzadigdVet;
	}

	public void setVerzadigdVet(Double verzadigdVet)
	{
		this.verzadigdVet = verzadigdVet;
	}

	public Double getVet()
	{
		return vet;
	}

	public void setVet(Double vet)
	{
		this.vet = vet;
	}

	public Double getVezels()
	{
		return vezels;
	}

	public void setVezels(Double vezels)
	{
		this.vezels = vezels;
	}

	public Double getZout()
	{
		return zout;
	}

	public void setZout(Double zout)
	{
		this.zout = zout;
	}
}
