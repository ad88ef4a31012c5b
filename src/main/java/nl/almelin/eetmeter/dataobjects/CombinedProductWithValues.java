/*
 * Holds a combined product's ID, name, portion count and its item list with values. It does not
 * implement IProduct, though it offers similar getters.
 */
package nl.almelin.eetmeter.dataobjects;

import android.content.Context;

import java.util.ArrayList;

public class CombinedProductWithValues
{
	private String combinedProductID;
	private String productName;
	private int numberOfPortions;

	/**
	 * Starts as an empty list, but the setter can replace it with any list, null included.
	 */
	private ArrayList<CombinedProductItemWithValues> _combinedProductItems;

	public CombinedProductWithValues()
	{
		_combinedProductItems = new ArrayList<>();
	}

	/**
	 * Always gives an empty brand name, whatever the context.
	 */
	public String getBrandName(Context context)
	{
		return "";
	}

	public String getCombinedProductID()
	{
		return combinedProductID;
	}

	public void setCombinedProductID(String combinedProductID)
	{
		this.combinedProductID = combinedProductID;
	}

	/**
	 * Hands out the stored list itself, so callers that add items change this object.
	 */
	public ArrayList<CombinedProductItemWithValues> getCombinedProductItems()
	{
		return _combinedProductItems;
	}

	public void setCombinedProductItems(ArrayList<CombinedProductItemWithValues> combinedProductItems)
	{
		_combinedProductItems = combinedProductItems;
	}

	/**
	 * The entity ID is just the combined product ID.
	 */
	public String getEntityId()
	{
		return this.combinedProductID;
	}

	/**
	 * Clamps to at least 1 on read, so a stored 0 or -2 reads as 1 while 4 stays 4, which keeps
	 * per-portion division from using zero. The setter stores the raw value.
	 */
	public int getNumberOfPortions()
	{
		return Math.max(numberOfPortions, 1);
	}

	public void setNumberOfPortions(int numberOfPortions)
	{
		this.numberOfPortions = numberOfPortions;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}
}
