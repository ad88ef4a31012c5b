/*
 * A unit with its id, name and grams per unit.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * Unit
 */
public class Unit extends DataObject {

    public String unitID;

    public String unitName;

    public double gramsPerUnit;

}
