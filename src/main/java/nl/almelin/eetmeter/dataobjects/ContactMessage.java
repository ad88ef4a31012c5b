/*
 * Fields for a contact message, including the sender's device model and OS version.
 */
package nl.almelin.eetmeter.dataobjects;

public class ContactMessage extends DataObject
{
	public String name;
	public String emailAddress;
	public String subject;
	public String message;
	public String osVersion;
	public String deviceModel;
}
