/*
 * Adds the entity ID that caches and lookups use as the key.
 */
package nl.almelin.eetmeter.dataobjects;

public class Entity extends DataObject
{
	public String entityId;
}
