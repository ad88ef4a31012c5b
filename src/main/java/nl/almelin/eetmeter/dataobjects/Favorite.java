/*
 * A saved favorite consumption. It holds either a brand product or synonym reference, or a
 * combined product ID, together with the amount, unit IDs and display names.
 */
package nl.almelin.eetmeter.dataobjects;

public class Favorite extends Entity
{
	public String brandProductID;
	public String productName;
	public String unitName;
	public String brandName;
	public String preparationMethodName;
	public String baseProductSynonymID;
	public Double amount;
	public String productUnitID;
	public String ownProductUnitID;
	public String combinedProductID;
}
