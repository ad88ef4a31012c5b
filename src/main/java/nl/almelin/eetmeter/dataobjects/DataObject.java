/*
 * Common base for the data objects, holding one public key that starts as null.
 */
package nl.almelin.eetmeter.dataobjects;

public class DataObject
{
	public String key = null;
}
