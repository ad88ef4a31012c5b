/*
 * Holds a nutrient setting key with its on flag and sort position.
 */
package nl.almelin.eetmeter.dataobjects;

public class NutrientsSettingsItem extends DataObject {
    public String key;
    public boolean isSet;
    public int sortOrder;
}
