/*
 * A group unit that gives the grams one unit weighs.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * ProductGroupUnit
 */
public class ProductGroupUnit extends DataObject {

    public String unitID;

    public String unitName;

    public double gramsPerUnit;

}
