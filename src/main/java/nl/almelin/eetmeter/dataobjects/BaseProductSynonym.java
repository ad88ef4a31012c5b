/*
 * A named synonym for a base product, identified by its entity ID.
 */
package nl.almelin.eetmeter.dataobjects;

public class BaseProductSynonym extends Entity
{
	public String name;
}
