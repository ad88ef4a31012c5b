/*
 * The common view of a product unit: ID, name, grams per unit (which may be null) and an obsolete
 * flag.
 */
package nl.almelin.eetmeter.dataobjects;

public interface IProductUnit
{
	String getEntityId();
	String getUnitName();
	Double getGramsPerUnitDouble();
	boolean isObsolete();
}
