/*
 * Carries a checksum string for the exercises.
 */
package nl.almelin.eetmeter.dataobjects;

public class ExercisesChecksum extends DataObject
{
	public String checksum;
}
