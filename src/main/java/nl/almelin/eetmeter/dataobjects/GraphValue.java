/*
 * One graph entry with an image name, a value and a caption, all as strings.
 */
package nl.almelin.eetmeter.dataobjects;

public class GraphValue extends DataObject
{
	public String imageName;
	public String value;
	public String caption;
}
