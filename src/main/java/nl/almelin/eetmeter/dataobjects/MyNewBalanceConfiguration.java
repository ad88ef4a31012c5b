/*
 * Plain settings holder with public nullable fields for status, feature switches, push and email
 * choices, their days and times, and the created and completed dates. Every value is a wrapper
 * type, so any of them may be null, and nothing here checks ranges.
 */
package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceConfiguration
{
	public Integer status;
	public Boolean useMyActivities;
	public Boolean useMyNewBalance;
	public Boolean useHealthOrFitIntegration;
	public Boolean sendWeeklyPush;
	public Boolean sendMonthlyEmail;
	public Boolean sendDailyPush;
	public Integer measurementDay;
	public Integer weeklyPushDay;
	public Integer dailyPushTime;
	public Integer weeklyPushTime;
	public Integer createdDate;
	public Integer completedDate;
}
