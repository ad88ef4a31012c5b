package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceStatus {

    /**
     * Boxed fields: any may be null when not sent.
     */
    public Integer currentWeek;
    public Boolean useMyNewBalance;
    public Integer previousMeasurementDate; // Date of the measurement taken in the previous week (if any)
    public Integer currentWeekMeasurementDate; // Date of the measurement taken in the current week (if any)
    public Boolean currentWeekHasMeasurement; // True if a measurement has been entered in the current week
    public Integer nextMeasurementDate; // Date by which next measurement is required

}
