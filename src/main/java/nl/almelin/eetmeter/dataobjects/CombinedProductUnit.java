/*
 * A fixed IProductUnit for combined products, with a constant entity ID and the unit name
 * "portie". It reports no grams per unit (null), so callers must handle a null weight, and it is
 * never obsolete.
 */
package nl.almelin.eetmeter.dataobjects;

public class CombinedProductUnit implements IProductUnit
{
	public String getEntityId()
	{
		return "00000000-0000-0000-0000-000000000000";
	}

	public String getUnitName()
	{
		return "portie";
	}

	public Double getGramsPerUnitDouble()
	{
		return null;
	}

	public boolean isObsolete()
	{
		return false;
	}
}
