/*
 * Reports whether deleting the object with this ID succeeded.
 */
package nl.almelin.eetmeter.dataobjects;

public class DeletedObject extends DataObject
{
	public String objectID = null;
	public Boolean success = false;

	public DeletedObject(String objectID, Boolean success)
	{
		this.objectID = objectID;
		this.success = success;
	}
}
