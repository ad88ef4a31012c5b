/*
 * Scales a per-100 nutrient value to a portion, for example 5 per 100 with 20 g units and 3 units
 * gives 3.0; a null value gives 0.
 */
package nl.almelin.eetmeter.dataobjects;

public class Nutrients {
    public static double calculateNutrients(Double gramsPerUnit, Double nutrientsPer100ml, Integer units) {
        if (nutrientsPer100ml == null) {
            return 0;
        } else {
            return (nutrientsPer100ml / 100) * gramsPerUnit * units;
        }
    }
}
