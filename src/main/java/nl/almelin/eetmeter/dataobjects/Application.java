/*
 * Data holder for an application's name, ID and enabled flag.
 */
package nl.almelin.eetmeter.dataobjects;

public class Application extends DataObject
{
	public String applicationName;
	public String applicationID;
	public boolean enabled;
}
