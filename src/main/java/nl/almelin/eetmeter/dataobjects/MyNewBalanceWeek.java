package nl.almelin.eetmeter.dataobjects;

/**
 *
 * Informs about the begin of each week
 */
public class MyNewBalanceWeek {

    /**
     * May be null when the value is absent.
     */
    public Integer startOfWeek;

    /**
     * Measurement date relative to this week
     */
    public Integer measurementDate;

}
