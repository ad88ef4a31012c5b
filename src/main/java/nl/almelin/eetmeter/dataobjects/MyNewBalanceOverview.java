/*
 * Holds overview HTML with a week start and a measurement date.
 */
package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceOverview {
    public String html;

    public Integer startOfWeek;

    public Integer measurementDate;
}
