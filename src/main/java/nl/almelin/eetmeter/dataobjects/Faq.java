/*
 * Carries the FAQ as an HTML string.
 */
package nl.almelin.eetmeter.dataobjects;

public class Faq extends DataObject
{
	public String html;
}
