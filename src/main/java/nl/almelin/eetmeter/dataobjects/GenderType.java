/*
 * The two gender values an Account can hold.
 */
package nl.almelin.eetmeter.dataobjects;

public enum GenderType
{
	Male,
	Female
}
