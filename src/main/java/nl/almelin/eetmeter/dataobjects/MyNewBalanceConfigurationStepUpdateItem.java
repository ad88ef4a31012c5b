/*
 * Holds one step's id with nullable habit and set flags.
 */
package nl.almelin.eetmeter.dataobjects;

public class MyNewBalanceConfigurationStepUpdateItem {
    public String stepId;
    public Boolean isHabit;
    public Boolean isSet;
}
