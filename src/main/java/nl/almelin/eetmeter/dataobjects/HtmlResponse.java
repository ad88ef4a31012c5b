/*
 * Wraps an HTML string returned as a response.
 */
package nl.almelin.eetmeter.dataobjects;

public class HtmlResponse extends DataObject
{
	public String html;
}
